/* Stand-in for the desugar runtime's ThrowableExtension (a build-tool runtime, not served). */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    public static void printStackTrace(Throwable t) {
        t.printStackTrace();
    }
}

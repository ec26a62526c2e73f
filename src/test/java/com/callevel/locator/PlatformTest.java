package com.callevel.locator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.util.function.BooleanSupplier;

import platform.PlatformServer;

/** Starts the platform stand-in for a test class and points locator.server at it. */
public abstract class PlatformTest {
    protected static PlatformServer platform;

    @BeforeClass
    public static void startPlatform() throws Exception {
        platform = PlatformServer.start();
    }

    @AfterClass
    public static void stopPlatform() throws Exception {
        platform.stop();
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

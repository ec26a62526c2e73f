package com.zalnemex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The dex loader's example (README): a download item reads what its URL names, and a loader
 * releases the classes it cached.
 */
@RunWith(RobolectricTestRunner.class)
public class DexLoaderExample {

    @Test
    public void load() {
        DexDownloadItem item = new DexDownloadItem("http://dex.example/plugins/harita_com.map.plugin_9f3e_12_204800.jar",
                RuntimeEnvironment.getApplication().getCacheDir() + "/harita.jar");
        System.out.println("app " + item.appName + ", package " + item.packageName + ", signature " + item.signature
                + ", version " + item.versionCode + ", " + item.fileSize + " bytes, saved to " + item.getSavePath());
        BaseLoader loader = new BaseLoader(RuntimeEnvironment.getApplication(), new DexConfig()) {
        };
        loader.classCache.put("com.map.plugin.Entry", Object.class);
        loader.releaseDexFile();
        System.out.println("classes cached after release: " + loader.classCache.size() + ", dex loaded: " + loader.isDexLoaded());
    }
}

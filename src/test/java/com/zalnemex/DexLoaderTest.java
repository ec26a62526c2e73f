package com.zalnemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DexLoaderTest {

    @Test
    public void downloadItemReadsTheDexsDetailsFromItsUrl() {
        DexDownloadItem item = new DexDownloadItem("http://dex.example/files/uygulama_com.app.demo_ab12cd_69_1364409.jar", "/data/dex/a.jar");
        assertEquals("uygulama_com.app.demo_ab12cd_69_1364409.jar", item.fileName);
        assertEquals("uygulama", item.appName);
        assertEquals("com.app.demo", item.packageName);
        assertEquals("ab12cd", item.signature);
        assertEquals(69, item.versionCode);
        assertEquals(1364409, item.fileSize);
        assertEquals("/data/dex/a.jar", item.getSavePath());

        DexDownloadItem broken = new DexDownloadItem("http://dex.example/files/uygulama.jar", "/data/dex/b.jar");
        assertEquals("uygulama.jar", broken.appName);
        assertNull(broken.packageName);
        assertEquals(0, broken.versionCode);
    }

    @Test
    public void releaseEmptiesTheClassCache() {
        BaseLoader loader = new BaseLoader(RuntimeEnvironment.getApplication(), new DexConfig()) {
        };
        loader.classCache.put("com.app.demo.Entry", Object.class);
        loader.releaseDexFile();
        assertTrue(loader.classCache.isEmpty());
        assertTrue(!loader.isDexLoaded());
    }
}

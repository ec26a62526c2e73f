package com.lansalix.recognizer.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lansalix.recognizer.sdk.internal.codec.SpeechCodec;
import com.lansalix.recognizer.sdk.internal.config.RecognizerConfig;
import com.lansalix.recognizer.sdk.internal.poster.Poster;
import com.lansalix.recognizer.sdk.internal.poster.PosterFactory;
import com.lansalix.recognizer.sdk.internal.poster.ResultListener;
import com.lansalix.recognizer.sdk.internal.storage.CachePaths;
import com.lansalix.recognizer.sdk.internal.storage.SessionStore;
import com.lansalix.recognizer.sdk.internal.util.CodecLibrary;
import com.lansalix.recognizer.sdk.internal.util.DeviceIdentifier;
import com.lansalix.recognizer.sdk.result.ErrorResult;
import com.lansalix.recognizer.sdk.result.TextResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import speech.RecognitionServer;

@RunWith(RobolectricTestRunner.class)
public class RecognizerTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Records what a session delivers, and on which thread. */
    static class Recorder implements ResultListener {
        final List<String> results = new ArrayList<>();
        boolean ended;
        boolean offMainThread;

        private void on() {
            offMainThread |= Looper.myLooper() != Looper.getMainLooper();
        }

        @Override
        public void onBegin() {
            on();
        }

        @Override
        public void onEnd() {
            on();
            ended = true;
        }

        @Override
        public void onResult(TextResult result, int flag, String id) {
            on();
            results.add(flag + " " + (result == null ? null : result.getText()));
        }

        @Override
        public void onResult(ErrorResult result, int flag, String id) {
            on();
            results.add(flag + " error " + result.getCode());
        }
    }

    private static void waitForEnd(Recorder recorder) throws InterruptedException {
        for (int i = 0; i < 500 && !recorder.ended; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(recorder.ended);
    }

    private static ByteArrayOutputStream frame(int bytes) {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(new byte[bytes], 0, bytes);
        return frame;
    }

    @Test
    public void codecEncodesAFrameWithItsSizeFirst() {
        SpeechCodec codec = new SpeechCodec();
        assertFalse(codec.isReady());
        assertTrue(codec.open(true));
        short[] pcm = new short[160];
        pcm[0] = 32000;
        byte[] out = new byte[400];
        assertEquals(161, codec.encode(pcm, 0, pcm.length, out));
        assertEquals((byte) 160, out[0]);
        assertEquals((byte) 0x80, out[1]);
        assertEquals((byte) 0xFF, out[2]);
        short[] frames = new short[480];
        frames[160] = 32000;
        assertEquals(161, codec.encode(frames, 160, 160, out));
        assertEquals((byte) 0x80, out[1]);
        assertEquals(400, codec.encode(frames, 0, 480, out));
        codec.close();
        assertEquals(0, codec.encode(pcm, 0, pcm.length, out));
    }

    @Test
    public void posterSessionDeliversResultsAndTheEndOnTheMainThread() throws Exception {
        RecognitionServer server = RecognitionServer.launch();
        try {
            Poster poster = PosterFactory.create(app, new RecognizerConfig());
            Recorder recorder = new Recorder();
            poster.setListener(recorder);
            assertTrue(poster.start(server.url(), "{\"format\":\"pcm\"}", false));
            assertTrue(poster.isRunning());
            assertTrue(poster.writeAudio(frame(320), false));
            assertTrue(poster.writeAudio(frame(160), true));
            waitForEnd(recorder);
            assertEquals("[0 已收到1帧, 0 已收到2帧, 1 收到2帧音频，共480字节]", recorder.results.toString());
            assertFalse(recorder.offMainThread);
            poster.stop();
            assertFalse(poster.isRunning());
            assertFalse(poster.writeAudio(frame(10), true));
        } finally {
            server.stop();
        }
    }

    @Test
    public void stoppingAPosterStillDeliversItsLastResultAndTheEnd() throws Exception {
        Poster poster = PosterFactory.create(app, new RecognizerConfig());
        Recorder recorder = new Recorder();
        poster.setListener(recorder);
        poster.stop();
        waitForEnd(recorder);
        assertEquals("[-2 null]", recorder.results.toString());
    }

    @Test
    public void posterReportsAServerItCannotReach() throws Exception {
        Poster poster = PosterFactory.create(app, new RecognizerConfig());
        Recorder recorder = new Recorder();
        poster.setListener(recorder);
        assertFalse(poster.start("ws://127.0.0.1:1/speechtrans", "", false));
        waitForEnd(recorder);
        assertEquals("[2 error -1]", recorder.results.toString());
        assertFalse(poster.writeAudio(frame(10), true));
    }

    @Test
    public void sessionIdIsSavedAndLoadedUnderTheCachePath() throws Exception {
        CachePaths.init(app);
        assertEquals(app.getCacheDir().getAbsolutePath() + "/", CachePaths.cacheDirectory);
        SessionStore.saveSession("session-42");
        assertTrue(new File(CachePaths.cacheDirectory, "mrecognizer_sessionid").exists());
        Field id = SessionStore.class.getDeclaredField("sessionId");
        id.setAccessible(true);
        id.set(null, null);
        SessionStore.loadSession();
        assertEquals("session-42", SessionStore.getSessionId());
    }

    @Test
    public void aMissingNativeCodecIsReported() {
        assertFalse(CodecLibrary.getInstance().isLoaded());
    }

    @Test
    public void deviceIdIsFoundOnceAndKept() {
        assertNull(DeviceIdentifier.getDeviceId(null));
        String id = DeviceIdentifier.getDeviceId(app);
        assertNotNull(id);
        assertTrue(id.length() >= 10);
        assertNotEquals("02:00:00:00:00:00", id);
        assertEquals(id, DeviceIdentifier.getDeviceId(app));
    }
}

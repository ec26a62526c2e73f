package com.lansalix.recognizer.sdk;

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
import com.lansalix.recognizer.sdk.internal.util.DeviceIdentifier;
import com.lansalix.recognizer.sdk.result.ErrorResult;
import com.lansalix.recognizer.sdk.result.TextResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

import speech.RecognitionServer;

/**
 * The recognizer's example (README): a second of a 440 Hz tone is encoded frame by frame and
 * carried in one session to the recognition stand-in, whose answers are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class RecognizerExample {
    private boolean ended;

    @Test
    public void recognize() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CachePaths.init(app);
        String device = DeviceIdentifier.getDeviceId(app);
        System.out.println("device id: " + device);
        RecognitionServer server = RecognitionServer.launch();
        Poster poster = PosterFactory.create(app, new RecognizerConfig());
        poster.setListener(new ResultListener() {
            public void onBegin() {
            }

            public void onEnd() {
                System.out.println("session ended");
                ended = true;
            }

            public void onResult(TextResult result, int flag, String id) {
                System.out.println((flag == 1 ? "final: " : "partial: ") + result.getText());
                SessionStore.saveSession(id);
            }

            public void onResult(ErrorResult result, int flag, String id) {
                System.out.println("error " + result.getCode() + ": " + result.getMessage());
            }
        });
        poster.start(server.url(), "{\"format\":\"mulaw\",\"rate\":16000,\"device\":\"" + device + "\"}", false);
        SpeechCodec codec = new SpeechCodec();
        codec.open(true);
        short[] pcm = new short[160];
        for (int frame = 0; frame < 100; frame++) {
            for (int i = 0; i < pcm.length; i++) {
                pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (frame * pcm.length + i) / 16000.0));
            }
            byte[] encoded = new byte[256];
            ByteArrayOutputStream audio = new ByteArrayOutputStream();
            audio.write(encoded, 0, codec.encode(pcm, 0, pcm.length, encoded));
            poster.writeAudio(audio, frame == 99);
        }
        codec.close();
        for (int i = 0; i < 500 && !ended; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        poster.release();
        server.stop();
    }
}

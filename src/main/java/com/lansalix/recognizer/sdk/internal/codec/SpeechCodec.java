/*
 * Wraps a native speech codec from NlsCodec2 behind open, encode and close, keeping an encoder
 * handle and a decoder handle where zero means not created. open(true) must succeed before encode
 * produces anything, because isReady checks only the encoder handle. close destroys whichever
 * handles are non-zero and resets them to zero, so a second call does nothing.
 */
package com.lansalix.recognizer.sdk.internal.codec;

import com.nlspeech.nlscodec.NlsCodec2;

import java.util.Arrays;

public class SpeechCodec {
    private NlsCodec2 codec = NlsCodec2.getInstance();
    private long encoderHandle = 0;
    private long decoderHandle = 0;

    /**
     * Encodes samples offset to offset+length into a scratch buffer one byte shorter than output,
     * then copies them in after the size byte; returns 0 when not ready or output is null,
     * otherwise size + 1, e.g. a 40-byte frame returns 41.
     */
    public int encode(short[] shortData, int offset, int length, byte[] output) {
        if (!isReady() || output == null) {
            return 0;
        }
        byte[] encoded = new byte[output.length - 1];
        int encode = this.codec.encode(this.encoderHandle, Arrays.copyOfRange(shortData, offset, offset + length), 0, encoded);
        // The first byte of the output holds the encoded frame size
        output[0] = (byte)encode;
        System.arraycopy(encoded, 0, output, 1, encode);
        return encode + 1;
    }

    public boolean isReady() {
        return this.encoderHandle != 0;
    }

    /**
     * Creates only the decoder or only the encoder per call, and reports true only when the native
     * create returned a non-zero handle.
     */
    public boolean open(boolean forEncoder) {
        if (!forEncoder) {
            this.decoderHandle = this.codec.createDecoder();
            if (this.decoderHandle != 0) {
                return true;
            }
            return false;
        }
        this.encoderHandle = this.codec.createEncoder();
        if (this.encoderHandle != 0) {
            return true;
        }
        return false;
    }

    public void close() {
        if (this.encoderHandle != 0) {
            this.codec.destroyEncoder(this.encoderHandle);
            this.encoderHandle = 0;
        }
        if (this.decoderHandle != 0) {
            this.codec.destroyDecoder(this.decoderHandle);
            this.decoderHandle = 0;
        }
    }
}

/* Stand-in for the native speech codec NlsCodec2 (libztcodec2; no served package provides it): a plain
 * encoder that turns 16-bit PCM into 8-bit mu-law, one byte a sample, as far as the output holds. */
package com.nlspeech.nlscodec;

public class NlsCodec2 {
    private static final NlsCodec2 INSTANCE = new NlsCodec2();
    private long nextHandle = 1;

    public static NlsCodec2 getInstance() {
        return INSTANCE;
    }

    public synchronized long createEncoder() {
        return nextHandle++;
    }

    public synchronized long createDecoder() {
        return nextHandle++;
    }

    public void destroyEncoder(long handle) {
    }

    public void destroyDecoder(long handle) {
    }

    /** encodes pcm from offset into out; returns the number of bytes written */
    public int encode(long handle, short[] pcm, int offset, byte[] out) {
        int n = Math.min(pcm.length - offset, out.length);
        for (int i = 0; i < n; i++) {
            out[i] = muLaw(pcm[offset + i]);
        }
        return Math.max(0, n);
    }

    private static byte muLaw(short sample) {
        int s = sample;
        int sign = s < 0 ? 0x80 : 0;
        if (s < 0) {
            s = -s;
        }
        s = Math.min(s, 32635) + 0x84;
        int exponent = 7;
        for (int mask = 0x4000; (s & mask) == 0 && exponent > 0; mask >>= 1) {
            exponent--;
        }
        int mantissa = (s >> (exponent + 3)) & 0x0F;
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }
}

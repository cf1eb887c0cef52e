// Stand-in for the Bambuser AMR encoder: not a real encoder; writes one 13-byte AMR-NB MR475 frame (header 0x04, zero payload) per 320 PCM bytes consumed.
package com.bambuser.broadcaster;

public class AmrEncoder {

	private int pending;// PCM bytes not yet covered by a frame

	public int encode(byte[] pcm, int pcmOff, int pcmLen, byte[] out, int outOff) {
		pending += pcmLen;
		int written = 0;
		while (pending >= 320) {
			pending -= 320;
			out[outOff + written] = 0x04;
			java.util.Arrays.fill(out, outOff + written + 1, outOff + written + 13, (byte) 0);
			written += 13;
		}
		return written;
	}
}

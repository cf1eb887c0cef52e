// Stand-in for the native AMR-NB decoder: not a real decoder; each frame decodes to 320 bytes of silence.
package com.opaque.project;

import java.util.Arrays;

public class AmrCodec {

	public static int nbInit() {
		return 1;
	}

	public static int nbDecode(int handle, byte[] in, int inLen, byte[] out, int outLen) {
		Arrays.fill(out, 0, 320, (byte) 0);
		return 320;
	}
}

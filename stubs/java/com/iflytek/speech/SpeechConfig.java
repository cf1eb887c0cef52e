// Stand-in for the iFlytek speech SDK's config: the sample rates the app chooses from.
package com.iflytek.speech;

public class SpeechConfig {

	public enum RATE {
		rate8k, rate11k, rate16k, rate22k
	}
}

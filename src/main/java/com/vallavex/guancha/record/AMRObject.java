/*
 * Serializable pair of a recording's path and duration, both public fields.
 */
package com.vallavex.guancha.record;

import java.io.Serializable;

/*****************
 * 音频对象，包含音频的播放时间和音频路径
 * */
public class AMRObject implements Serializable{
	public int duration = 0;
	public String path = null;
}

package com.vallavex.guancha.record;

/**
 * 当前录制音量值变化监听者 
 *
 */
public interface RecordVolumeListener {
	
	/**
	 * 设置当前声音大小
	 * @param volume
	 */
	public void setCurrentRecordVolume(double volume);
}

/*
 * Records the microphone as 8000 Hz 16-bit mono PCM, encodes it to AMR and writes it to the given
 * file. It runs until AmrEngine's single engine stops reporting recording.
 * setAudioRecordIndicateListener must be called before start, because run calls that listener
 * without a null check: first with false, then with true. The volume listener is optional and gets
 * a decibel estimate for each read.
 */
package com.vallavex.guancha.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.vallavex.guancha.tools.L;
import com.bambuser.broadcaster.AmrEncoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AmrRecordThread extends Thread {
	final int SampleRateInHz = 8000;

	AmrEncoder mAmrEncoder;

	AudioRecord mAudioRecorder;

	private String recordFile;
	private RecordVolumeListener recordvolumelistener;
	private AudioRecordIndicateListener myAudioRecordIndicateListener;
	
	private static final String tag = "AmrRecordThread";

	public AmrRecordThread(String recordFile) {
		this.recordFile = recordFile;
	}

	public void setRecordVolumeListener(RecordVolumeListener recordvolumelistener) {
		this.recordvolumelistener = recordvolumelistener;
	}

	@Override
	public void run() {
		File f = new File(recordFile);
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mAmrEncoder = new AmrEncoder();

		int min = AudioRecord.getMinBufferSize(SampleRateInHz,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		L.d(tag, "min:" + min);
		// The device minimum is raised to at least 2560 bytes and then multiplied by four.
		// Example: a minimum of 640 becomes 2560, then 10240.
		min = Math.max(2560, min);
		min *= 4;

		mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
				SampleRateInHz, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, min);
		myAudioRecordIndicateListener.getAudioRecordIndicateState(false);
		if (mAudioRecorder != null
				&& mAudioRecorder.getState() == AudioRecord.STATE_INITIALIZED) {
			myAudioRecordIndicateListener.getAudioRecordIndicateState(true);
			byte[] readBuffer = new byte[2560];
			byte[] encodedBuffer = new byte[1280];
			int encodeLength = 0;

			FileOutputStream file_out = null;
			try {
				file_out = new FileOutputStream(f);
				// AMR 文件头 "#!AMR\n"
				byte[] head = { '#', '!', 'A', 'M', 'R', '\n' };
				// This 6-byte head is what AmrPlayThread skips before decoding; an IOException
				// here is only logged and recording goes on.
				file_out.write(head);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// Without the file nothing is recorded: the microphone is released and recording
				// is marked stopped, as when the recorder fails to initialise.
				mAudioRecorder.release();
				AmrEngine.getSingleEngine().stopRecording();
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
			mAudioRecorder.startRecording();
			while (AmrEngine.getSingleEngine().isRecordRunning()) {
				// Each pass reads at most 320 bytes, 160 samples or 20 ms at 8000 Hz.
				int read = mAudioRecorder.read(readBuffer, 0, 320);
				// AudioRecord.SUCCESS is 0, so negative error codes skip the frame and the loop
				// simply reads again.
				if (read >= AudioRecord.SUCCESS) {
					int sum = 0;
					for (int i = 0; i < readBuffer.length; i++) {
						sum += readBuffer[i] * readBuffer[i];
					}
					if (recordvolumelistener != null) {
						// Example: a sum of 320000 gives 10·log10(1000) = 30 dB; a sum of 0 gives
						// negative infinity.
						double db = 10 * Math.log10(sum / 320.0);
						recordvolumelistener.setCurrentRecordVolume(db);
					}
					// Only the bytes just read are encoded, and the returned length bounds what is
					// written to the file.
					encodeLength = mAmrEncoder.encode(readBuffer, 0, read,
							encodedBuffer, 0);
					
					try {
						file_out.write(encodedBuffer, 0, encodeLength);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
			// The microphone is stopped and released before the file is closed once the engine
			// reports the recording has ended.
			mAudioRecorder.stop();
			mAudioRecorder.release();
			try {
				file_out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			L.d(tag, "Amr Stop");
		} else {
			// When the recorder fails to initialise, the engine is marked stopped so its running
			// flag does not stay set.
			AmrEngine.getSingleEngine().stopRecording();
			myAudioRecordIndicateListener.getAudioRecordIndicateState(true);
		}
	}

	public void setAudioRecordIndicateListener(
			AudioRecordIndicateListener myAudioRecordIndicateListener) {
		this.myAudioRecordIndicateListener = myAudioRecordIndicateListener;
	}

	/**
	 * Callback told whether the recorder came up; run calls it from the recording thread.
	 */
	public static interface AudioRecordIndicateListener {
		public abstract void getAudioRecordIndicateState(boolean isok);
	}
}

/*
 * Builds, in code, a vertical screen with an empty top bar, a list that takes the remaining height
 * and a record button at the bottom. The list is filled from the .amr files in the cache directory
 * FileTool gives for (1, 2, this). On pause or destroy it stops any recording and calls the
 * adapter's resume when the adapter holds a MediaPlayer.
 */
package com.vallavex.guancha.record;

import android.os.Bundle;
import android.os.Environment;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.vallavex.guancha.activity.BaseActivity;
import com.vallavex.guancha.tools.L;
import com.vallavex.guancha.utils.FileTool;

import java.io.File;

public class AudioRecordActivity extends BaseActivity {
	private static final String tag = "AudioRecordTest";
	private static String recordDirs_Uri = null;

	private AudioRecordButton mRecordButton = null;

	private RecordAdapter adapter;

	/**
	 * Runs before onCreate and makes the old recordings folder; every new instance recomputes the
	 * path. The list reads the folder AudioRecordButton records into.
	 */
	public AudioRecordActivity() {
		recordDirs_Uri = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		recordDirs_Uri += "/audiorecords";
		File dirs = new File(recordDirs_Uri);
		if (!dirs.exists()) {
			dirs.mkdirs();
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		L.d(tag, "AudioRecordTest");
		 LinearLayout ll = new LinearLayout(this);
		 ll.setOrientation(LinearLayout.VERTICAL);
		 ListView lv = new ListView(this);
		 lv.setDivider(null);
		 lv.setDividerHeight(0);
		 LinearLayout top = new LinearLayout(this);
		 ll.addView(top, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		 top.setOrientation(LinearLayout.HORIZONTAL);

		 // Weight 1 lets the list fill the height between the top bar and the button row.
		 ll.addView(lv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));

		 LinearLayout bottom = new LinearLayout(this);
		 ll.addView(bottom, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		 mRecordButton = new AudioRecordButton(this);
		 bottom.addView(mRecordButton, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		 setContentView(ll);

		 adapter = new RecordAdapter(this);
		 // The adapter exists before the folder is scanned and is attached to the list afterwards.
		 getAMR_fromDirs(FileTool.getCacheDirPath(1, 2, this).getPath());// AudioRecordButton 录音保存的目录
		 lv.setAdapter(adapter);

	}

	/**
	 * Does nothing when the folder is missing, so the list stays empty.
	 */
	private void getAMR_fromDirs(String dir_path) {
		File dir = new File(dir_path);
		if (dir.exists()) {
			File[] files = dir.listFiles();
			// A folder that cannot be listed gives null and adds no files.
			for (File amr_file : files != null ? files : new File[0]) {
				// The match is case-sensitive and needs no dot, so any path ending in "amr" is
				// taken.
				if (amr_file.getPath().endsWith("amr")) {
					AMRObject obj = new AMRObject();
					obj.path = amr_file.getPath();
					// The duration is a random whole number from 0 to 59, not read from the file.
					obj.duration = (int) (Math.random() * 60);
					adapter.add(obj);
				}
			}
			// One fixed remote entry is always appended after the local files when the folder
			// exists.
			AMRObject obj = new AMRObject();
			obj.path = "http://tingge.5nd.com/20060919//2010/2010b/2012-12-18/58065/1.Mp3";
			obj.duration = (int) (Math.random() * 60);
			adapter.add(obj);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mRecordButton != null) {
			mRecordButton.stopRecord();
		}
		// The same release step runs in onPause and onDestroy, and only when the adapter has a
		// player.
		if (adapter.getMediaPlayer() != null) {
			adapter.resume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRecordButton != null) {
			mRecordButton.stopRecord();
		}
		if (adapter.getMediaPlayer() != null) {
			adapter.resume();
		}
	}
}

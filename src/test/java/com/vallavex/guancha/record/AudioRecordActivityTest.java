/*
 * Records a short clip through the hold-to-talk button, then checks a freshly built
 * AudioRecordActivity. Its list must have exactly one new file, and that file must hold more than
 * the bare header. Tapping the clip's row plays it, and tapping again stops it. Paths listed
 * before recording are collected first, so the new entry can be found whatever order the list
 * uses.
 */
package com.vallavex.guancha.record;

import static com.vallavex.guancha.AppTest.idle;
import static com.vallavex.guancha.articlezhisheng.CommentPostTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.vallavex.guancha.AppTest;
import com.vallavex.guancha.utils.CommonTool;
import com.welnetro.guancha.R;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordActivityTest {

	@Test
	public void aRecordedClipIsListedAndPlayed() throws Exception {
		// Recording needs mounted external storage, and every clip handed to the shadow player
		// reports a 3000 ms duration and a 100 ms preparation delay.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 100));
		CommonTool.setGlobal("User", "userIden", "rBA0001", RuntimeEnvironment.getApplication());
		AudioRecordActivity a = Robolectric.buildActivity(AudioRecordActivity.class).setup().get();
		RecordAdapter before = (RecordAdapter) AppTest.find(a.getWindow().getDecorView(), ListView.class).getAdapter();
		Set<String> old = new HashSet<String>();
		for (int i = 0; i < before.getCount(); i++) {
			old.add(before.getItem(i).path);
		}
		View button = a.findViewById(R.id.b_audio_record_button_audioinput);
		touch(button, MotionEvent.ACTION_DOWN, 50, 20);
		idle(1100);
		Thread.sleep(300); // the recording thread runs in real time
		touch(button, MotionEvent.ACTION_UP, 50, 20);
		idle(500);
		// The engine is a single shared instance, so this checks that releasing the button stopped
		// that shared recorder before the screen is rebuilt.
		assertFalse(AmrEngine.getSingleEngine().isRecordRunning());

		// The list is read from a newly built screen, not from the first one.
		a = Robolectric.buildActivity(AudioRecordActivity.class).setup().get();
		ListView lv = AppTest.find(a.getWindow().getDecorView(), ListView.class);
		RecordAdapter adapter = (RecordAdapter) lv.getAdapter();
		assertEquals(old.size() + 1, adapter.getCount());
		int pos = 0;
		while (old.contains(adapter.getItem(pos).path)) {
			pos++;
		}
		// More than 6 bytes means at least one frame follows the 6-byte AMR file header; with the
		// stub encoder, each 320 PCM bytes adds a 13-byte frame.
		assertTrue(new File(adapter.getItem(pos).path).length() > 6);
		View play = lv.getChildAt(pos).findViewById(R.id.rl_record_player_button);
		play.performClick();
		idle(200);
		assertEquals(DataSource.toDataSource(adapter.getItem(pos).path), shadowOf(adapter.getMediaPlayer()).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(adapter.getMediaPlayer()).getState());
		play.performClick();
		// A second click on the same row stops playback, and the adapter then drops its player to
		// null.
		assertNull("stopped", adapter.getMediaPlayer());
	}
}

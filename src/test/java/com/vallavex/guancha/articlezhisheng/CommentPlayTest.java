/*
 * Tests playback of voice comments in the comment list and the download of their sound files. The
 * first test follows one PlayButton through loading, start, stop, playing to the end, a quick
 * double tap and a deleted cache file. Every media source is reported as a 3000 ms clip, so
 * completion happens at a known time. The second test serves a truncated HTTP response from a
 * local socket and checks that AudioLoader removes the partial file.
 */
package com.vallavex.guancha.articlezhisheng;

import static com.vallavex.guancha.AppTest.idle;
import static com.vallavex.guancha.AppTest.waitUntil;
import static com.vallavex.guancha.articlezhisheng.ZhiShengListTest.list;
import static com.vallavex.guancha.articlezhisheng.ZhiShengListTest.listOf;
import static com.vallavex.guancha.articlezhisheng.ZhiShengListTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.widget.TextView;

import com.vallavex.guancha.record.PlayButton;
import com.vallavex.guancha.tools.Utils;
import com.vallavex.guancha.utils.AudioLoader;
import com.vallavex.guancha.utils.FileTool;
import com.welnetro.guancha.R;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CommentPlayTest {

	@Test
	public void aVoiceCommentIsCachedPlayedAndStopped() throws Exception {
		// Storage is reported mounted before the list opens, since the sound file is looked for in
		// FileTool's cache directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the device plays any sound file as a 3 s clip
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 100));
		ArticleZhiShengListActivity a = listOf(1008);
		// The cached file is named after the MD5 of the row's url_amr plus ".amr"; waiting for a
		// non-empty file means the download has written data before any tap.
		final File cached = new File(FileTool.getCacheDirPath(1, 2, a), Utils.getMD5Str(row(a, 0).url_amr) + ".amr");
		waitUntil(() -> cached.length() > 0);
		PlayButton pb = (PlayButton) list(a).getChildAt(0).findViewById(R.id.plugin_playbutton);
		// The duration label is the row's duration followed by two apostrophes, so a duration of 5
		// reads 5''.
		assertEquals(row(a, 0).duration + "''", ((TextView) pb.findViewById(R.id.tv_play_audio_duration)).getText());

		pb.performClick();
		idle(200);
		MediaPlayer mp = pb.getMediaPlayer();
		assertEquals(DataSource.toDataSource(cached.getPath()), shadowOf(mp).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mp).getState());
		assertTrue(((AnimationDrawable) pb.findViewById(R.id.iv_play_audio_anim).getBackground()).isRunning());
		// A tap while playing stops the player: it reaches END, the button's play state turns
		// false and it drops its MediaPlayer.
		pb.performClick();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
		assertFalse(pb.getPlayState());
		assertNull(pb.getMediaPlayer());

		pb.performClick();
		idle(200);
		assertTrue(pb.getPlayState());
		// 200 + 3000 ms passes the 3000 ms clip length, so the player completes by itself and
		// resets the button the same way a stop does.
		idle(3000);
		assertFalse("played to its end", pb.getPlayState());
		assertNull(pb.getMediaPlayer());

		// tapped again before the clip is ready: the first player is let go
		pb.performClick();
		MediaPlayer first = pb.getMediaPlayer();
		pb.performClick();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		idle(3500);

		// With the cached file gone, a tap shows a toast instead of starting a player.
		assertTrue(cached.delete());
		pb.performClick();
		assertEquals("当前音频文件不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSoundDownloadThatBreaksOffLeavesNoFile() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context c = RuntimeEnvironment.getApplication();
		// Port 0 makes the system choose a free port, so the test has its own HTTP endpoint.
		try (ServerSocket server = new ServerSocket(0)) {
			String url = "http://localhost:" + server.getLocalPort() + "/sound/broken.amr";
			File f = FileTool.getSDCardFile(Utils.getMD5Str(url) + ".amr", c, 2);
			new AudioLoader(c, url).load();
			try (Socket s = server.accept()) {
				s.getInputStream().read(new byte[1024]);
				// The header promises 1000 bytes, but only the six-byte AMR header follows, so the
				// body is cut short.
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n#!AMR\n".getBytes("UTF-8"));
				waitUntil(() -> f.exists());
				// A linger of 0 makes the close that ends this try block reset the connection
				// instead of ending the stream normally.
				s.setSoLinger(true, 0); // the connection drops
			}
			// One second lets the loader's background work notice the failure and delete the
			// partial file it had created.
			Thread.sleep(1000);
			assertFalse(f.exists());
		}
	}
}

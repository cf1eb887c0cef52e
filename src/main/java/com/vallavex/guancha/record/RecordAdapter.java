/*
 * A list adapter over AMRObject recordings. Each row shows the duration and a play button whose
 * width grows with the duration. A single shared MediaPlayer plays one row at a time, and
 * currentPosition records that row (-1 for none). A tap on the playing row stops it; a tap on
 * another row stops the current one, starts the row's animation and plays its path. getView()
 * restarts an animation on the row at currentPosition, so the indicator survives view recycling.
 * add() and remove() do not refresh the list, so the caller must call notifyDataSetChanged().
 */
package com.vallavex.guancha.record;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.welnetro.guancha.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 录音适配器
 * 
 */
public class RecordAdapter extends BaseAdapter {

	/**
	 * Index in this list is both the row position and the item id.
	 */
	private List<AMRObject> AMRObjs = new ArrayList<AMRObject>();
	private LayoutInflater inflater;
	private int screenWidth;
	private MediaPlayer mPlayer = null; // 播放器
	private Activity context;

	private AnimationDrawable currentAnim;
	private ImageView currentShowAnim;
	/**
	 * -1 means no row is playing; deal() compares it with each row's bound position.
	 */
	private int currentPosition = -1;

	/**
	 * Set to true on the tap, before preparation finishes, and cleared only by resume().
	 */
	private boolean currentState = false;

	public RecordAdapter(Activity context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		Display display = context.getWindowManager().getDefaultDisplay();
		// Screen width in pixels, the base for every row's button width.
		screenWidth = display.getWidth();
	}

	/**
	 * 添加 一个文件 用来播放
	 * 
	 * @param object
	 *            录音文件
	 */
	public void add(AMRObject object) {
		AMRObjs.add(object);
	}

	/**
	 * 删除 指定项
	 * 
	 * @param postion
	 */
	public void remove(int postion) {
		// Later items shift down one index.
		AMRObjs.remove(postion);
	}

	/**
	 * 获取播放器对象
	 * 
	 * @return
	 */
	public MediaPlayer getMediaPlayer() {
		return mPlayer;
	}

	@Override
	public int getCount() {
		return AMRObjs.size();
	}

	@Override
	public AMRObject getItem(int position) {
		return AMRObjs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AMRObject amrObj = getItem(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.record_file_item, null);
			viewHolder.record_play_button = (RelativeLayout) convertView
					.findViewById(R.id.rl_record_player_button);
			viewHolder.playing_anim = (ImageView) convertView
					.findViewById(R.id.pb_playing_icon);
			viewHolder.duration = (TextView) convertView
					.findViewById(R.id.tv_duration);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.duration.setText(amrObj.duration + "''");
		// Resets the icon on each bind, because a recycled view may still hold another row's
		// animation.
		viewHolder.playing_anim.setBackgroundResource(R.drawable.chatfrom_voice_playing);
		// 宽度随时长按正弦曲线增长，60秒时达到最大
		int button_width = (int) (screenWidth * 0.3F + 0.5F * screenWidth * Math
				.sin(Math.toRadians(amrObj.duration * 90.0F / 60.0F)));

		LayoutParams params = new LayoutParams(button_width,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		viewHolder.record_play_button.setLayoutParams(params);

		// Uses R.anim.loading here, while a tap uses R.anim.loading_audio_play.
		if (currentPosition == position) {
			viewHolder.playing_anim
					.setBackgroundResource(R.anim.loading);
			AnimationDrawable anim = (AnimationDrawable) viewHolder.playing_anim.getBackground();
			anim.stop();
			anim.start();
			currentAnim = null;
			currentAnim = anim;
			currentShowAnim = viewHolder.playing_anim;
		}
		// The click listener is replaced on every bind, so it captures this row's position and
		// holder.
		deal(position, viewHolder);

		return convertView;
	}

	private void deal(final int position, final ViewHolder viewHolder) {
		viewHolder.record_play_button.setOnClickListener(new OnClickListener() {
			private AnimationDrawable anim = null;

			@Override
			public void onClick(View v) {
				// 如果当前点击项是正在播放的，则删除其播放状态
				if (currentPosition == position) {
					resume();
				} else {// 标识当前正在处于播放状态
					// Stops the previously playing row and releases its player before this row
					// starts.
					if (currentState) {
						resume();
					}
					viewHolder.playing_anim
							.setBackgroundResource(R.anim.loading_audio_play);
					anim = (AnimationDrawable) viewHolder.playing_anim.getBackground();
					anim.stop();
					anim.start();
					currentAnim = null;
					currentAnim = anim;
					currentShowAnim = viewHolder.playing_anim;

					currentState = true;
					currentPosition = position;
					startPlaying(AMRObjs.get(position).path);
				}
			}
		});
	}

	/**
	 * 恢复播放器的状态可再次播放
	 */
	public void resume() {

		if (currentAnim != null) {
			currentAnim.stop();
			currentAnim = null;
		}
		// Restores the idle icon on the last animated view, whichever row it is bound to now.
		if (currentShowAnim != null) {
			currentShowAnim
					.setBackgroundResource(R.drawable.chatfrom_voice_playing);
		}

		currentState = false;
		currentPosition = -1;

		if (mPlayer != null) {
			stopPlaying();
		}
	}

	/**
	 * 开始播放
	 * 
	 * @param fileName_or_Url
	 *            播放文件路径
	 */
	private void startPlaying(String fileName_or_Url) {
		// Any earlier player has already been released: mPlayer is non-null only while
		// currentState is true, and the click handler calls resume() in that case.
		mPlayer = new MediaPlayer();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				resume();
			}
		});

		mPlayer.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				resume();
				// Returning false also triggers completion, whose resume() finds mPlayer null and
				// skips the release.
				return false;
			}
		});

		mPlayer.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer player) {
				player.start();
			}
		});
		try {
			if (mPlayer != null) {
				mPlayer.setDataSource(fileName_or_Url);
				mPlayer.prepareAsync();
			}
		} catch (IOException e) {
			Log.e(this.getClass().getName(), "prepare() failed");
			resume();
		} catch (IllegalArgumentException e) {
			Log.e(this.getClass().getName(), "prepare() failed");
			resume();
		} catch (IllegalStateException e) {
			Log.e(this.getClass().getName(), "prepare() failed");
			resume();
		}

	}

	/**
	 * 停止播放
	 */
	public void stopPlaying() {
		// Requires a non-null player; resume() checks before calling it.
		mPlayer.release();
		mPlayer = null;
	}

	/**
	 * Cached in each row view's tag so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView duration;
		ImageView playing_anim;
		RelativeLayout record_play_button;

	}

}

/*
 * A list-row view that plays one cached audio clip and swaps its icon for an animation while the
 * clip plays. A tap either stops playback through resume(), or looks up the file named by
 * setAudioFile() in the cache directory and calls startPlaying(). startPlaying() prepares a
 * MediaPlayer asynchronously, and onPrepared() starts the sound, sets currentState, shows the
 * animation and reports this button to the listener. The listener is called without a null check
 * when playback starts and stops, so setCurrentMediaPlayerListener() must come before the first
 * tap, and setResource() must come before the first animation change.
 */
package com.vallavex.guancha.record;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavex.guancha.asynctask.AsyncTaskResultListener;
import com.vallavex.guancha.asynctask.HttpExecute;
import com.vallavex.guancha.asynctask.HttpExecute.ExecuteListener;
import com.vallavex.guancha.model.CommentInfo;
import com.vallavex.guancha.tools.L;
import com.vallavex.guancha.tools.Utils;
import com.vallavex.guancha.utils.FileTool;
import com.vallavex.guancha.view.HDShowFenBeiDialog;
import com.welnetro.guancha.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 播放音频的控件
 * 
 */
public class PlayButton extends LinearLayout {

	/**
	 * Holds only a file name (an MD5 of the source plus an extension), not a path; the click
	 * handler prefixes it with the cache directory.
	 */
	private String filepath;// 播放资源路径

	private int noPlayResource;// 没有播放状态时的图片资源
	private int playResource;// 播放过程中的动画资源

	private MediaPlayer mPlayer = null;// 播放器

	/**
	 * Set to true only in onPrepared() and reset by resume() or completion, so it stays false
	 * while a player is still preparing and a second tap then starts playback again.
	 */
	private boolean currentState = false;// 当前播放器的状态，有false 和 true两种状态
	private AnimationDrawable currentAnim;// 当前的动画
	/**
	 * Applied to the duration text only by setDuration(int).
	 */
	private int textSize;// 时长字体大小

	private Context _this;

	private TextView tv_duration;
	private ImageView iv_anim;

	public PlayButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PlayButton(Context context) {
		super(context);
		init(context);
	}

	/**
	 * 初始化组件
	 * 
	 * @param context
	 */
	private void init(Context context) {
		_this = context;
		// Inflated with a null parent and then added, so the layout_ attributes on the inflated
		// root are not applied.
		View v = LayoutInflater.from(context).inflate(
				R.layout.play_audio_button_layout, null);

		tv_duration = (TextView) v.findViewById(R.id.tv_play_audio_duration);
		iv_anim = (ImageView) v.findViewById(R.id.iv_play_audio_anim);

		addView(v);

		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// 如果当前点击项是正在播放的，则删除其播放状态
				if (currentState) {
					// A tap while audio is playing stops it instead of restarting it.
					resume();
				} else {// 标识当前正在处于播放状态
					if (Utils.isSDCardExist()) {
						if (!TextUtils.isEmpty(filepath)) {
							// The full path is the cache directory plus the hashed name stored by
							// setAudioFile().
							String file_dir_path = FileTool
									.getCacheDirPath(1, 2, _this)
									.getPath();
							file_dir_path += "/" + filepath;
							File audioFile = new File(file_dir_path);
							// A zero-length file is treated the same as a missing one and shows
							// the same toast.
							if (audioFile.exists() && audioFile.length() > 0) {
								startPlaying(file_dir_path);
							} else {
								Toast.makeText(_this, "当前音频文件不存在",
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(_this, "当前音频文件不存在",
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(_this, "SD卡不可用，请设置USB连接方式",
								Toast.LENGTH_LONG).show();
					}

				}
			}
		});
	}

	/**
	 * 设置所需资源
	 * 
	 * @param noPlayResource
	 *            没有播放状态时的图片资源
	 * @param playResource
	 *            播放过程中的动画资源
	 * @param textSize
	 *            时长字体大小
	 * @param backGroudResourceID
	 *            背景图片资源ID
	 */
	public void setResource(int noPlayResource, int playResource, int textSize,
			int backGroudResourceID) {
		// iv_anim's background is switched between noPlayResource (idle) and playResource
		// (playing) by closeAnim() and showAnim().
		this.noPlayResource = noPlayResource;
		this.playResource = playResource;
		this.textSize = textSize;
		setBackgroundResource(backGroudResourceID);
	}

	/**
	 * 当前播放按钮所在列表的位置
	 */
	private int position;

	/**
	 * Reported to the listener when playback starts, so the owner can tell which row is playing.
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * 设置播放资源文件
	 * 
	 * @param filepath
	 */
	public void setAudioFile(String filepath) {
		// A null path is ignored and keeps any earlier name. The suffix test is case-sensitive:
		// "a.mp3" maps to md5 + ".mp3", while "a.MP3" or "a.wav" maps to md5 + ".amr".
		if (filepath != null) {
			if (filepath.endsWith("mp3")) {
				this.filepath = Utils.getMD5Str(filepath) + ".mp3";
			} else {
				this.filepath = Utils.getMD5Str(filepath) + ".amr";
			}
		}
	}

	/**
	 * 设置当前的文件时长
	 * 
	 * @param duration
	 */
	public void setDuration(int duration) {
		// The text keeps the raw value, so 0 shows as "0''" even though it is clamped below.
		tv_duration.setText(duration + "''");
		tv_duration.setTextSize(textSize);
		int button_width = Utils.dip2px(_this, 67);
		// The clamp does not change the width, because only the 60-second threshold is tested: 30
		// gives 67dp, 60 or more gives 150dp.
		duration = duration <= 0 ? 1 : duration;
		if (duration >= 60) {
			button_width = Utils.dip2px(_this, 150);
		}
		L.d("控件长度", button_width);
		LayoutParams params = new LayoutParams(button_width,
				LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
	}

	/**
	 * 设置当前时长
	 * 
	 * @param duration
	 * @param flag
	 *            设置时长控件 ，在不能动的情况下，时长变化规范事宜
	 */
	public void setDuration(int duration, boolean flag) {
		// Uses a fixed 57x26dp size whatever the duration, and leaves the text size unchanged.
		tv_duration.setText(duration + "''");
		LayoutParams params = new LayoutParams(Utils.dip2px(_this, 57),
				Utils.dip2px(_this, 26));
		this.setPadding(Utils.dip2px(_this, 10), 0, Utils.dip2px(_this, 10),
				Utils.dip2px(_this, 2));
		this.setGravity(Gravity.CENTER_VERTICAL);
		setLayoutParams(params);
	}

	/**
	 * 停止图片播放动画
	 */
	public void closeAnim() {
		// Can be called when nothing is playing; the icon is reset to noPlayResource in every
		// case.
		if (currentAnim != null) {
			currentAnim.stop();
			currentAnim = null;
		}
		iv_anim.setBackgroundResource(noPlayResource);
	}

	/**
	 * 获取播放器对象
	 * 
	 * @return
	 */
	public MediaPlayer getMediaPlayer() {
		return mPlayer;
	}

	/**
	 * 恢复播放器的状态可再次播放
	 */
	public void resume() {
		// Resets in this order: animation, state, player release, then a position of -1 to the
		// listener.
		closeAnim();
		currentState = false;
		if (mPlayer != null) {
			stopPlaying();
		}
		if (myCurrentMediaPlayerListener != null) {
			myCurrentMediaPlayerListener.setCurrentMediaPlayerPosition(-1);
		}
	}

	/**
	 * 显示动画
	 */
	public void showAnim() {
		iv_anim.setBackgroundResource(playResource);
		// The cast requires playResource to be an animation drawable. Stopping before starting
		// makes the animation run again from the start if it was already running.
		AnimationDrawable anim = (AnimationDrawable) iv_anim.getBackground();
		currentAnim = null;
		currentAnim = anim;
		currentAnim.stop();
		currentAnim.start();
	}

	/**
	 * 开始播放
	 * 
	 * @param fileName_or_Url
	 *            播放文件路径
	 */
	private void startPlaying(String fileName_or_Url) {
		L.d("开启项index:", this.position);
		// The listener learns the position before the player exists; it is told which button is
		// current only after preparation.
		myCurrentMediaPlayerListener.setCurrentMediaPlayerPosition(this.position);
		// A player still preparing from an earlier tap is released before it is replaced.
		if (mPlayer != null) {
			// stopPlaying() also clears the listener's current button, which is set again in
			// onPrepared().
			stopPlaying();
		}
		mPlayer = new MediaPlayer();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Repeats the steps of resume(); the null check skips the release if an error
				// already did it.
				closeAnim();
				currentState = false;
				if (mPlayer != null) {
					stopPlaying();
				}

				if (myCurrentMediaPlayerListener != null) {
					myCurrentMediaPlayerListener
							.setCurrentMediaPlayerPosition(-1);
				}
			}
		});

		mPlayer.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				resume();
				// Returning false makes MediaPlayer also call the completion listener, which then
				// finds mPlayer null and skips the second release.
				return false;
			}
		});

		mPlayer.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer player) {
				// Sets both channels to full volume before starting.
				player.setVolume(1f, 1f);
				player.start();
				currentState = true;
				showAnim();
				// The button becomes the listener's current player only once the audio is actually
				// playing.
				myCurrentMediaPlayerListener.setCurrentMediaPlayer(PlayButton.this);
			}
		});
		try {
			if (mPlayer != null) {
				mPlayer.setDataSource(fileName_or_Url);
				mPlayer.prepareAsync();
			}
		} catch (IOException | IllegalArgumentException | IllegalStateException e1) {
			L.d(this.getClass().getName(), "prepare() failed");
			resume();
		} 

	}

	/**
	 * 停止播放
	 */
	public void stopPlaying() {
		// Requires mPlayer to be non-null; each caller checks first.
		mPlayer.release();
		mPlayer = null;
		myCurrentMediaPlayerListener.setCurrentMediaPlayer(null);
	}

	/**
	 * 获取当前音频播放状态
	 * @return true正在播放  ，false不再播放
	 */
	public boolean getPlayState(){
		
		return this.currentState;
	}
	
	/**
	 * 当前播放器变化监听者
	 */
	private CurrentMediaPlayerListener myCurrentMediaPlayerListener;

	/**
	 * 设置当前播放器变化监听者
	 * @param listener
	 */
	public void setCurrentMediaPlayerListener(
			CurrentMediaPlayerListener listener) {
		this.myCurrentMediaPlayerListener = listener;
	}

	/**
	 * 当前播放器变化监听者接口
	 * 
	 */
	public interface CurrentMediaPlayerListener {
		/**
		 * 设置当前播放器
		 * 
		 * @param currentPlayButton
		 */
		public void setCurrentMediaPlayer(PlayButton currentPlayButton);
		
		/**
		 * 设置当前播放器位置
		 * @param position  当前播放器位置
		 */
		public void setCurrentMediaPlayerPosition(int position);

		public void shareUpdateCurrentCommentView(CommentInfo ci);
	}

	private String uuid;
	private String appID;
	private String productcode;
	private String usertype;
	private String usernick;

	public void setParams(String uuid, String appID, String productcode,
			String usertype, String usernick) {
		this.uuid = uuid;
		this.appID = appID;
		this.productcode = productcode;
		this.usertype = usertype;
		this.usernick = usernick;
	}

	/**
	 * 执行赞操作
	 */
	private void do_cai_ding() {
		new HttpExecute(HttpExecute.GET, "http://api.example-host.example/comment/commentScore.do",
				null, null).execute(_this, new ExecuteListener() {
			@Override
			public List<NameValuePair> setNVPParameter() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("appID", appID));
				params.add(new BasicNameValuePair("optype", "2"));// 操作类型
				params.add(new BasicNameValuePair("productcode", productcode));
				params.add(new BasicNameValuePair("userid", Utils
						.getUUID(_this)));
				params.add(new BasicNameValuePair("usertype", usertype));
				params.add(new BasicNameValuePair("uuid", uuid));
				String sign = Utils.getSign(
						"http://api.example-host.example/comment/commentScore.do", params);
				params.add(new BasicNameValuePair("sign", sign));
				params.add(new BasicNameValuePair("usernick", usernick));
				return params;
			}

		}, null, new AsyncTaskResultListener<String>() {

			@Override
			public void onAsyncTaskSuccess(String result) {
				L.d(_this.getClass().getName(), result);
				try {
					JSONObject joj = new JSONObject(result);
					int status = joj.getInt("status");
					if (status == 1) {

						int score_ding = joj.getJSONObject("value").getInt(
								"comment_behavior_score");
						String show = "声援+" + score_ding;
						new HDShowFenBeiDialog(_this, show).showDialog();

						CommentInfo ci = new CommentInfo();
						ci.comment_vote_good_count = score_ding;
						if (myCurrentMediaPlayerListener != null) {
							myCurrentMediaPlayerListener
									.shareUpdateCurrentCommentView(ci);
							myCurrentMediaPlayerListener
							.setCurrentMediaPlayerPosition(-1);
						}
						
					} else if (status == -1) {
						if (myCurrentMediaPlayerListener != null) {
							myCurrentMediaPlayerListener
							.setCurrentMediaPlayerPosition(-1);
						}
					} else {
						if (myCurrentMediaPlayerListener != null) {
							myCurrentMediaPlayerListener
							.setCurrentMediaPlayerPosition(-1);
						}
					}
				} catch (JSONException e) {
					L.e(PlayButton.class.getName(), e);

					if (myCurrentMediaPlayerListener != null) {
						myCurrentMediaPlayerListener
								.setCurrentMediaPlayerPosition(-1);
					}
				}
			}

			@Override
			public void onAsyncTaskFailure(Exception e) {
				boolean flag = Utils.showCommonError(getContext(), e);
				if (!flag) {
					Toast.makeText(
							getContext(), "操作失败，请重新操作", Toast.LENGTH_LONG)
							.show();
				}
				
				if (myCurrentMediaPlayerListener != null) {
					myCurrentMediaPlayerListener
							.setCurrentMediaPlayerPosition(-1);
				}

			}

		});
	}

}

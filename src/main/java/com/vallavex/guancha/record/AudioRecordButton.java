/*
 * A press-and-hold widget for recording voice comments, with a text box as an alternative, that
 * posts either one to the comment service. Pressing the voice button starts an AMR recording
 * thread, a one-second timer and an animated dialog. Releasing it deletes, keeps or uploads the
 * file, depending on the recording length, where the finger was and whether a UIRefreshListener
 * with a non-zero document id is set. Both upload paths build signed form parameters inside
 * HttpExecute callbacks and send the server's JSON reply through UIRefresh. UIRefresh either hands
 * control to the listener's refreshUI or reports the error. The fields dialog, arav, currentFile,
 * sender, duration and recordState are shared across the touch handler, timer and upload
 * callbacks, so startRecord must run before any stopRecord or upload that reads them.
 */
package com.vallavex.guancha.record;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.vallavex.guancha.asynctask.AsyncTaskProgressListener;
import com.vallavex.guancha.asynctask.AsyncTaskResultListener;
import com.vallavex.guancha.asynctask.HttpExecute;
import com.vallavex.guancha.oauth.LoginActivity;
import com.vallavex.guancha.tools.L;
import com.vallavex.guancha.tools.Utils;
import com.vallavex.guancha.utils.CommonTool;
import com.vallavex.guancha.utils.FileTool;
import com.vallavex.guancha.view.HDProgressDialog;
import com.welnetro.guancha.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class AudioRecordButton extends LinearLayout implements AmrRecordThread.AudioRecordIndicateListener {

	private static final String tag = "AudioRecordButton";
	/**
	 * The MotionEvent y at ACTION_MOVE is relative to the button's top, so a value below this
	 * means the finger is more than 10 px above the button.
	 */
	private final static int threshold = -10; // 手指上滑取消录音的阈值
	/**
	 * Set by the recording thread through getAudioRecordIndicateState. While it is false,
	 * ACTION_DOWN does not start a new recording.
	 */
	private boolean indicateState = true; // stopRecord之后再次录音时需要音量指示图标再次显示
	private Context context;
	private Button audioInput;
	private ImageView textInput;
	/**
	 * Assigned by RecordAnimDialog.onCreate, so it stays null until the first dialog has been
	 * shown.
	 */
	private AudioRecordAnimView arav;
	private RecordAnimDialog dialog;
	/** 录音动画框的高度 */
	private final static int D_H = 144;
	/** 手机屏幕的宽和高 */
	private int screenW, screenH;

	/** 记录当前手指滑动距离，手指在Button上的点击位置 */
	private int audio_button_x, audio_button_y;

	private Handler mHandler = null;
	private Runnable runnable = null;
	/**
	 * Seconds counted by the timer since startRecord. It is not cleared by stopRecord, so the
	 * upload can still send it as sound.length.
	 */
	private int duration;
	private File currentFile;
	/**
	 * The recording thread for the latest startRecord. uploadAudioFile takes its own reference,
	 * because a later recording replaces this field.
	 */
	private AmrRecordThread sender;
	/**
	 * True from a successful startRecord until stopRecord. ACTION_UP, ACTION_CANCEL and
	 * ACTION_MOVE act only while it is true.
	 */
	private boolean recordState; // 标识当前录音是否正在进行

	private EditText et;
	private Button send;
	private LinearLayout ll;

	private HDProgressDialog progressDialog;
	/**
	 * Holds the server's "value" after a successful post (status 1) and is reset to null on every
	 * failure path.
	 */
	public String jsonResultString;

	/**
	 * When null, released recordings are kept on disk and never uploaded. Both upload paths call
	 * it without a null check.
	 */
	private UIRefreshListener myUIRefreshListener;

	public AudioRecordButton(Context context) {
		super(context);
		init(context);
	}

	public AudioRecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	// 初始化按钮
	private void init(Context context) {
		L.d(tag, "AudioRecordButton");
		this.context = context;
		// The shared engine keeps this context, so the most recently built button supplies the
		// engine's context.
		AmrEngine.getSingleEngine().setContext(this.context);

		// 输出当前系统音量
		setAudioManager();

		// 获取手机屏幕信息
		Activity activity = (Activity) context;
		// The screen size is read once here. The ACTION_UP cancel zone is measured against it, so
		// a later rotation is not reflected.
		Display currDisplay = activity.getWindowManager().getDefaultDisplay();
		screenW = currDisplay.getWidth();
		screenH = currDisplay.getHeight();

		View view = LayoutInflater.from(context).inflate(
				R.layout.audio_record_layout, null);

		textInput = (ImageView) view
				.findViewById(R.id.iv_audio_record_button_textinput);
		audioInput = (Button) view
				.findViewById(R.id.b_audio_record_button_audioinput);
		ll = (LinearLayout) view
				.findViewById(R.id.ll_audio_record_button_textinput);
		et = (EditText) view
				.findViewById(R.id.et_audio_record_button_textinput);
		send = (Button) view
				.findViewById(R.id.b_audio_record_button_textinput_send);

		// Audio takes raw touch events rather than clicks, because recording follows the whole
		// down–move–up gesture.
		audioInput.setOnTouchListener(clicker);
		textInput.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				textInputControl();
			}
		});
		send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed text is what gets checked here and what uploadText sends.
				// Whitespace-only input is rejected with a toast.
				String textStr = et.getText().toString().trim();
				if (!TextUtils.isEmpty(textStr)) {
					// Disabled so a second tap can't post twice. It is re-enabled by the progress
					// listener's dismiss and by both result callbacks.
					send.setClickable(false);
					uploadText();
				} else {
					Toast.makeText(v.getContext(), "请输入文字", Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		audioInput.setText(context.getString(R.string.press_to_say));
		audioInput.setTextColor(Color.BLACK);

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		addView(view, lp);

	}

	// ************************与时间读取有关的定义**************************
	// 开启计时器
	private void startTimer() {
		// Each recording restarts the count from zero.
		duration = 0;
		mHandler = new Handler();
		runnable = new Runnable() {

			@Override
			public void run() {
				L.d("录音时间：", duration);
				// Ticks run once a second, each raising duration by one, so the 61st tick (about
				// 61 s after the press) finds 60. It then ends the recording and uploads it
				// without waiting for release. After that, recordState is false, so the later
				// ACTION_UP does nothing.
				if (duration == 60) {
					stopRecord();
					uploadAudioFile();
				} else {
					duration++;
					mHandler.postDelayed(this, 1000);
				}
			}
		};
		// The first check comes a second after the press. Until then duration stays 0, which
		// ACTION_UP treats as too short.
		mHandler.postDelayed(runnable, 1000);
	}

	private void stopTimer() {
		// Only the callback is removed. mHandler is kept and duration is left unchanged for the
		// upload.
		if (mHandler != null && runnable != null) {
			mHandler.removeCallbacks(runnable);
			runnable = null;
		}
	}

	private void setAudioManager() {
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		L.d("当前系统音量", audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM));
	}

	// 开始录音
	private void startRecord() {
		// A press while the shared engine is still recording is ignored, so two recordings never
		// overlap.
		if (!AmrEngine.getSingleEngine().isRecordRunning()) {
			currentFile = null;
			// The file is named by the current time in milliseconds. When FileTool returns null,
			// nothing starts and only a toast is shown.
			currentFile = FileTool.getSDCardFile(System.currentTimeMillis()
					+ ".amr", context, 2);
			if (currentFile != null) {
				sender = new AmrRecordThread(currentFile
						.getPath());
				sender.setAudioRecordIndicateListener(this);
				// The engine is started before the thread that writes its frames to currentFile.
				AmrEngine.getSingleEngine().startRecording();
				sender.start();
				recordState = true;

				startTimer();
				// Dialog.show runs RecordAnimDialog.onCreate the first time, which assigns arav.
				// This is why showDialog comes before setRecordVolumeListener(arav) on the next
				// lines.
				showDialog();
				audioInput.setText(context.getString(R.string.up_to_over));
				sender.setRecordVolumeListener(arav);
			} else {
				Toast.makeText(context, "缓存文件不存在", Toast.LENGTH_LONG).show();
			}
		}
	}

	// 录音结束
	public void stopRecord() {
		L.d(tag, "关闭录音");
		// The timer is stopped first, so an auto-stop tick can't fire after a manual stop.
		stopTimer();
		AmrEngine.getSingleEngine().stopRecording();
		recordState = false;
		L.d("stop", "ss=" + duration);
		closeDialog();
		audioInput.setText(context.getString(R.string.press_to_say));
	}

	// 弹出动画对话框
	private void showDialog() {
		// Any earlier dialog is dismissed first, so at most one animation dialog is open at a
		// time.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = new RecordAnimDialog(context);
		dialog.show();
	}

	// 关闭 录音动画对话框
	public void closeDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	// 输入文字
	private void textInputControl() {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Toggles between the two modes. An open text panel is hidden along with the keyboard,
			// and the voice button returns. Otherwise the voice button is swapped for the text
			// panel, the keyboard is requested and an analytics event is logged.
			if (ll.getVisibility() == View.VISIBLE) {
				textInput.setImageResource(R.drawable.text_input);
				imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
				ll.setVisibility(View.GONE);
				audioInput.setVisibility(View.VISIBLE);
			} else {
				textInput.setImageResource(R.drawable.ic_voice_input);
				ll.setVisibility(View.VISIBLE);
				imm.showSoftInput(et, 0);
				audioInput.setVisibility(View.GONE);

				MobclickAgent.onEvent(context, "text_comment_button");
			}
		}
	}

	/**
	 * 记录当前录音音频文件路径，用于上传
	 */
	public String getAudioFilePath() {
		// Returns null before the first recording and after cancel_record has deleted the file.
		if (currentFile != null) {
			return currentFile.getAbsolutePath();
		} else {
			return null;
		}
	}

	/**
	 * 取消录音的提示<br>
	 * 0—>已取消录音<br>
	 * 1—>录音时间太短<br>
	 * 2—>词条获取异常，无法上传
	 */
	private void cancel_record(int type) {
		L.d("取消录音", "取消录音");
		// The file is deleted and forgotten for every type. Types other than 0, 1 and 2 do this
		// silently without a toast.
		if (currentFile != null) {
			currentFile.delete();
			currentFile = null;
		}
		if (type == 0) {
			Toast.makeText(context, "已取消当前录音", Toast.LENGTH_LONG).show();
		} else if (type == 1) {
			Toast.makeText(context, "录音时间太短", Toast.LENGTH_LONG).show();
		} else if (type == 2) {
			Toast.makeText(context, "词条信息获取失败，无法上传", Toast.LENGTH_LONG)
					.show();
		}

	}

	private void uploadText() {
		L.d("上传文本", "上传文本");
		// Both uploads post to this same endpoint. Only the HttpExecute mode and the fields
		// differ.
		String commonURL = "http://api.comments.example/comment/publishComment.do";
		HttpExecute execute = new HttpExecute(HttpExecute.POST_TEXT, commonURL, null, null);
		execute.execute(context, new HttpExecute.ExecuteListener() {

			@Override
			public List<NameValuePair> setNVPParameter() {
				// 用户请求参数
				List<NameValuePair> nvp = new ArrayList<NameValuePair>();
				// 文本表单
				nvp.add(new BasicNameValuePair("appID", String
						.valueOf(myUIRefreshListener.getDocId())));
				nvp.add(new BasicNameValuePair("content", et.getText()
						.toString().trim()));
				nvp.add(new BasicNameValuePair("parentUuid", "0"));
				nvp.add(new BasicNameValuePair("productcode", "YOUR_PRODUCT_CODE"));
				String userid = CommonTool.getGlobal("User", "userIden", context);
				if (!TextUtils.isEmpty(userid)) {
					nvp.add(new BasicNameValuePair("userid", userid));
					nvp.add(new BasicNameValuePair("usernick", CommonTool
							.getGlobal("User", "userNick", context)));
					nvp.add(new BasicNameValuePair("usertype", "0"));
				} else {
					nvp.add(new BasicNameValuePair("userid", CommonTool
							.getUUID(context)));
					nvp.add(new BasicNameValuePair("usernick", "ss"));
					nvp.add(new BasicNameValuePair("usertype", "4"));
				}
				// The signature is computed over the fields added so far. Fields added after it,
				// such as sound.length here, are not part of the signed set.
				nvp.add(new BasicNameValuePair("sign", Utils.getSign(commonURL, nvp)));
				nvp.add(new BasicNameValuePair("sound.length", "0"));
				return nvp;
			}
		}, new LoginProgressListener(), new AsyncTaskResultListener<String>() {

			@Override
			public void onAsyncTaskSuccess(String result) {
				L.d("上传", result);
				// On status 1 the progress dialog stays open with a new message, and the refresh
				// listener takes over. Other statuses close it in UIRefresh.
				UIRefresh(result);
				send.setClickable(true);
			}

			@Override
			public void onAsyncTaskFailure(Exception e) {
				L.e(tag, e);
				boolean flag = Utils.showCommonError(context, e);
				if (!flag) {
					Toast.makeText(context, "发表文字评论失败，请重新操作",
							Toast.LENGTH_LONG).show();
				}
				// Re-enabled on failure as well, so the user can retry.
				send.setClickable(true);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				jsonResultString = null;
			}
		});

	}

	private void uploadAudioFile() {
		L.d("上传语音", "上传语音");
		String commonURL = "http://api.comments.example/comment/publishComment.do";
		String soundTag = "sound.content";
		// Read when the upload is set up, so currentFile must still point at the recording.
		// stopRecord does not clear it.
		String soundPath = currentFile.getPath();
		// Captures the thread now, because sender may be replaced by a new press before the
		// background join runs.
		final AmrRecordThread recorder = sender;
		HttpExecute execute = new HttpExecute(HttpExecute.POST_WITH_POSTMETHOD, commonURL, soundTag, soundPath);
		execute.execute(context, new HttpExecute.ExecuteListener() {

			@Override
			public List<NameValuePair> setNVPParameter() {
				// Runs before the file is read: the recording thread writes its last frame and
				// closes the file only once stopRecord has run, so the upload waits for it.
				try {
					recorder.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 用户请求参数
				List<NameValuePair> nvp = new ArrayList<NameValuePair>();
				// 文本表单
				nvp.add(new BasicNameValuePair("appID", String
						.valueOf(myUIRefreshListener.getDocId())));
				// Voice posts send empty text content. The audio goes as the sound.content file
				// part given to HttpExecute.
				nvp.add(new BasicNameValuePair("content", ""));
				nvp.add(new BasicNameValuePair("parentUuid", "0"));
				nvp.add(new BasicNameValuePair("productcode", "YOUR_PRODUCT_CODE"));
				String userid = CommonTool.getGlobal("User", "userIden", context);
				if (!TextUtils.isEmpty(userid)) {
					nvp.add(new BasicNameValuePair("userid", userid));
					nvp.add(new BasicNameValuePair("usernick", CommonTool
							.getGlobal("User", "userNick", context)));
					nvp.add(new BasicNameValuePair("usertype", "0"));
				} else {
					nvp.add(new BasicNameValuePair("userid", CommonTool
							.getUUID(context)));
					nvp.add(new BasicNameValuePair("usernick", "ss"));
					nvp.add(new BasicNameValuePair("usertype", "4"));
				}
				// Signed before sound.length and sound.type are appended, the same as in
				// uploadText. Moving those two lines above this one would change which fields are
				// signed.
				nvp.add(new BasicNameValuePair("sign", Utils.getSign(commonURL, nvp)));
				// Whole seconds counted by the timer. Because of the one-second first tick, a
				// release after 2.5 s sends 2.
				nvp.add(new BasicNameValuePair("sound.length",
						String.valueOf(duration)));
				nvp.add(new BasicNameValuePair("sound.type", "2"));
				return nvp;
			}
		}, new LoginProgressListener(), new AsyncTaskResultListener<String>() {

			@Override
			public void onAsyncTaskSuccess(String result) {
				L.d("上传", result);
				UIRefresh(result);

			}

			@Override
			public void onAsyncTaskFailure(Exception e) {
				// Toasts the generic message only when Utils.showCommonError reports that it did
				// not handle the exception.
				boolean flag = Utils.showCommonError(context, e);
				if (!flag) {
					Toast.makeText(context, "发布吼声失败，请重新操作",
							Toast.LENGTH_LONG).show();
				}
				progressDialog.dismiss();
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				jsonResultString = null;
			}
		});

	}

	/**
	 * Shared by both uploads to drive the progress dialog through HttpExecute.
	 */
	private class LoginProgressListener implements AsyncTaskProgressListener {
		public LoginProgressListener() {
			// Each upload builds a new dialog and replaces the field, so getProgressDialog and
			// UIRefresh always refer to the latest upload's dialog.
			progressDialog = new HDProgressDialog(context, "正在发表吼声，请稍等");
		}

		@Override
		public void show() {
			progressDialog.show();
		}

		@Override
		public void setTitle(CharSequence title) {

		}

		@Override
		public void setMessage(CharSequence message) {

		}

		@Override
		public void dismiss() {
			// Only re-enables the send button and leaves the progress dialog open. It is closed by
			// UIRefresh's failure branches, the failure callbacks, or a caller using
			// getProgressDialog.
			send.setClickable(true);
		}
	}

	/**
	 * 语音录入完成或文本录入完成之后数据刷新
	 */
	private void UIRefresh(String result) {
		try {
			// Expects a JSON object with an integer status. A missing field or unparsable text
			// falls into the JSONException branch with a generic toast.
			JSONObject joj = new JSONObject(result);
			int status = joj.getInt("status");
			// Example: {"status":1,"value":"abc"} sets jsonResultString to "abc", clears the input
			// and calls refreshUI. {"status":0,"msg":"x"} closes the dialog and toasts "x".
			if (status == 1) {
				jsonResultString = joj.getString("value");
				// The dialog is relabelled rather than closed, so the user keeps seeing progress
				// while refreshUI runs.
				progressDialog.reSetInfor("正在刷新更新，请稍等");
				myUIRefreshListener.refreshUI();
				if (et != null) {
					et.setText("");
					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
				}
			} else {
				// If "msg" is missing, getString throws and the catch dismisses the dialog again
				// and shows the generic toast instead.
				progressDialog.dismiss();
				jsonResultString = null;
				Toast.makeText(context, joj.getString("msg"),
						Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			progressDialog.dismiss();
			Toast.makeText(context, "上传失败，请重新操作", Toast.LENGTH_LONG).show();
			jsonResultString = null;
		}
	}

	/**
	 * 音频上传部分逻辑<br>
	 * 获取用户按住Button的位置来判断用户是否要停止录音并上传，页面跳转等一系列后续操作
	 */
	View.OnTouchListener clicker = new OnTouchListener() {
		// 当前手指相对按钮的位置
		float currentX, currentY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			// 用户按下手指，开始录音
			case MotionEvent.ACTION_DOWN:
				// A user who is not logged in is sent to LoginActivity with from=audio, and no
				// recording starts for this press.
				if (TextUtils.isEmpty(CommonTool.getGlobal("User", "userIden",
						context)))
				{
					L.d("未登录","未登录");
					Intent i = new Intent(context,LoginActivity.class);
					i.putExtra("from", "audio");
					context.startActivity(i);
				} else
				{
					MobclickAgent.onEvent(v.getContext(), "voice_comment");
					// Stores the button's window origin so that at release the finger's window
					// position can be rebuilt as origin plus event offset.
					if (indicateState && !AmrEngine.getSingleEngine().isRecordRunning()) {
						int[] zuobiao = new int[2];
						audioInput.getLocationInWindow(zuobiao);
						audio_button_x = zuobiao[0];
						audio_button_y = zuobiao[1];

						L.d("坐标x=", audio_button_x);
						L.d("坐标y=", audio_button_y);
						// Until the finger moves, it is where it went down.
						currentX = event.getX();
						currentY = event.getY();
						startRecord();
					}
				}
				break;
			// Release handling. For a logged-in user, a duration below 1 means the first
			// one-second tick had not yet run, so the recording is discarded as too short.
			// Otherwise a running recording is cancelled when released inside the cancel zone,
			// kept without upload when no UIRefreshListener is set, discarded when getDocId()
			// returns 0, and uploaded in every other case. stopRecord()
			// follows each branch. The cancel zone is measured from the finger's window position:
			// the button origin taken at ACTION_DOWN plus the event offset. That position must lie
			// right of screen centre plus 10 px and inside the dialog's vertical band centred on
			// the screen. With screenH 1280 and a dialog height of 288 px, y must fall between 496
			// and 784.
			case MotionEvent.ACTION_UP:
				// 1判断运行录音时间
				// 2判断是不是上滑取消录音
				// 3上传新生成的录音数据
				if (!TextUtils.isEmpty(CommonTool.getGlobal("User", "userIden", context))
						&& duration < 1) {
					// 录音时间太短提示：小于一秒
					cancel_record(1);
					stopRecord();
				} else if (recordState) {
					// 判断用户手指是否在视图上方
					if ((audio_button_x + currentX) > (screenW / 2 + 10)
							&& (audio_button_y + currentY) > (screenH / 2 - dialog
									.getHeight() / 2)
							&& (audio_button_y + currentY) < (screenH / 2 + dialog
									.getHeight() / 2)) {
						// 取消录音
						cancel_record(0);
					} else if (myUIRefreshListener == null) {
						// 没有上传对象（录音测试页面 AudioRecordActivity）：只保存录音文件
					} else if (myUIRefreshListener.getDocId() == 0) {
						// 当前documentID获取异常，取消录音
						cancel_record(2);
					} else {
						// 完成录音上传，并提示用户等待
						uploadAudioFile();
					}
					stopRecord();
				}
				break;
			// 系统或父视图取消了触摸：放弃这段录音
			case MotionEvent.ACTION_CANCEL:
				if (recordState) {
					cancel_record(0);
					stopRecord();
				}
				break;
			// 用户手指滑动，滑动错误提示的展示
			case MotionEvent.ACTION_MOVE:
				if (recordState) {
					// Keeps the latest finger offset for the cancel-zone test at ACTION_UP.
					currentY = event.getY();
					currentX = event.getX();
					if (null != dialog) {
						// Example: y = -25 shows the cross on the dialog, while y = -5, or any
						// position on the button, hides it.
						if (currentY < AudioRecordButton.threshold) {
							// 手指拖出浮动按钮，弹出错误提示动画
							dialog.show_cha();
						} else {
							dialog.close_cha();
						}
					}
				}
				break;
			}

			// Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
			// coming to this listener.
			return true;
		}

	};

	/**
	 * AmrRecordThread发送音频刷新时的回调函数<br>
	 * 此处用于再次录音时音量动画的指示
	 */
	@Override
	public void getAudioRecordIndicateState(boolean indicate) {
		// Called by the recording thread.
		indicateState = indicate;
	}

	// 录音窗口
	class RecordAnimDialog extends AlertDialog {

		/**
		 * The cross overlay. It is shown while the finger is dragged above the button.
		 */
		private LinearLayout mac_cha;
		private int height;

		public RecordAnimDialog(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.record_audio_anim);

			// Sets the outer class's arav, which startRecord then gives to the recording thread as
			// its volume listener.
			arav = (AudioRecordAnimView) findViewById(R.id.arav_record_anim);
			mac_cha = (LinearLayout) findViewById(R.id.ll_record_dialog_mac_cha);

			// D_H in pixels, computed from the screen density, for example 144 dip at density 2
			// gives 288 px. It stays 0 until the dialog's onCreate has run.
			height = Utils.dip2px(context, D_H);
		}

		// 显示邮箱与手机变叉，表示取消发送
		public void show_cha() {
			handler.sendEmptyMessage(0);
		}

		public void close_cha() {
			handler.sendEmptyMessage(1);
		}

		/**
		 * Created with the dialog, so it is bound to the looper of the thread that built the
		 * dialog. The visibility changes from show_cha and close_cha run there as messages 0 and
		 * 1.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 显示手机变叉
				case 0:
					mac_cha.setVisibility(View.VISIBLE);
					break;
				// 隐藏手机变叉
				case 1:
					mac_cha.setVisibility(View.GONE);
					break;
				}

			}
		};

		/**
		 * The ACTION_UP cancel-zone test reads this pixel height.
		 */
		public int getHeight() {
			return height;
		}

	}

	public HDProgressDialog getProgressDialog() {
		return progressDialog;
	}

	/**
	 * Passing null makes releases keep the recording without uploading it.
	 */
	public void setUIRefreshListener(UIRefreshListener myUIRefreshListener) {
		this.myUIRefreshListener = myUIRefreshListener;
	}

	/**
	 * getDocId supplies the appID for both uploads. A value of 0 makes ACTION_UP discard the
	 * recording with a toast.
	 */
	public interface UIRefreshListener {

		/**
		 * 用于语音或者文字发表之后更新UI界面
		 */
		public void refreshUI();
		/**
		 * 返回当前界面的appID
		 */
		public long getDocId();

	}
}

/*
 * Turns a list of ListItemModel rows into comment cards and section-header rows for a ListView
 * that belongs to one document name. getCurrentView picks a layout from item_type: 0 is a comment
 * object and 1 is a header that carries an Integer. It reuses the recycled view's holder when the
 * tag's class matches, then calls one of the two deal overloads to bind the data. A comment row's
 * tag chooses its background, section strip and divider, a tap opens one shared QuickAction popup,
 * and voice rows bind a PlayButton that reports back through setCurrentMediaPlayer and
 * setCurrentMediaPlayerPosition. Vote results return through the update methods, and onScroll
 * reports the first visible row's tag to a FloatTabListener.
 */
package com.vallavex.guancha.articlezhisheng;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.guancha.activity.BaseActivity;
import com.vallavex.guancha.basic.BasicAdapter;
import com.vallavex.guancha.model.CommentInfo;
import com.vallavex.guancha.model.ListItemModel;
import com.vallavex.guancha.record.PlayButton;
import com.vallavex.guancha.tools.L;
import com.vallavex.guancha.utils.AudioLoader;
import com.vallavex.guancha.utils.ConvertUtils;
import com.vallavex.guancha.view.ZhiShengToolView;
import com.vallavex.guancha.view.pop.QuickAction;
import com.welnetro.guancha.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticlezhishengAdapter extends BasicAdapter<ListItemModel> implements
		PlayButton.CurrentMediaPlayerListener, ZhiShengToolView.CurrentZhiShengToolListener,
		QuickAction.CurrentCommentViewUpdateListener, AbsListView.OnScrollListener {
	private static final String TAG = "ArticlezhishengAdapter";
	private String docName;
	/**
	 * The PlayButton last reported as active; setCurrentMediaPlayer calls resume() on it before
	 * another button replaces it.
	 */
	private PlayButton currentPb = null;
	private MediaPlayer currentMediaPlayer = null;
	/**
	 * -1 means no row is playing. deal compares this with each bound position to decide whether to
	 * show or close the play animation, and shareUpdateCurrentCommentView uses it to choose which
	 * row receives vote counts.
	 */
	private int currentMediaPlayerPosition = -1;
	/**
	 * Used only for its on-screen location, so the popup can be placed relative to the touched
	 * row.
	 */
	private ListView lv;
	/**
	 * A single popup serves every row; each tap retargets it through setParams before showing it.
	 */
	private QuickAction mQuickAction;

	public ArticlezhishengAdapter(Context context,
			String docName, ListView lv) {

		super(context);
		this.docName = docName;
		this.lv = lv;
		mQuickAction = new QuickAction(context);

		// The image loader comes from the hosting BaseActivity. With any other context the field
		// keeps its default of null.
		if (context instanceof BaseActivity) {
			BaseActivity ba = (BaseActivity) context;
			imageLoader = ba.getImageLoader();
		}

		 // Avatar options: the default user picture is shown while loading, for an empty URI and
		 // on failure. Images are cached in memory and on disk and drawn with rounded corners of
		 // radius 10.
		 options = new DisplayImageOptions.Builder()
		 .showStubImage(R.drawable.pic_user_default)
		 .showImageForEmptyUri(R.drawable.pic_user_default)
		 .showImageOnFail(R.drawable.pic_user_default) // 设置图片加载或解码过程中发生错误显示的图片
		 .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		 .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
		 .displayer(new RoundedBitmapDisplayer(10)) // 设置成圆角图片
		 .build();
	}

	/**
	 * Parses the server reply for a newly posted comment and places it at idx. The top level must
	 * hold "comment", "userInfoCard" and "userSource". A missing key throws JSONException before
	 * the list is touched, so the list stays unchanged and the trace is printed.
	 */
	public void addMyComment(String json, int idx) {
		try {
			JSONObject jo = new JSONObject(json);
			if (jo != null) {
				JSONObject joj = jo.getJSONObject("comment");
				if (joj != null) {
					ArticleZhiShengObject obj = new ArticleZhiShengObject();
					obj.appID = joj.getString("appID");
					obj.commentType = joj.getString("commentType");
					// Sound content arrives as JSON text with escaped quotes. Backslashes are
					// stripped before it is parsed again; "length" becomes duration and urls["2"]
					// becomes the audio URL.
					if (obj.commentType.endsWith("SOUND")) {
						String co = joj.getString("content");
						co = co.replace("\\", "");
						JSONObject j_sound = new JSONObject(co);
						obj.duration = j_sound.getInt("length");
						obj.url_amr = j_sound.getJSONObject("urls").getString(
								"2");
					} else if (obj.commentType.endsWith("TEXT")) {
						obj.content = joj.getString("content");
					}

					obj.downComment = joj.getInt("downComment");
					obj.isTop = joj.getInt("isTop");
					obj.isValuable = joj.getInt("isValuable");
					obj.parentUuid = joj.getString("parentUuid");
					obj.productCode = joj.getString("productCode");
					obj.replyNum = joj.getInt("replyNum");
					obj.time = joj.getLong("time");
					obj.timeStr = joj.getString("timeStr");
					obj.totalScore = joj.getInt("totalScore");
					obj.upComment = joj.getInt("upComment");
					obj.updateTime = joj.getLong("updateTime");
					obj.updateTimeStr = joj.getString("updateTimeStr");
					obj.userIden = joj.getString("userIden");
					obj.userImg = joj.getString("userImg");
					obj.userIp = joj.getString("userIp");
					obj.userNick = joj.getString("userNick");
					obj.uuid = joj.getString("uuid");
					obj.biao =  jo.getString("userInfoCard");
					obj.address = jo.getString("userSource");
					// Tag 2 gives this row the newest-section look with its section strip visible
					// (see deal).
					obj.tag = 2;

					ListItemModel lim = new ListItemModel();
					// Type 0 makes getCurrentView render this item as a comment card.
					lim.item_type = 0;
					lim.item_obj = obj;
					// If idx already holds a comment, that comment is demoted to tag 20 (strip
					// hidden) and the new one is inserted in front of it, taking over the strip.
					// Otherwise the non-comment row at idx, such as an empty-section notice, is
					// replaced.
					if (getItem(idx).item_obj instanceof ArticleZhiShengObject) {
						((ArticleZhiShengObject) getItem(idx).item_obj).tag = 20;
						adapterList.add(idx, lim);
					} else {
						adapterList.remove(idx);
						adapterList.add(idx, lim);
					}
					this.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The list mixes two layouts, so a recycled view is reused only when its tag has the holder
	 * class needed. A view of the other kind is discarded and a fresh one is inflated. Item types
	 * other than 0 and 1 return convertView as it was passed in.
	 */
	@Override
	public View getCurrentView(int position, View convertView, ViewGroup parent) {
		final ListItemModel obj = getItem(position);
		
		L.d("标签", obj.item_type);
		
		ViewHolder holder = null;
		ViewHolderCommentTypeInfo holderCommentTypeInfo = null;

		switch (obj.item_type) {
		case 0:
			if (convertView != null && convertView.getTag() instanceof ViewHolder) {
				holder = (ViewHolder) convertView.getTag();

			} else {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.comment_item, null);
				holder.ll_tab = (LinearLayout) convertView.findViewById(R.id.ll_tab);
				holder.tv_from = (TextView) convertView.findViewById(R.id.tv_from_infor);
				holder.textCommentDocTitle = (TextView) convertView.findViewById(R.id.txt_comment_doc_title);
				holder.textCommentTime = (TextView) convertView.findViewById(R.id.txt_comment_time);
				holder.imageCommentUserPic = (ImageView) convertView.findViewById(R.id.image_comment_user_pic);
				holder.textCommentUserNick = (TextView) convertView.findViewById(R.id.txt_comment_user_nick);
				holder.layoutCommentUserIdentify = (LinearLayout) convertView.findViewById(R.id.layout_comment_user_identify);
				holder.imageCommentUserIdentifyVip = (ImageView) convertView.findViewById(R.id.image_user_identify_vip);
				holder.imageCommentUserIdentifyBiaozhun = (ImageView) convertView.findViewById(R.id.image_user_identify_biaozhun);
				holder.imageCommentUserIdentifyPingshen = (ImageView) convertView.findViewById(R.id.image_user_identify_pingshen);
				holder.imageCommentUserIdentifyBianji = (ImageView) convertView.findViewById(R.id.image_user_identify_bianji);
				holder.textCommentShengyuanNum = (TextView) convertView.findViewById(R.id.txt_comment_shengyuan_num);
				holder.textCommentShengtaoNum = (TextView) convertView.findViewById(R.id.txt_comment_shengtao_num);
				holder.pbCommentSpeech = (PlayButton) convertView.findViewById(R.id.plugin_playbutton);
				holder.textCommentContent = (TextView) convertView.findViewById(R.id.txt_comment_content);
				holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
				holder.fengexian = convertView.findViewById(R.id.v_fengexian);
				convertView.setTag(holder);
			}
			deal(position, (ArticleZhiShengObject) obj.item_obj, holder);

			break;
		case 1:
			if (convertView != null && convertView.getTag() instanceof ViewHolderCommentTypeInfo) {
				holderCommentTypeInfo = (ViewHolderCommentTypeInfo) convertView.getTag();

			} else {
				holderCommentTypeInfo = new ViewHolderCommentTypeInfo();
				convertView = inflater.inflate(R.layout.comment_type_item, null);
				holderCommentTypeInfo.ll_no_content_tab = (LinearLayout) convertView.findViewById(R.id.ll_no_content_tab);
				holderCommentTypeInfo.textDocName = (TextView) convertView.findViewById(R.id.txt_no_comment_doc_title);
				holderCommentTypeInfo.textCommentType = (TextView) convertView.findViewById(R.id.txt_no_comment_type);
				holderCommentTypeInfo.textCommentTypeTip = (TextView) convertView.findViewById(R.id.txt_comment_type_tip);
				convertView.setTag(holderCommentTypeInfo);
			}
			// For header rows item_obj is an Integer that selects which empty-section notice to
			// show.
			deal(position, ((Integer) obj.item_obj).intValue(), holderCommentTypeInfo);
			break;
		}

		return convertView;

	}
	/**
	 * Value 1 fills the first section's label and tip and value 2 fills the newest section's; the
	 * tip is made visible in both cases. Any other value leaves a recycled view's old text in
	 * place.
	 */
	private void deal(int position, final int obj,
			ViewHolderCommentTypeInfo holderCommentTypeInfo) {
		if (obj == 1) {
			holderCommentTypeInfo.textCommentType.setText("精彩吆声");
			holderCommentTypeInfo.textDocName.setText(docName);
			holderCommentTypeInfo.textCommentTypeTip.setText("还没有精彩吆声哦...");
			holderCommentTypeInfo.textCommentTypeTip.setVisibility(View.VISIBLE);
		} else if (obj == 2) {
			holderCommentTypeInfo.textCommentType.setText("最新吆声");
			holderCommentTypeInfo.textDocName.setText(docName);
			holderCommentTypeInfo.textCommentTypeTip.setText("大家都不吆声，要不你先来吆一声^_^");
			holderCommentTypeInfo.textCommentTypeTip.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Binds one comment into a comment_item holder: section styling from tag, touch handling for
	 * the popup, text or voice content, avatar, vote counts, time and identity badges.
	 */
	private void deal(final int position, final ArticleZhiShengObject obj,
			ViewHolder holder) {
		float_tab_tag = obj.tag;

		// Tags 1 and 10 use the first-section background and 2 and 20 the newest-section one. Tags
		// 1 and 2 show the section strip, and 10 and 20 hide it.
		switch (obj.tag) {
		case 1:
			holder.ll_content.setBackgroundResource(R.color.jingcai_back_color);
			// The divider under a first-section row shows only when the next row is a comment
			// whose tag is not 2. It is hidden before the newest-section header, before a
			// non-comment row and on the last row. For example, a tag-10 row followed by a tag-2
			// row gets no divider.
			if (position + 1 < getCount()) {
				ListItemModel this_obj = getItem(position + 1);
				if (this_obj.item_type == 0) {
					ArticleZhiShengObject this_azso = (ArticleZhiShengObject) this_obj.item_obj;
					if (this_azso.tag == 2) {
						holder.fengexian.setVisibility(View.GONE);
					} else {
						holder.fengexian.setVisibility(View.VISIBLE);
					}

				} else {
					holder.fengexian.setVisibility(View.GONE);

				}
			} else {
				holder.fengexian.setVisibility(View.GONE);
			}
			holder.ll_tab.setVisibility(View.VISIBLE);
			holder.tv_from.setText("精彩吆声");
			break;

		case 2:
			holder.ll_tab.setVisibility(View.VISIBLE);
			holder.fengexian.setVisibility(View.GONE);
			holder.ll_content
					.setBackgroundResource(R.color.zuixin_back_color);
			holder.tv_from.setText("最新吆声");
			break;
		case 10:

			holder.ll_content.setBackgroundResource(R.color.jingcai_back_color);
			if (position + 1 < getCount()) {
				ListItemModel this_obj = getItem(position + 1);
				if (this_obj.item_type == 0) {
					ArticleZhiShengObject this_azso = (ArticleZhiShengObject) this_obj.item_obj;
					if (this_azso.tag == 2) {
						holder.fengexian.setVisibility(View.GONE);
					} else {
						holder.fengexian.setVisibility(View.VISIBLE);
					}

				} else {
					holder.fengexian.setVisibility(View.GONE);

				}
			} else {
				holder.fengexian.setVisibility(View.GONE);
			}
			holder.ll_tab.setVisibility(View.GONE);
			break;
		case 20:
			holder.ll_tab.setVisibility(View.GONE);
			holder.fengexian.setVisibility(View.GONE);
			holder.ll_content
					.setBackgroundResource(R.color.zuixin_back_color);
			break;
		default:
			break;
		}
		
		// The empty click listener makes the view clickable. A clickable view keeps receiving MOVE
		// and UP events after the touch listener returns false for ACTION_DOWN.
		holder.ll_content.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		
		// A press counts as a tap unless the finger drifts more than 10 pixels vertically from the
		// down point. Only a tap opens the popup on ACTION_UP, and it returns true to consume that
		// event.
		holder.ll_content.setOnTouchListener(new View.OnTouchListener() {
			boolean isdown = false;
			float downy;
			public boolean onTouch(final View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isdown = true;
					downy = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					if ((Math.abs(event.getY() - downy) > 10))
						isdown = false;
					break;
				case MotionEvent.ACTION_UP:
					if (isdown) {
						
						mQuickAction.setCurrentCommentViewUpdateListener(ArticlezhishengAdapter.this);
						// The row position, comment identifiers and nick go to the popup, which
						// reports votes back through updateCurrentCommentView with this position.
						mQuickAction.setParams(position, obj.uuid, obj.appID,
								obj.productCode, "4", obj.userNick,"comment");

						String share_url;
						try {
							// The share link uses the document name URL-encoded as UTF-8. If
							// encoding throws, the error is logged, no popup is shown and the
							// event falls through to return false.
							share_url = "\nhttp://www.vallavex.com/wiki/"+URLEncoder.encode(docName, "UTF-8");
							
							String share_text;
							// A row with no audio URL shares its text content. A voice row shares
							// a generated sentence built from the nick and document name, along
							// with the audio URL.
							if (TextUtils.isEmpty(obj.url_amr)) {				
								share_text = obj.content;
								mQuickAction.setShareContentParas(docName, share_text, share_url, "TEXT", null);
							} else {
								share_text = obj.userNick+"对"+docName+"词条吆了一声，赶紧看看在说什么吧";
								mQuickAction.setShareContentParas(docName, share_text, share_url, "SOUND", obj.url_amr);
							}
							
							
							// The list's screen Y and the touch Y are passed so the popup can be
							// positioned near the touched point.
							int[] location = new int[2];
							lv.getLocationOnScreen(location);
							mQuickAction.show(v,location[1],event.getY());
							return true;
						} catch (UnsupportedEncodingException e) {
							L.e(TAG, e.getMessage());
						}

					}
					break;
				default:
					break;
				}
				return false;
			}
		});

		// Only a commentType ending in "TEXT" shows text; anything else, including an empty type,
		// is bound as a voice comment.
		if (!TextUtils.isEmpty(obj.commentType)
				&& obj.commentType.endsWith("TEXT")) {
			holder.pbCommentSpeech.setVisibility(View.GONE);
			holder.textCommentContent.setVisibility(View.VISIBLE);
			holder.textCommentContent.setText(obj.content);
		} else {
			holder.pbCommentSpeech.setVisibility(View.VISIBLE);
			holder.textCommentContent.setVisibility(View.GONE);
			holder.pbCommentSpeech.setResource(R.drawable.chatfrom_voice_playing,
					R.anim.loading_audio_play, 18,
					R.drawable.chatto_bg_voice);
			// Recycled views can carry another row's animation, so only the row equal to
			// currentMediaPlayerPosition shows it.
			if (currentMediaPlayerPosition != position) {
				holder.pbCommentSpeech.closeAnim();
			} else {
				holder.pbCommentSpeech.showAnim();
			}
			// The button learns its row and reports to this adapter as its listener, which feeds
			// currentPb and currentMediaPlayerPosition.
			holder.pbCommentSpeech.setPosition(position);
			holder.pbCommentSpeech
					
					.setCurrentMediaPlayerListener(this);
			holder.pbCommentSpeech.setDuration(obj.duration);
			holder.pbCommentSpeech.setAudioFile(obj.url_amr);
			holder.pbCommentSpeech.setParams(obj.uuid, obj.appID, obj.productCode,
					"4", obj.userNick);
			// Each bind of a voice row creates a loader for its audio URL and calls load().
			AudioLoader al = new AudioLoader(context, obj.url_amr);
			al.load();
		}

		// animateFirstListener fades each avatar URI in only the first time it loads.
		imageLoader.displayImage(obj.userImg, holder.imageCommentUserPic,
				options, animateFirstListener);
		holder.textCommentDocTitle.setText(docName);
		holder.textCommentUserNick.setText(obj.userNick);

		holder.textCommentShengyuanNum.setText(String.valueOf(obj.upComment));
		holder.textCommentShengtaoNum
				.setText(String.valueOf(obj.downComment));
		// Only positive timestamps are formatted, as elapsed time through
		// ConvertUtils.getTimePassed.
		if (obj.time > 0) {
			Date date = new Date(obj.time);
			String timeStr = ConvertUtils.getTimePassed(date);
			holder.textCommentTime.setText(timeStr);

		}
		
		//特定身份用户的地区取自昵称，其余去掉分隔符
		if("rAA**".equals(obj.userIden)){
			obj.address = obj.userNick;
			obj.address = obj.address.replace("互动百科", "");
			obj.address = obj.address.replace("网友", "");
		}else if(!TextUtils.isEmpty(obj.address)){
			obj.address = obj.address.replace("|", "");
		}
		
		// After cleanup, an empty value, "0" or the literal "null" falls back to a fixed
		// placeholder region. The result is written back into obj, so it persists on the model
		// across rebinds.
		if(TextUtils.isEmpty(obj.address) || TextUtils.equals(obj.address,"0") || obj.address.equals("null")){
			obj.address = "火星";
		}

		// biao is a comma-separated list of flags. A value ending in "0,0,0,0" hides the identity
		// strip. Otherwise each of the first four fields that ends in "1" shows the vip, biaozhun,
		// pingshen and bianji badge in that order; "1,0,0,1" shows the first and fourth.
		String biao = obj.biao;
		if (TextUtils.isEmpty(biao) || biao.endsWith("0,0,0,0")) {
			holder.layoutCommentUserIdentify.setVisibility(View.GONE);
		}else{
			holder.layoutCommentUserIdentify.setVisibility(View.VISIBLE);
			String[] biaos = biao.split(",");
			if(biaos[0].endsWith("1")){
				holder.imageCommentUserIdentifyVip.setVisibility(View.VISIBLE);
			}else{
				holder.imageCommentUserIdentifyVip.setVisibility(View.GONE);
			}
			if(biaos[1].endsWith("1")){
				holder.imageCommentUserIdentifyBiaozhun.setVisibility(View.VISIBLE);
			}else{
				holder.imageCommentUserIdentifyBiaozhun.setVisibility(View.GONE);
			}
			if(biaos[2].endsWith("1")){
				holder.imageCommentUserIdentifyPingshen.setVisibility(View.VISIBLE);
			}else{
				holder.imageCommentUserIdentifyPingshen.setVisibility(View.GONE);
			}
			if(biaos[3].endsWith("1")){
				holder.imageCommentUserIdentifyBianji.setVisibility(View.VISIBLE);
			}else{
				holder.imageCommentUserIdentifyBianji.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Caches the comment_item child views so a rebind skips the findViewById lookups.
	 */
	static class ViewHolder {
		LinearLayout ll_tab;
		TextView tv_from;
		TextView textCommentDocTitle;
		TextView textCommentTime;
		ImageView imageCommentUserPic;
		TextView textCommentUserNick;
		LinearLayout layoutCommentUserIdentify;
		ImageView imageCommentUserIdentifyVip;
		ImageView imageCommentUserIdentifyBiaozhun;
		ImageView imageCommentUserIdentifyPingshen;
		ImageView imageCommentUserIdentifyBianji;
		TextView textCommentShengyuanNum;
		TextView textCommentShengtaoNum;
		PlayButton pbCommentSpeech;
		TextView textCommentContent;
		LinearLayout ll_content;
		View fengexian;
	}

	/**
	 * Caches the comment_type_item views used by header rows.
	 */
	static class ViewHolderCommentTypeInfo {
		LinearLayout ll_no_content_tab;
		TextView textDocName;
		TextView textCommentType;
		TextView textCommentTypeTip;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Static and synchronized, so the record of displayed URIs is shared by every listener
		 * instance for as long as the class stays loaded.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The 500 ms fade runs only on a URI's first display. Later displays, such as
				// after scrolling back, appear at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	public MediaPlayer getCurrentMediaPlayer() {
		return currentMediaPlayer;
	}

	/**
	 * A non-null button first triggers resume() on the previously tracked button, then becomes
	 * current along with its MediaPlayer. Null clears both fields without touching the previous
	 * button.
	 */
	public void setCurrentMediaPlayer(PlayButton mp) {
		if (mp != null && currentPb != null) {
			currentPb.resume();
		}
		currentPb = mp;
		if (mp != null) {
			currentMediaPlayer = mp.getMediaPlayer();
		} else {
			currentMediaPlayer = null;
		}
	}

	/**
	 * Resetting the position to -1 makes the next bind close every row's animation. When no button
	 * is tracked, the position stays as it was.
	 */
	public void stopCurrentPlayButton() {
		if (currentPb != null) {
			currentPb.resume();
			currentMediaPlayerPosition = -1;
		}
	}

	/**
	 * This stored position is what deal compares each row against for the play animation.
	 */
	public void setCurrentMediaPlayerPosition(int position) {
		currentMediaPlayerPosition = position;
	}

	public void setCurrentZhiShengTool(ZhiShengToolView zstv) {
	}

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader imageLoader;
	DisplayImageOptions options;
	
	/**
	 * Adds the popup's vote deltas to the comment at positon, and totalScore gains both counts.
	 * For example, up 5, down 2, total 7 with good 1 and bad 0 becomes 6, 2, 8. Nothing happens
	 * for -1 or a header row.
	 */
	public void updateCurrentCommentView(CommentInfo ci, int positon) {
		if (positon != -1) {
			Object o = getItem(positon).item_obj;
			if (o instanceof ArticleZhiShengObject) {
				ArticleZhiShengObject azso = (ArticleZhiShengObject) o;
				azso.upComment = azso.upComment + ci.comment_vote_good_count;
				azso.downComment = azso.downComment
						+ ci.comment_vote_bad_count;
				azso.totalScore = azso.totalScore
						+ ci.comment_vote_good_count + +ci.comment_vote_bad_count;
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Works like updateCurrentCommentView, but the target row is the one whose audio is playing.
	 * Nothing happens when no row is playing.
	 */
	public void shareUpdateCurrentCommentView(CommentInfo ci) {
		if (currentMediaPlayerPosition != -1) {
			Object o = getItem(currentMediaPlayerPosition).item_obj;
			if (o instanceof ArticleZhiShengObject) {
				ArticleZhiShengObject azso = (ArticleZhiShengObject) o;
				L.d("顶", azso.upComment);
				L.d("加", ci.comment_vote_good_count);
				azso.upComment = azso.upComment + ci.comment_vote_good_count;
				azso.downComment = azso.downComment
						+ ci.comment_vote_bad_count;
				azso.totalScore = azso.totalScore
						+ ci.comment_vote_good_count + +ci.comment_vote_bad_count;
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private int float_tab_tag = 0;

	/**
	 * Reports the first visible row to the floating-tab listener. A comment row sends its tag, and
	 * a header row sends tag 0 with isNext false.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		if (getCount() > 0) {
			ListItemModel obj_first = getItem(firstVisibleItem);

			if (obj_first.item_type == 0) {
				ArticleZhiShengObject azsObj_first = (ArticleZhiShengObject) obj_first.item_obj;
				boolean isnext = false;
				ListItemModel obj_second = firstVisibleItem + 1 < getCount() ? getItem(firstVisibleItem + 1) : null;
				if (obj_second != null && obj_second.item_type == 0) {
					ArticleZhiShengObject azsObj_second = (ArticleZhiShengObject) obj_second.item_obj;
					// Integer division gives 1 or 10 only inside one section (1→10, 10→10, 2→20,
					// 20→20). A boundary such as 10→2 gives 0 and 1→2 gives 2, so isNext becomes
					// true when the next row starts another section. A missing or header next row
					// keeps it false.
					if (azsObj_second.tag / azsObj_first.tag == 1
							|| azsObj_second.tag / azsObj_first.tag == 10) {
						isnext = false;
					} else {
						isnext = true;
					}
				}
				if (myFloatTabListener != null)
					myFloatTabListener.change(firstVisibleItem,
							azsObj_first.tag, isnext, docName);
			} else {
				if (myFloatTabListener != null)
					myFloatTabListener.change(firstVisibleItem, 0, false, docName);
			}
		}
	}

	/**
	 * May be null, in which case onScroll skips the callback.
	 */
	private FloatTabListener myFloatTabListener;

	public void setFloatTabListener(FloatTabListener myFloatTabListener) {

		this.myFloatTabListener = myFloatTabListener;

	}

	/**
	 * index is the first visible position, tag is that row's tag or 0 for a header, isNext says
	 * the next row opens a different section, and docName is the adapter's document.
	 */
	public interface FloatTabListener {
		void change(int index, int tag, boolean isNext, String docName);
	}
}

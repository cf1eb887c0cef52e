/*
 * Adapts ListItemModel rows into three row layouts: type 1 and type 2 rows show a title, a
 * comment-count line, a description split over several text views, and a picture, while type 3
 * rows show a comment as either text or a PlayButton for a voice clip. getCurrentView inflates and
 * tags a view holder only when no recycled view is given, then binds data by item_type, so a
 * recycled view must match the row's type, which getItemViewType ensures. Each PlayButton reports
 * itself, its MediaPlayer and its row position back here, and binding uses that position to start
 * or stop each row's animation.
 */
package com.vallavex.guancha.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallavex.guancha.activity.BaseFragmentActivity;
import com.vallavex.guancha.basic.BasicAdapter;
import com.vallavex.guancha.guancha.GuanchaInfoActivity;
import com.vallavex.guancha.model.BaikeGuanchaInfo;
import com.vallavex.guancha.model.CommentInfo;
import com.vallavex.guancha.model.ListItemModel;
import com.vallavex.guancha.record.PlayButton;
import com.vallavex.guancha.tools.L;
import com.vallavex.guancha.tools.Utils;
import com.vallavex.guancha.utils.AudioLoader;
import com.welnetro.guancha.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Serves as the list adapter, as the item click listener, and as the CurrentMediaPlayerListener
 * that each voice row's PlayButton reports to.
 */
public class ToutiaoInfoListItemAdapter extends BasicAdapter<ListItemModel>
		implements AdapterView.OnItemClickListener, PlayButton.CurrentMediaPlayerListener {
	private static final String TAG = "ToutiaoInfoListItemAdapter";
	/**
	 * Optional observer told about each newly reported PlayButton and about this adapter; it stays
	 * null until setCurrentPlayButtonListener is called.
	 */
	private onCurrentPlayButtonListener myCurrentPlayButtonListener;
	private int currentPosition = -1;
	/**
	 * Last PlayButton reported through setCurrentMediaPlayer; stopCurrentPlayButton acts on it.
	 */
	private PlayButton currentPb = null;
	/**
	 * MediaPlayer read from currentPb when the button was reported, or null when no button is
	 * current.
	 */
	private MediaPlayer currentMediaPlayer = null;
	/**
	 * Row position of the comment whose voice is playing, or -1 when none; binding shows the play
	 * animation only on the row at this position.
	 */
	private int currentMediaPlayerPosition = -1;
	/**
	 * Rebuilt on every bind of a type 1 or type 2 row, so it holds the placeholder settings of
	 * whichever type was bound last.
	 */
	DisplayImageOptions options;
	/**
	 * Taken from the hosting BaseFragmentActivity and left null for any other context, so picture
	 * rows need that kind of host.
	 */
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Set once row 0 has been bound inside IndexViewPagerActivity, so the index progress dialog is
	 * handled at most once per adapter.
	 */
	private boolean isDismissProgress = false;
	private ListView lv;

	public ToutiaoInfoListItemAdapter(Context context, ListView lv) {
		super(context);
		this.lv = lv;
		if (context instanceof BaseFragmentActivity) {
			BaseFragmentActivity bfa = (BaseFragmentActivity) context;
			imageLoader = bfa.getImageLoader();
		}
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public int getItemViewType(int position) {
		// The item_type is used directly as the view type, so it must stay between 0 and 3 to fit
		// getViewTypeCount; the rows built here use 1, 2 and 3.
		ListItemModel lim = getItem(position);
		return lim.item_type;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public View getCurrentView(int position, View convertView, ViewGroup parent) {
		// The context must be an Activity; it is passed to the picture URL helpers and checked for
		// IndexViewPagerActivity at the end.
		Activity activity = (Activity) context;
		ListItemModel lim = getItem(position);
		// Only new views are inflated and given a holder; a recycled convertView already carries
		// the holder for this type because the ListView recycles views by view type.
		if (convertView == null) {
			switch (lim.item_type) {
			case 1:
				ViewHolderToutiaoInfo holderGuanchaInfo = new ViewHolderToutiaoInfo();
				convertView = inflater.inflate(
						R.layout.toutiao_per_info_list_item, null);

				holderGuanchaInfo.imageToutiaoPic = (ImageView) convertView
						.findViewById(R.id.image_toutiao_pic);
				holderGuanchaInfo.textToutiaoStat = (TextView) convertView
						.findViewById(R.id.txt_toutiao_stat_info);
				holderGuanchaInfo.textToutiaoTitle = (TextView) convertView
						.findViewById(R.id.txt_toutiao_title);
				holderGuanchaInfo.textToutiaoDesc = (TextView) convertView
						.findViewById(R.id.txt_toutiao_desc);
				holderGuanchaInfo.textToutiaoDesc1 = (TextView) convertView
						.findViewById(R.id.txt_toutiao_desc1);
				holderGuanchaInfo.textToutiaoDesc2 = (TextView) convertView
						.findViewById(R.id.txt_toutiao_desc2);
				holderGuanchaInfo.textToutiaoDesc3 = (TextView) convertView
						.findViewById(R.id.txt_toutiao_desc3);
				holderGuanchaInfo.layoutToutiaoDescNew = (RelativeLayout) convertView
						.findViewById(R.id.layout_new_toutiao_desc);

				convertView.setTag(holderGuanchaInfo);
				break;
			case 2:
				ViewHolderToutiaoOtherInfo holderGuanchaOtherInfo = new ViewHolderToutiaoOtherInfo();
				convertView = inflater.inflate(
						R.layout.toutiao_guancha_list_item, null);

				holderGuanchaOtherInfo.imageToutiaoPic = (ImageView) convertView
						.findViewById(R.id.image_guancha_pic);
				holderGuanchaOtherInfo.textToutiaoStat = (TextView) convertView
						.findViewById(R.id.txt_guancha_comment_count);
				holderGuanchaOtherInfo.textToutiaoTitle = (TextView) convertView
						.findViewById(R.id.txt_guancha_title);
				holderGuanchaOtherInfo.textToutiaoDesc = (TextView) convertView
						.findViewById(R.id.txt_guancha_desc);
				holderGuanchaOtherInfo.textToutiaoDesc1 = (TextView) convertView
						.findViewById(R.id.txt_guancha_desc1);
				holderGuanchaOtherInfo.textToutiaoDesc2 = (TextView) convertView
						.findViewById(R.id.txt_guancha_desc2);
				holderGuanchaOtherInfo.textToutiaoDesc3 = (TextView) convertView
						.findViewById(R.id.txt_guancha_desc3);
				holderGuanchaOtherInfo.layoutToutiaoDescNew = (RelativeLayout) convertView
						.findViewById(R.id.layout_new_guancha_desc);

				convertView.setTag(holderGuanchaOtherInfo);
				break;
			case 3:
				ViewHolderCommentInfo holderCommentInfo = new ViewHolderCommentInfo();
				convertView = inflater.inflate(
						R.layout.toutiao_per_info_comment_list_item, null);

				holderCommentInfo.textCommentUserNick = (TextView) convertView
						.findViewById(R.id.txt_comment_usernick);
				holderCommentInfo.pbCommentSpeech = (PlayButton) convertView
						.findViewById(R.id.plugin_comment_playbutton);
				holderCommentInfo.textCommentContent = (TextView) convertView
						.findViewById(R.id.txt_comment_content);
				holderCommentInfo.line_split = convertView
						.findViewById(R.id.line_comment_split);

				convertView.setTag(holderCommentInfo);
				break;
			}
		}
		switch (lim.item_type) {
		case 1:
			// Type 1 rows use the guancha placeholder while loading, for an empty URI and on
			// failure, with memory and disk caching.
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.pic_default_guancha)
					.showImageForEmptyUri(R.drawable.pic_default_guancha)
					.showImageOnFail(R.drawable.pic_default_guancha)
					.cacheInMemory(true).cacheOnDisc(true).build();
			BaikeGuanchaInfo bgi = (BaikeGuanchaInfo) lim.item_obj;
			ViewHolderToutiaoInfo holderGuanchaInfo = (ViewHolderToutiaoInfo) convertView
					.getTag();

			holderGuanchaInfo.textToutiaoTitle.setText(bgi.guancha_title);
			// A count of -1 hides the stat line; any other value is shown inside fixed surrounding
			// text.
			if (bgi.guancha_comment_count == -1) {
				holderGuanchaInfo.textToutiaoStat.setVisibility(View.GONE);
			} else {
				holderGuanchaInfo.textToutiaoStat.setText("共吱了"
						+ bgi.guancha_comment_count + "声");
				holderGuanchaInfo.textToutiaoStat.setVisibility(View.VISIBLE);
			}
			// Braces are stripped from the model's description in place before
			// Utils.dealIndexGuanchaDesc fills the four description views and the layout, so
			// rebinding the same item finds none left.
			bgi.guancha_desc = bgi.guancha_desc.replace("{", "");
			bgi.guancha_desc = bgi.guancha_desc.replace("}", "");
			Utils.dealIndexGuanchaDesc(bgi.guancha_desc,
					holderGuanchaInfo.textToutiaoDesc,
					holderGuanchaInfo.textToutiaoDesc1,
					holderGuanchaInfo.textToutiaoDesc2,
					holderGuanchaInfo.textToutiaoDesc3,
					holderGuanchaInfo.layoutToutiaoDescNew);
			// A null or empty URL shows the placeholder drawable directly without calling the
			// loader.
			if (!TextUtils.isEmpty(bgi.guancha_pic_url)) {
				// 静态站图片直接显示，其余转换为大图地址
				if (TextUtils.indexOf(bgi.guancha_pic_url,
						"static.wiki-app.example") > 0
						|| TextUtils.indexOf(bgi.guancha_pic_url,
								"static.wiki-portal.example") > 0) {
					imageLoader.displayImage(bgi.guancha_pic_url,
							holderGuanchaInfo.imageToutiaoPic, options,
							animateFirstListener);
				} else {
					// Other URLs are rewritten before loading: those containing an underscore go
					// through getPicURL4ToutiaoBigPic, and the rest go through
					// getPicURL4GuanchaBigPic.
					if (bgi.guancha_pic_url.indexOf("_") > -1)
						imageLoader.displayImage(
								Utils.getPicURL4ToutiaoBigPic(
										bgi.guancha_pic_url, activity),
								holderGuanchaInfo.imageToutiaoPic, options,
								animateFirstListener);
					else
						imageLoader.displayImage(
								Utils.getPicURL4GuanchaBigPic(bgi.guancha_pic_url,
										activity), holderGuanchaInfo.imageToutiaoPic,
										options, animateFirstListener);
				}
			} else {
				holderGuanchaInfo.imageToutiaoPic.setImageResource(
						R.drawable.pic_default_guancha);
			}
			break;
		case 2:
			// Type 2 rows use the category placeholder instead and load the picture URL exactly as
			// given, with no host check or rewrite.
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.pic_category_info)
					.showImageForEmptyUri(R.drawable.pic_category_info)
					.showImageOnFail(R.drawable.pic_category_info)
					.cacheInMemory(true).cacheOnDisc(true).build();
			BaikeGuanchaInfo bgiOther = (BaikeGuanchaInfo) lim.item_obj;
			ViewHolderToutiaoOtherInfo holderGuanchaOtherInfo = (ViewHolderToutiaoOtherInfo) convertView
					.getTag();
			holderGuanchaOtherInfo.textToutiaoTitle.setText(bgiOther.guancha_title);
			if (bgiOther.guancha_comment_count == -1) {
				holderGuanchaOtherInfo.textToutiaoStat.setVisibility(View.GONE);
			} else {
				holderGuanchaOtherInfo.textToutiaoStat.setText("共吱了"
						+ bgiOther.guancha_comment_count + "声");
				holderGuanchaOtherInfo.textToutiaoStat.setVisibility(View.VISIBLE);
			}
			bgiOther.guancha_desc = bgiOther.guancha_desc.replace("{", "");
			bgiOther.guancha_desc = bgiOther.guancha_desc.replace("}", "");
			Utils.dealIndexGuanchaDesc(bgiOther.guancha_desc,
					holderGuanchaOtherInfo.textToutiaoDesc,
					holderGuanchaOtherInfo.textToutiaoDesc1,
					holderGuanchaOtherInfo.textToutiaoDesc2,
					holderGuanchaOtherInfo.textToutiaoDesc3,
					holderGuanchaOtherInfo.layoutToutiaoDescNew);
			if (!TextUtils.isEmpty(bgiOther.guancha_pic_url)) {
				imageLoader.displayImage(bgiOther.guancha_pic_url,
						holderGuanchaOtherInfo.imageToutiaoPic, options,
						animateFirstListener);
			} else {
				holderGuanchaOtherInfo.imageToutiaoPic.setImageResource(
						R.drawable.pic_category_info);
			}
			break;
		case 3:
			CommentInfo ci = (CommentInfo) lim.item_obj;
			ViewHolderCommentInfo holderCommentInfo = (ViewHolderCommentInfo) convertView
					.getTag();
			holderCommentInfo.textCommentUserNick.setText(ci.comment_user_nick
					+ "：");
			if (ci.comment_type == 1) { // 文本评论
				holderCommentInfo.textCommentContent.setVisibility(View.VISIBLE);
				holderCommentInfo.pbCommentSpeech.setVisibility(View.GONE);
				holderCommentInfo.textCommentContent.setText(ci.comment_content);
				// Turning focus off keeps the content view from taking focus from the list row, so
				// row clicks still reach onItemClick.
				holderCommentInfo.textCommentContent.setFocusable(false);
				holderCommentInfo.textCommentContent
						.setFocusableInTouchMode(false);
			} else if (ci.comment_type == 2) {
				// Voice rows hide the text view and set up the PlayButton; any comment_type other
				// than 1 or 2 leaves both views as the recycled row last set them.
				holderCommentInfo.pbCommentSpeech.setVisibility(View.VISIBLE);
				holderCommentInfo.pbCommentSpeech.setResource(
						R.drawable.chatfrom_voice_playing_small,
						R.anim.loading_audio_play_small, 9,
						R.drawable.playbuttonbg);
				holderCommentInfo.textCommentContent.setVisibility(View.GONE);
				L.d("当前播放index:", currentMediaPlayerPosition);
				L.d("index:", position);
				// Only the row matching the position reported through
				// setCurrentMediaPlayerPosition animates, so a recycled button does not carry
				// another row's animation.
				if (currentMediaPlayerPosition != position) {
					holderCommentInfo.pbCommentSpeech.closeAnim();
				} else {
					holderCommentInfo.pbCommentSpeech.showAnim();
				}
				// Position and comment identifiers are set on every bind because the same button
				// object is reused for different rows.
				holderCommentInfo.pbCommentSpeech.setPosition(position);
				holderCommentInfo.pbCommentSpeech.setParams(ci.comment_id,
						ci.appID, ci.productCode, "4", ci.comment_user_nick);
				holderCommentInfo.pbCommentSpeech.setDuration(
						ci.comment_voice_length, true);
				// 语音评论的内容为语音的url
				holderCommentInfo.pbCommentSpeech.setAudioFile(ci.comment_content);
				// A new AudioLoader is created and started for the voice URL on every bind of this
				// row.
				AudioLoader al = new AudioLoader(context, ci.comment_content);
				al.load();
				// Registering this adapter lets the button report itself and its position through
				// the CurrentMediaPlayerListener methods below.
				holderCommentInfo.pbCommentSpeech
						.setCurrentMediaPlayerListener(this);
			}
			break;
		}

		// The first bind of row 0 inside IndexViewPagerActivity dismisses its index progress
		// dialog if it is showing; later binds of row 0 skip this.
		if (activity instanceof IndexViewPagerActivity) {
			if (position == 0 && !isDismissProgress) {
				IndexViewPagerActivity ivpa = (IndexViewPagerActivity) activity;
				if (ivpa.hdpdIndex != null && ivpa.hdpdIndex.isShowing()) {
					ivpa.hdpdIndex.dismiss();
				}
				isDismissProgress = true;
			}
		}

		return convertView;
	}

	/**
	 * Returns the player cached by the last setCurrentMediaPlayer call, or null.
	 */
	public MediaPlayer getCurrentMediaPlayer() {
		return currentMediaPlayer;
	}

	/**
	 * Fades in each image the first time its URI loads; the URI list is static and synchronized,
	 * so it is shared by all adapters, and a later load of the same URI in any list shows without
	 * fading.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap skips both the fade and the record, so a later successful load of that
			// URI still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	static class ViewHolderToutiaoInfo {
		TextView textToutiaoTitle;
		TextView textToutiaoStat;
		TextView textToutiaoDesc;
		TextView textToutiaoDesc1;
		TextView textToutiaoDesc2;
		TextView textToutiaoDesc3;
		RelativeLayout layoutToutiaoDescNew;
		ImageView imageToutiaoPic;
	}

	/**
	 * Same fields as ViewHolderToutiaoInfo, but filled from the guancha layout's view ids for type
	 * 2 rows.
	 */
	static class ViewHolderToutiaoOtherInfo {
		TextView textToutiaoTitle;
		TextView textToutiaoStat;
		TextView textToutiaoDesc;
		TextView textToutiaoDesc1;
		TextView textToutiaoDesc2;
		TextView textToutiaoDesc3;
		RelativeLayout layoutToutiaoDescNew;
		ImageView imageToutiaoPic;
	}

	static class ViewHolderCommentInfo {
		TextView textCommentUserNick;
		PlayButton pbCommentSpeech; // 声音播放控件
		TextView textCommentContent;
		View line_split;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 跳转至详细页，使用首项的guancha id
		ListItemModel lim = getItem(0);
		// The clicked position and view are ignored; item 0 must hold a BaikeGuanchaInfo for the
		// cast, and a null first item or item_obj makes the click do nothing.
		if (lim != null && lim.item_obj != null) {
			BaikeGuanchaInfo bgi = (BaikeGuanchaInfo) lim.item_obj;
			if (bgi != null) {
				int guancha_id = bgi.guancha_id;
				Intent i = new Intent(context, GuanchaInfoActivity.class);
				i.putExtra("guancha_id", guancha_id);
				context.startActivity(i);
			}
		}
	}

	/**
	 * The listener is told about the button before it and its player are cached. A null button
	 * clears both.
	 */
	@Override
	public void setCurrentMediaPlayer(PlayButton mp) {
		if (myCurrentPlayButtonListener != null) {
			myCurrentPlayButtonListener.getCurrentPlayButton(mp);
			myCurrentPlayButtonListener.getCurrentAdapter(this);
		}
		currentPb = mp;
		if (mp != null)
			currentMediaPlayer = mp.getMediaPlayer();
		else
			currentMediaPlayer = null;
	}

	/**
	 * Calls resume on the cached button and clears the playing position so the next bind animates
	 * no row; it does nothing when no button has been reported, and currentPb itself is kept.
	 */
	public void stopCurrentPlayButton() {
		if (currentPb != null) {
			currentPb.resume();
			currentMediaPlayerPosition = -1;
		}
	}

	/**
	 * Both methods are called by setCurrentMediaPlayer, first with the button and then with this
	 * adapter.
	 */
	public interface onCurrentPlayButtonListener {
		public void getCurrentPlayButton(PlayButton pb);

		public void getCurrentAdapter(ToutiaoInfoListItemAdapter mda);
	}

	/**
	 * Only one listener is held; a later call replaces it, and null stops notification.
	 */
	public void setCurrentPlayButtonListener(
			onCurrentPlayButtonListener myCurrentPlayButtonListener) {
		this.myCurrentPlayButtonListener = myCurrentPlayButtonListener;
	}

	@Override
	public void setCurrentMediaPlayerPosition(int index) {
		// No refresh is requested, so rows already on screen change their animation only when they
		// are bound again.
		currentMediaPlayerPosition = index;
	}

	/**
	 * Share updates to a comment view have no effect in this adapter.
	 */
	@Override
	public void shareUpdateCurrentCommentView(CommentInfo ci) {
	}
}

/*
 * Shows a dialog of share targets and acts on the tapped button. The dialog always closes first.
 * The Sina, Tencent and Renren buttons start ShareActivity with the content, the user fields and a
 * platform code as intent extras. The two WeChat buttons instead build a message and send it
 * directly through the WeChat API, to a chat or to Moments. The message layout depends on
 * mediaType and from. Call setParams before a click so the user fields are filled, and let
 * onCreate run first so the WeChat handle and image prefetch exist.
 */
package com.vallavex.guancha.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.vallavex.guancha.activity.BaseActivity;
import com.vallavex.guancha.oauth.OAuthUtils;
import com.vallavex.guancha.oauth.ShareActivity;
import com.vallavex.guancha.oauth.ThirdPartyObject;
import com.vallavex.guancha.utils.CommonTool;
import com.vallavex.guancha.utils.FileTool;
import com.welnetro.guancha.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.File;

public class ShareChooseDialog extends AlertDialog implements
		View.OnClickListener {

	/**
	 * Used to start ShareActivity, to load resources and to create the WeChat API. The image
	 * loader is reached only when this is a BaseActivity.
	 */
	private Context context;
	/**
	 * In the WeChat branches, mediaType "SOUND" or "TEXT" and from "comment", "guancha" or "doc"
	 * pick the message built. Any other combination sends nothing.
	 */
	private String imgUrl, text, url, other, from, title, mediaType,
			mediaDataUrl;
	/**
	 * Stays null unless onCreate prefetched an image. The WeChat thumbnail code then falls back to
	 * the bundled icon.
	 */
	private ImageLoader imageLoader;
	private IWXAPI wxapi;

	private ThirdPartyObject tpo;

	public ShareChooseDialog(Context context, String imgUrl, String text,
			String url, String other, String from, String title,
			String mediaType, String mediaDataUrl) {
		super(context);
		this.context = context;
		this.imgUrl = imgUrl;
		this.text = text;
		this.url = url;
		this.other = other;
		this.from = from;
		this.title = title;
		this.mediaType = mediaType;
		this.mediaDataUrl = mediaDataUrl;
	}

	/**
	 * Filled only by setParams. They are forwarded as extras and are null if setParams was never
	 * called.
	 */
	private String uuid, appID, productcode, usertype, usernick;

	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate, so the Moments visibility check and every WeChat send depend on
		// onCreate having run.
		wxapi = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID", true);
		setContentView(R.layout.share_choose_layout);
		// Prefetches the image into memory and disc caches so the WeChat branches can reuse it as
		// a thumbnail. imageLoader stays null unless both conditions hold, and the WeChat branches
		// then use the bundled icon.
		if (!TextUtils.isEmpty(imgUrl) && context instanceof BaseActivity) {
			BaseActivity ba = (BaseActivity) context;
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.pic_category_info)
					.showImageForEmptyUri(R.drawable.pic_category_info)
					.showImageOnFail(R.drawable.pic_category_info)
					.cacheInMemory(true).cacheOnDisc(true).build();
			imageLoader = ba.getImageLoader();
			imageLoader.loadImage(imgUrl, options, null);
		}
		findViewById(R.id.button_share_sina).setOnClickListener(this);
		findViewById(R.id.button_share_tencent).setOnClickListener(this);
		findViewById(R.id.button_share_renren).setOnClickListener(this);
		findViewById(R.id.button_share_weixin).setOnClickListener(this);
		findViewById(R.id.button_share_weixin_pengyouquan).setOnClickListener(
				this);
		// lowest WeChat API level that supports sharing to Moments
		if (wxapi.getWXAppSupportAPI() < 553779201)
			findViewById(R.id.button_share_weixin_pengyouquan).setVisibility(
					View.INVISIBLE);
		else {
			// The other branch uses INVISIBLE, which keeps the Moments button's space in the
			// layout.
			findViewById(R.id.button_share_weixin_pengyouquan).setVisibility(
					View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Dismissing first means the dialog closes even when a WeChat branch ends up sending
		// nothing.
		this.dismiss();
		Intent i = new Intent(context, ShareActivity.class);
		i.putExtra("text", this.text);
		i.putExtra("url", this.url);
		i.putExtra("other", this.other);
		i.putExtra("from", this.from);
		i.putExtra("title", this.title);
		i.putExtra("uuid", uuid);
		i.putExtra("appID", appID);
		i.putExtra("productcode", productcode);
		i.putExtra("usertype", usertype);
		i.putExtra("usernick", usernick);
		// Carries the image URL as given, not a local file path.
		i.putExtra("pic_path", imgUrl);

		switch (v.getId()) {
		// The three OAuth cases send identical extras and differ only in the platform value.
		case R.id.button_share_sina:
			i.putExtra("platform", OAuthUtils.SINA_AGREEMENT);
			context.startActivity(i);
			break;
		case R.id.button_share_tencent:
			i.putExtra("platform", OAuthUtils.TENCENT_AGREEMENT);
			context.startActivity(i);
			break;
		case R.id.button_share_renren:
			i.putExtra("platform", OAuthUtils.RENREN_AGREEMENT);
			context.startActivity(i);
			break;
		case R.id.button_share_weixin:
			// Audio is shared only for a "comment" with a non-empty media URL; otherwise this
			// click sends nothing.
			if (TextUtils.equals("SOUND", mediaType)) {// 音频
				if (!TextUtils.isEmpty(mediaDataUrl)
						&& TextUtils.equals("comment", from)) {// 评论
					url = url.replace("/wiki/", "/gwiki/");
					url = url.replace("\n", "");
					url += "&bkfrom=outapp_weixin";
					WXMusicObject music = new WXMusicObject();
					// Swaps the extension to mp3, so "x/y.amr" becomes "x/y.mp3". With no dot,
					// lastIndexOf gives -1 and the result is just "mp3". The field itself is
					// rewritten, so a repeat send reuses the swapped value.
					mediaDataUrl = mediaDataUrl.substring(0,
							mediaDataUrl.lastIndexOf(".") + 1)
							+ "mp3";
					// musicUrl is the page to open and musicDataUrl is the audio stream.
					music.musicUrl = url;
					music.musicDataUrl = mediaDataUrl;

					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = music;
					msg.title = "对“" + title + "”的吱声";
					msg.description = text;
					// Audio messages always use the bundled icon as thumbnail, never the
					// prefetched image.
					msg.thumbData = CommonTool
							.bmpToByteArray(BitmapFactory.decodeResource(
									context.getResources(),
									R.drawable.icon_weixin_share_back), true);
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					// The "music" type string goes to CommonTool.buildTransaction to produce this
					// request's transaction tag.
					req.transaction = CommonTool
							.buildTransaction("music");
					req.message = msg;
					// WXSceneSession sends to a chat. The Moments button below uses
					// WXSceneTimeline instead.
					req.scene = SendMessageToWX.Req.WXSceneSession;
					wxapi.sendReq(req);
				}
			} else if (TextUtils.equals("TEXT", mediaType)) {
				WXWebpageObject webpage = new WXWebpageObject();
				// Decoded on every TEXT click as the fallback thumbnail, even when a cached image
				// replaces it.
				Bitmap thumb = BitmapFactory.decodeResource(
						context.getResources(),
						R.drawable.icon_weixin_share_back);

				if (TextUtils.equals("comment", from)) {// 评论
					url = url.replace("/wiki/", "/gwiki/");
					url = url.replace("\n", "");
					url += "&bkfrom=outapp_weixin";
					webpage.webpageUrl = url;
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = "对“" + title + "”的吱声";
					msg.description = text;

					msg.thumbData = CommonTool.bmpToByteArray(thumb, true);
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = CommonTool.buildTransaction("webpage");
					req.message = msg;
					req.scene = SendMessageToWX.Req.WXSceneSession;
					wxapi.sendReq(req);
				} else if (TextUtils.equals("guancha", from)) {
					url = url.replace("\n", "");
					url += "?bkfrom=outapp_weixin";
					webpage.webpageUrl = url;
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = "【知识库(wiki.example)告诉你!】" + title;
					msg.description = text;

					// Thumbnail lookup order: the memory cache, then the disc-cache file, then the
					// bundled icon. A miss at every step falls back to the icon.
					if (TextUtils.isEmpty(imgUrl) || imageLoader == null) {
						msg.thumbData = CommonTool
								.bmpToByteArray(thumb, true);
					} else {
						Bitmap b = imageLoader.getMemoryCache().get(
								imgUrl);
						if (b == null) {
							// The disc cache returns a File object even on a miss, so exists()
							// decides whether to read it.
							File fileCache = imageLoader.getDiscCache().get(
									imgUrl);
							if (fileCache.exists()) {
								b = FileTool.readImageFile2Bitmap(fileCache);
							}
						}
						if (b == null) {
							msg.thumbData = CommonTool.bmpToByteArray(thumb,
									true);
						} else {
							msg.thumbData = CommonTool.bmpToByteArray(b, true);
						}
					}

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = CommonTool.buildTransaction("webpage");
					req.message = msg;
					req.scene = SendMessageToWX.Req.WXSceneSession;
					wxapi.sendReq(req);
				} else if (TextUtils.equals("doc", from)) {
					// "doc" uses the same URL rewrite as "comment", but keeps the plain title and
					// looks up the prefetched thumbnail.
					url = url.replace("/wiki/", "/gwiki/");
					url = url.replace("\n", "");
					url += "&bkfrom=outapp_weixin";
					webpage.webpageUrl = url;
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = title;
					msg.description = text;

					if (TextUtils.isEmpty(imgUrl) || imageLoader == null) {
						msg.thumbData = CommonTool
								.bmpToByteArray(thumb, true);
					} else {
						Bitmap b = imageLoader.getMemoryCache().get(
								imgUrl);
						if (b == null) {
							File fileCache = imageLoader.getDiscCache().get(
									imgUrl);
							if (fileCache.exists()) {
								b = FileTool.readImageFile2Bitmap(fileCache);
							}
						}
						if (b == null) {
							msg.thumbData = CommonTool.bmpToByteArray(thumb,
									true);
						} else {
							msg.thumbData = CommonTool.bmpToByteArray(b, true);
						}
					}
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = CommonTool.buildTransaction("webpage");
					req.message = msg;
					req.scene = SendMessageToWX.Req.WXSceneSession;
					wxapi.sendReq(req);
				}
			}
			break;
		case R.id.button_share_weixin_pengyouquan:
			// Moments mirrors the chat branch, except that the scene is WXSceneTimeline and
			// comment text is laid out differently.
			if (TextUtils.equals("SOUND", mediaType)) {// 音频
				if (!TextUtils.isEmpty(mediaDataUrl)
						&& TextUtils.equals("comment", from)) {// 评论
					url = url.replace("/wiki/", "/gwiki/");
					url = url.replace("\n", "");
					url += "&bkfrom=outapp_weixin";
					WXMusicObject music = new WXMusicObject();
					mediaDataUrl = mediaDataUrl.substring(0,
							mediaDataUrl.lastIndexOf(".") + 1)
							+ "mp3";
					music.musicUrl = url;
					music.musicDataUrl = mediaDataUrl;

					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = music;
					msg.title = "对“" + title + "”的吱声";
					msg.description = text;
					msg.thumbData = CommonTool
							.bmpToByteArray(BitmapFactory.decodeResource(
									context.getResources(),
									R.drawable.icon_weixin_share_back), true);
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = CommonTool
							.buildTransaction("music");
					req.message = msg;
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
					wxapi.sendReq(req);
				}
			} else if (TextUtils.equals("TEXT", mediaType)) {
				WXWebpageObject webpage = new WXWebpageObject();
				Bitmap thumb = BitmapFactory.decodeResource(
						context.getResources(),
						R.drawable.icon_weixin_share_back);

				if (TextUtils.equals("comment", from)) {// 评论
					url = url.replace("/wiki/", "/gwiki/");
					url = url.replace("\n", "");
					url += "&bkfrom=outapp_weixin";
					webpage.webpageUrl = url;
					WXMediaMessage msg = new WXMediaMessage(webpage);
					// For a comment shared to Moments, the comment text becomes the title and no
					// description is set.
					msg.title = text;

					msg.thumbData = CommonTool.bmpToByteArray(thumb, true);
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = CommonTool.buildTransaction("webpage");
					req.message = msg;
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
					wxapi.sendReq(req);
				} else if (TextUtils.equals("guancha", from)) {
					url = url.replace("\n", "");
					url += "?bkfrom=outapp_weixin";
					webpage.webpageUrl = url;
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = "【知识库(wiki.example)告诉你!】" + title;
					msg.description = text;
					if (TextUtils.isEmpty(imgUrl) || imageLoader == null) {
						msg.thumbData = CommonTool
								.bmpToByteArray(thumb, true);
					} else {
						Bitmap b = imageLoader.getMemoryCache().get(
								imgUrl);
						if (b == null) {
							File fileCache = imageLoader.getDiscCache().get(
									imgUrl);
							if (fileCache.exists()) {
								b = FileTool.readImageFile2Bitmap(fileCache);
							}
						}
						if (b == null) {
							msg.thumbData = CommonTool.bmpToByteArray(thumb,
									true);
						} else {
							msg.thumbData = CommonTool.bmpToByteArray(b, true);
						}
					}
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = CommonTool.buildTransaction("webpage");
					req.message = msg;
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
					wxapi.sendReq(req);
				} else if (TextUtils.equals("doc", from)) {
					url = url.replace("/wiki/", "/gwiki/");
					url = url.replace("\n", "");
					url += "&bkfrom=outapp_weixin";
					webpage.webpageUrl = url;
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = title;
					msg.description = text;
					if (TextUtils.isEmpty(imgUrl) || imageLoader == null) {
						msg.thumbData = CommonTool
								.bmpToByteArray(thumb, true);
					} else {
						Bitmap b = imageLoader.getMemoryCache().get(
								imgUrl);
						if (b == null) {
							File fileCache = imageLoader.getDiscCache().get(
									imgUrl);
							if (fileCache.exists()) {
								b = FileTool.readImageFile2Bitmap(fileCache);
							}
						}
						if (b == null) {
							msg.thumbData = CommonTool.bmpToByteArray(thumb,
									true);
						} else {
							msg.thumbData = CommonTool.bmpToByteArray(b, true);
						}
					}
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = CommonTool.buildTransaction("webpage");
					req.message = msg;
					// Every WeChat send builds a fresh request; only the scene separates Moments
					// from chat.
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
					wxapi.sendReq(req);
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Stores user identity fields for the ShareActivity extras. It must be called before a click,
	 * because onClick reads the fields at that moment.
	 */
	public void setParams(String uuid, String appID, String productcode,
			String usertype, String usernick) {
		this.uuid = uuid;
		this.appID = appID;
		this.productcode = productcode;
		this.usertype = usertype;
		this.usernick = usernick;
	}
}

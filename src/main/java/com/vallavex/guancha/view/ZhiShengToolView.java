/*
 * Shows a bar of cai, ding and share buttons that slides in from above by stepping its top margin,
 * and sends a vote to the comment score service. show and dismiss each start a worker thread that
 * sends position messages every 20 ms to a Handler, which applies the margin and changes
 * visibility on the thread that built the view. A vote reads the ids set by setParams, sends them
 * with optype, and on success shows the returned score in a dialog and passes it to the
 * CurrentCommentViewUpdateListener. Share opens a ShareChooseDialog with the values from
 * setShareContentParas and setParams.
 */
package com.vallavex.guancha.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.vallavex.guancha.asynctask.AsyncTaskResultListener;
import com.vallavex.guancha.asynctask.HttpExecute;
import com.vallavex.guancha.model.CommentInfo;
import com.vallavex.guancha.tools.L;
import com.vallavex.guancha.tools.Utils;
import com.welnetro.guancha.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这个view应该是一个浮动显示的工具条
 * 是个自定义view
 * 通过逐步改变顶部边距实现滑入滑出
 */
@SuppressLint("HandlerLeak") public class ZhiShengToolView extends LinearLayout{
	private View barView;
	private ImageButton cai,ding,share;
	private Context context;
	private String uuid;
	private String appID;
	private String productcode;
	/**
	 * 0 for cai, 1 for ding; the button click sets it just before do_cai_ding, and it is read
	 * again when the response arrives.
	 */
	private int optype;
	private String usertype;
	private String usernick;
	private String from;
	private String docName;
	private String mediaType;
	private String mediaDataUrl;
	
	/**
	 * Written by the animation threads when a slide ends, so it becomes true only after the last
	 * show step and false after the last dismiss step.
	 */
	private boolean isShowwing;
	
	public void setCurrentZhiShengToolListener(
			CurrentZhiShengToolListener currentZhiShengToolListener) {
		this.myCurrentZhiShengToolListener = currentZhiShengToolListener;
	}
	/**
	 * Given the shown bar when show finishes and null when dismiss finishes; both animation
	 * threads call it without a null check, so it must be set before show or dismiss.
	 */
	private CurrentZhiShengToolListener myCurrentZhiShengToolListener;
	public static interface CurrentZhiShengToolListener{
		void setCurrentZhiShengTool(ZhiShengToolView zst);
	}
	/**
	 * A tenth of view_h, rounded down by integer division; with view_h 120 each step moves the bar
	 * 12 px.
	 */
	private int bar_scroll_step;
	private int view_h;
	/**
	 * Created with no Looper argument, so it runs on the looper of the thread that constructs the
	 * view, and the animation threads post here so that layout changes happen there. what 0
	 * carries the hidden height in arg1, and what 1 hides the whole view.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				int current_h=msg.arg1;
				LinearLayout.LayoutParams para=new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// A negative top margin pulls the bar up out of view: arg1 equal to view_h hides
				// it fully, and 0 shows it fully.
				para.topMargin=-current_h;
				barView.setLayoutParams(para);
				barView.postInvalidate();
				// A show slide sends view_h first, so visibility and the event are set at its
				// start; a dismiss slide can also hit view_h exactly at its end, and then this
				// sets VISIBLE just before message 1 sets GONE.
				if(current_h==view_h){
					setVisibility(View.VISIBLE);
					MobclickAgent.onEvent(context, "comment_tool");
				}
				break;
			case 1:
				setVisibility(View.GONE);
				break;
			}
		}
	};
	public ZhiShengToolView(Context context) {
		super(context);
		init(context);
	}
	public ZhiShengToolView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	private void init(Context c){
		context=c;
		// Inflated with no parent, so its own layout params are not applied; addView below
		// supplies them.
		barView=LayoutInflater.from(context).inflate(R.layout.zhishengtoolview_layout, null);
		cai=(ImageButton)barView.findViewById(R.id.b_zhishengtoolview_cai);
		share=(ImageButton)barView.findViewById(R.id.b_zhishengtoolview_share);
		ding=(ImageButton)barView.findViewById(R.id.b_zhishengtoolview_ding);
		cai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				optype=0;
				do_cai_ding();
			}
		});
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				do_share();
			}
		});
		ding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				optype=1;
				do_cai_ding();
			}
		});
		
		LinearLayout.LayoutParams para=new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(barView,para);
		
		// UNSPECIFIED specs let the bar take its natural height before any layout pass, and the
		// slide uses that height as its full travel.
		int x=MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int y=MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		this.measure(x, y);
		view_h=this.getMeasuredHeight();
		bar_scroll_step=view_h/10;
		L.d(context.getClass().getName(), view_h);
	}
	
	/**
	 * Replaces the default share text and url below; until it is called, do_share uses those
	 * defaults and null for the document and media fields.
	 */
	public void setShareContentParas(String docName,String shareText, String shareUrl,
			String mediaType, String url) {
		this.shareText=shareText;
		this.shareUrl=shareUrl;
		
		this.docName=docName;
		this.mediaType=mediaType;
		this.mediaDataUrl=url;
	}
	
	public void setParams(String uuid, String appID, String productcode,
			String usertype, String usernick,String from) {
		this.uuid=uuid;
		this.appID=appID;
		this.productcode=productcode;
		this.usertype=usertype;
		this.usernick=usernick;
		this.from=from;
	}
	public void show(){
		barGoToDown();
	}
	public void dismiss(){
		barGoToUp();
	}
	public boolean getShowState(){
		return isShowwing;
	}
	/**
	 * Counts the hidden height up from 0 by one step every 20 ms; once it reaches view_h, it marks
	 * the bar hidden, clears the listener's current tool and sends message 1 to set GONE.
	 */
	private void barGoToUp(){
		new Thread(){
			boolean flag=true;
			int current_height=0;
			@Override
			public void run() {
				while(flag){
					current_height+=bar_scroll_step;
					Message m=handler.obtainMessage(0, current_height, 0);
					handler.sendMessage(m);
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(current_height>=view_h){
						flag=false;
						isShowwing=false;
						myCurrentZhiShengToolListener.setCurrentZhiShengTool(null);
						handler.sendEmptyMessage(1);
					}
				}
			}
		}.start();
	}
	/**
	 * Slides the bar from hidden to shown. It sends the value before decrementing, and once the
	 * value is below zero it sends 0, so the bar ends fully shown, and stops.
	 */
	private void barGoToDown(){
		new Thread(){
			boolean flag=true;
			// Starts fully hidden: with view_h 120 and a step of 12 it sends 120, 108, and so on
			// down to 0, then -12 ends the loop.
			int current_height=view_h;
			@Override
			public void run() {
				while(flag){
					Message m=handler.obtainMessage(0, current_height, 0);
					handler.sendMessage(m);
					current_height-=bar_scroll_step;
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(current_height<0){
						handler.sendMessage(handler.obtainMessage(0, 0, 0));
						flag=false;
						isShowwing=true;
						myCurrentZhiShengToolListener.setCurrentZhiShengTool(ZhiShengToolView.this);
					}
				}
			}
		}.start();
	}
	/**
	 * A new dialog is built on each click, so it uses the share values as they are at that click.
	 */
	private void do_share() {
		shareDialog=new ShareChooseDialog(context,null,shareText,shareUrl,shareOther, from, docName, mediaType, mediaDataUrl);
		shareDialog.setParams(uuid,appID,productcode,usertype,usernick);
		shareDialog.show();
	}
	private void do_cai_ding() {
		// A GET to the score endpoint; the first listener supplies the query parameters and the
		// result listener handles the reply.
		new HttpExecute(HttpExecute.GET,"http://api.service.example/comment/commentScore.do",null,null).
		execute(context, new HttpExecute.ExecuteListener() {
			@Override
			public List<NameValuePair> setNVPParameter() {
				List<NameValuePair> nvps=new ArrayList<NameValuePair>();
				Log.d("appID","appID="+appID);
				nvps.add(new BasicNameValuePair("appID", appID));
				nvps.add(new BasicNameValuePair("optype", String.valueOf(optype)));
				nvps.add(new BasicNameValuePair("productcode", productcode));
				nvps.add(new BasicNameValuePair("userid", Utils.getUUID(context)));
				nvps.add(new BasicNameValuePair("usertype", usertype));
				nvps.add(new BasicNameValuePair("uuid", uuid));
				// The sign is computed over the parameters added so far, so usernick, added after
				// it, is outside the signed set; keep this order when adding fields.
				nvps.add(new BasicNameValuePair("sign", 
						Utils.getSign("http://api.service.example/comment/commentScore.do", nvps)));
				nvps.add(new BasicNameValuePair("usernick", usernick));
				return nvps;
			}
		}, null, new AsyncTaskResultListener<String>() {
			@Override
			public void onAsyncTaskSuccess(String result) {
				L.d(context.getClass().getName(), result);
				try {
					JSONObject joj=new JSONObject(result);
					// status 1 is success with a value object, -1 means this user already voted,
					// and any other status shows the server's msg.
					int status=joj.getInt("status");
					if(status==1){
						joj=joj.getJSONObject("value");
						int score_ding=0,score_cai=0;String show=null;
						// The server returns one score, comment_behavior_score, which fills the
						// count for the vote just made while the other count stays 0. For example,
						// a ding that returns 5 shows 声援+5 and reports good 5, bad 0.
						if(optype==1){
							score_ding=joj.getInt("comment_behavior_score");
							show="声援+"+score_ding;
							MobclickAgent.onEvent(context, "comment_good");
						}else if(optype==0){
							score_cai=joj.getInt("comment_behavior_score");
							show="声讨+"+score_cai;
							MobclickAgent.onEvent(context, "comment_bad");
						}
						new HDShowFenBeiDialog(context,show).showDialog();
						
						CommentInfo ci=new CommentInfo();
						ci.comment_vote_good_count=score_ding;
						ci.comment_vote_bad_count=score_cai;
						if(myCurrentCommentViewUpdateListener!=null)
							myCurrentCommentViewUpdateListener.updateCurrentCommentView(ci);
					}else if(status==-1){
						Toast.makeText(context, "您已经执行过该操作", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(context, joj.getString("msg"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					// A malformed reply or a missing field ends here, and the user sees the
					// generic failure toast.
					e.printStackTrace();
					Toast.makeText(context, "操作失败，请重新操作", Toast.LENGTH_LONG).show();
				}
			}
			@Override
			public void onAsyncTaskFailure(Exception e) {
				L.e(ZhiShengToolView.class.getName(), e);
				// showCommonError returns whether it already told the user; the generic toast
				// appears only when it did not.
				boolean flag = Utils.showCommonError(context, e);
				if(!flag)
					Toast.makeText(context, "操作失败，请重新操作", Toast.LENGTH_LONG).show();
			}
		});
	}
	/**
	 * Optional: a vote result is passed on only when this listener is set.
	 */
	private CurrentCommentViewUpdateListener myCurrentCommentViewUpdateListener;
	public void setCurrentCommentViewUpdateListener(
			CurrentCommentViewUpdateListener currentCommentViewUpdateListener) {
		this.myCurrentCommentViewUpdateListener = currentCommentViewUpdateListener;
	}
	/**
	 * 更新当前点击的评论
	 *
	 */
	public static interface CurrentCommentViewUpdateListener {
		void updateCurrentCommentView(CommentInfo ci);
	}
	
	/**
	 * 分享数据
	 */
	private ShareChooseDialog shareDialog;
	/**
	 * Defaults used by do_share until setShareContentParas replaces them.
	 */
	private String shareText="没有添加分享内容";
	private String shareUrl="\nhttp://www.portal.example";
	private String shareOther="";
}

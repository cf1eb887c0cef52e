/*
 * Shows a popup with ding, cai and share for one comment row, placed above or below the touched
 * point inside a list. show measures the root view, picks a side and a background, centers the
 * popup horizontally and may run the track animation. Each button first dismisses the popup, then
 * votes or shares. A vote goes to the comment score service with the ids from setParams, and a
 * success is shown in a dialog and passed with the row position to the
 * CurrentCommentViewUpdateListener.
 */
package com.vallavex.guancha.view.pop;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.vallavex.guancha.asynctask.AsyncTaskResultListener;
import com.vallavex.guancha.asynctask.HttpExecute;
import com.vallavex.guancha.model.CommentInfo;
import com.vallavex.guancha.tools.L;
import com.vallavex.guancha.tools.Utils;
import com.vallavex.guancha.view.HDShowFenBeiDialog;
import com.vallavex.guancha.view.ShareChooseDialog;
import com.welnetro.guancha.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickAction extends PopupWindows implements PopupWindow.OnDismissListener {

	public static final int ANIM_GROW_FROM_LEFT = 1;
	public static final int ANIM_GROW_FROM_RIGHT = 2;
	public static final int ANIM_GROW_FROM_CENTER = 3;
	public static final int ANIM_AUTO = 4;
	private LayoutInflater inflater;
	/**
	 * The list row this popup acts on; it is sent back with vote results so the caller can update
	 * that row.
	 */
	private int position;
	private Context context;

	private LinearLayout mTrack;

	private Animation mTrackAnim;

	private OnDismissListener mDismissListener;
	/**
	 * Reset on every show; onDismiss forwards to the caller's listener only while this is false.
	 */
	private boolean mDidAction;
	private boolean mAnimateTrack;
	/**
	 * getActionItem reads from this list by index.
	 */
	private List<ActionItem> mActionItemList = new ArrayList<ActionItem>();
	
	private String uuid;
	private String appID;
	private String productcode;
	private int optype;
	private String usertype;
	private String usernick;
	private String from;
	private String docName;
	private String mediaType;
	private String mediaDataUrl;
	
	/**
	 * 分享数据
	 */
	private ShareChooseDialog shareDialog;
	private String shareText="没有添加分享内容";
	private String shareUrl="\nhttp://www.portal.example";
	private String shareOther="";

	/**
	 * Constructor
	 * 
	 * @param context
	 *            Context
	 */
	public QuickAction(Context context) {
		super(context);
		this.context=context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTrackAnim = AnimationUtils.loadAnimation(context, R.anim.rail);
		// Overshoot curve 1.2 - (1.55t - 1.1)^2: t=0 gives about -0.01, the peak of 1.2 comes near
		// t=0.71, and t=1 gives about 0.998, so the track overshoots and settles near full.
		mTrackAnim.setInterpolator(new Interpolator() {
			public float getInterpolation(float t) {
				final float inner = (1.55F * t) - 1.1F;
				return 1.2F - (inner * inner);
			}
		});
		// Inflates the layout and wires the buttons, so mTrack and mRootView are usable only after
		// this call.
		setRootViewId(R.layout.quickaction);
		mAnimateTrack = true;
		// The argument is a PopupWindow.OnDismissListener, so this call resolves to the inherited
		// overload for that type, not to setOnDismissListener(QuickAction.OnDismissListener)
		// below.
		setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});// 设置 解散监听器
	}

	/**
	 * Get action item at an index
	 * 
	 * @param index
	 *            Index of item (position from callback)
	 * 
	 * @return Action Item at the position
	 */
	public ActionItem getActionItem(int index) {
		// ArrayList.get throws IndexOutOfBoundsException for an index outside the list.
		return mActionItemList.get(index);
	}

	/**
	 * Set root view.
	 * 
	 * @param id
	 *            Layout resource id
	 */
	public void setRootViewId(int id) {
		// Inflated with no parent; each call replaces the root and wires the buttons again.
		mRootView = inflater.inflate(id, null);
		mTrack = (LinearLayout) mRootView.findViewById(R.id.tracks);
		mRootView.findViewById(R.id.ib_ding).
			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup closes before the request starts, and optype is set before
					// do_cai_ding copies it.
					dismiss();
					optype=1;
					do_cai_ding();
				}
			});
		mRootView.findViewById(R.id.ib_cai).
			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					optype=0;
					do_cai_ding();
				}
			});
		mRootView.findViewById(R.id.ib_share).
			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					do_share();
				}
			});
		// 插入真实的布局
		setContentView(mRootView);
	}

	/**
	 * Controls whether show starts mTrackAnim; the constructor sets it to true.
	 */
	public void mAnimateTrack(boolean animateTrack) {
		mAnimateTrack = animateTrack;
	}

	/**
	 * 显示 
	 * @param v          依附布局
	 * @param listview_location listview在屏幕上的纵坐标
	 * @param down_y           点击点相对于v上边界的纵坐标
	 */
	public void show(View v,int listview_location,float down_y) {
		// 准备
		preShow();
		mDidAction = false;
				
		int[] location = new int[2];

		// location[1] is the screen y of the top edge of v; adding down_y turns the touch point
		// from view-relative into screen coordinates.
		v.getLocationOnScreen(location);
		int v_top=location[1];
		
		L.d("down_y", ""+down_y);
		L.d("v_top", v_top);
		float new_down_y=down_y+v_top;//点击点在屏幕中的绝对位置
		
		mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		int popWidth = mRootView.getMeasuredWidth();
		int popHeight = mRootView.getMeasuredHeight();
		
		int width = mWindowManager.getDefaultDisplay().getWidth();
		L.d("popWidth", popWidth);
		L.d("width", mRootView.getWidth());
		// Half the free width is used as the left offset, which centers the popup: a width of 720
		// and a popWidth of 400 give xPos 320 and x 160, leaving 160 px on each side.
		int xPos = width - popWidth;
		int yPos = (int) (new_down_y -popHeight);//显示在点击点的上方
		boolean is_up_show=true;
		L.d("xPos", xPos);
		
		// If placing the popup above the touch would start it above the list's top, it goes below
		// the touch instead. Example: v_top 300, down_y 50 and popHeight 120 give yPos 230; with
		// listview_location 250 it moves to 350 and uses the pop_re background.
		if(yPos<listview_location){
			yPos=(int) (new_down_y);//显示在点击点的下方
			is_up_show=false;
		}
		
		// 显示
		if(is_up_show){
			mTrack.setBackgroundResource(R.drawable.pop);
			mWindow.showAtLocation(v, Gravity.NO_GRAVITY, (int)(xPos*0.5f), yPos);
		}else{
			mTrack.setBackgroundResource(R.drawable.pop_re);
			mWindow.showAtLocation(v, Gravity.NO_GRAVITY, (int)(xPos*0.5f), yPos);
		}

		if (mAnimateTrack) {
			mTrack.startAnimation(mTrackAnim);//添加动画效果
		}
	}

	/**
	 * Set listener on window dismissed.
	 * 
	 * @param listener
	 */
	public void setOnDismissListener(QuickAction.OnDismissListener listener) {
		// Registers this object as the window's dismiss callback, so onDismiss below can filter
		// and forward the event.
		setOnDismissListener(this);

		mDismissListener = listener;
	}

	@Override
	public void onDismiss() {
		if (!mDidAction && mDismissListener != null) {
			mDismissListener.onDismiss();
		}
	}

	/**
	 * Listener for window dismiss
	 */
	public interface OnDismissListener {
		public abstract void onDismiss();
	}
	
	public void setShareContentParas(String docName,String shareText, String shareUrl,
			String mediaType, String url) {
		this.shareText=shareText;
		this.shareUrl=shareUrl;
		
		this.docName=docName;
		this.mediaType=mediaType;
		this.mediaDataUrl=url;
	}
	
	/**
	 * Must be called before a vote, since the request and the reported position read these fields.
	 */
	public void setParams(int position,
							String uuid, String appID, String productcode,
			String usertype, String usernick,String from) {
		this.position=position;
		
		this.uuid=uuid;
		this.appID=appID;
		this.productcode=productcode;
		this.usertype=usertype;
		this.usernick=usernick;
		this.from=from;
	}
	private void do_share() {
		shareDialog=new ShareChooseDialog(context,null,shareText,shareUrl,shareOther, from, docName, mediaType, mediaDataUrl);
		shareDialog.setParams(uuid,appID,productcode,usertype,usernick);
		shareDialog.show();
	}
	private void do_cai_ding() {
		// optype is set by the click just before this call. Both callbacks read it later, so they
		// get copies of it and of the row's position, which a newer click does not change.
		final int optype = this.optype, position = this.position;
		L.d(context.getClass().getName(), "踩");
		new HttpExecute(HttpExecute.GET,"http://api.service.example/comment/commentScore.do",null,null).
		execute(context, new HttpExecute.ExecuteListener() {
			@Override
			public List<NameValuePair> setNVPParameter() {
				List<NameValuePair> nvps=new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("appID", appID));
				nvps.add(new BasicNameValuePair("optype", String.valueOf(optype)));
				nvps.add(new BasicNameValuePair("productcode", productcode));
				nvps.add(new BasicNameValuePair("userid", Utils.getUUID(context)));
				nvps.add(new BasicNameValuePair("usertype", usertype));
				nvps.add(new BasicNameValuePair("uuid", uuid));
				// The sign covers only the parameters added before it; usernick is appended
				// afterwards and is outside the signed set.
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
					int status=joj.getInt("status");
					// status 1 carries a value object with the score, -1 means the vote was
					// already cast, and any other status shows the server's msg.
					if(status==1){
						joj=joj.getJSONObject("value");
						int score_ding=0,score_cai=0;String show=null;
						// Only the count for this vote type is filled from comment_behavior_score
						// and the other stays 0; for example, a cai that returns 3 shows 声讨+3 and
						// reports good 0, bad 3.
						if(optype==1){
							score_ding=joj.getInt("comment_behavior_score");
							show="声援+"+score_ding;
						}else if(optype==0){
							score_cai=joj.getInt("comment_behavior_score");
							show="声讨+"+score_cai;
						}
						new HDShowFenBeiDialog(context,show).showDialog();
						
						CommentInfo ci=new CommentInfo();
						ci.comment_vote_good_count=score_ding;
						ci.comment_vote_bad_count=score_cai;
						if(myCurrentCommentViewUpdateListener!=null)
							myCurrentCommentViewUpdateListener.updateCurrentCommentView(ci, position);
					}else if(status==-1){
						Toast.makeText(context, "您已经执行过该操作", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(context, joj.getString("msg"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					// Malformed or incomplete JSON shows the generic failure toast.
					Toast.makeText(context, "操作失败，请重新操作", Toast.LENGTH_LONG).show();
				}
			}
			@Override
			public void onAsyncTaskFailure(Exception e) {
				// The generic toast appears only when showCommonError reports that it did not
				// handle the error.
				boolean flag = Utils.showCommonError(context, e);
				if(!flag)
					Toast.makeText(context, "操作失败，请重新操作", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	private CurrentCommentViewUpdateListener myCurrentCommentViewUpdateListener;
	/**
	 * 更新当前点击的评论
	 * 只更新评论的顶和踩的显示数字
	 *
	 */
	public static interface CurrentCommentViewUpdateListener {
		/**
		 * ci holds the new count for the vote made and 0 for the other; position is the row passed
		 * to setParams before that vote started.
		 */
		void updateCurrentCommentView(CommentInfo ci,int position);
	}
	public void setCurrentCommentViewUpdateListener(
			CurrentCommentViewUpdateListener currentCommentViewUpdateListener) {
		this.myCurrentCommentViewUpdateListener = currentCommentViewUpdateListener;
	}
}

/*
 * Mutable record for one comment: identifiers, document title, author identity and avatar, three
 * vote tallies, type, text or voice length, location, and a flag marking the hot-comment section.
 */
package com.vallavex.guancha.model;

public class CommentInfo {
	
	public String comment_id=null;
	public String appID=null;
	public String productCode=null;
	public String comment_doc_title=null;
	
	/**
	 * Comment time is kept as text rather than as a numeric timestamp.
	 */
	public String comment_time=null;
	public String comment_user_iden=null;
	public String comment_user_nick=null;
	/**
	 * 用户头像地址*/
	public String comment_user_pic_url=null;
	
	/**
	 * 赞的次数*/
	public int comment_vote_count=0;
	/**
	 * 顶的次数*/
	public int comment_vote_good_count=0;
	/**
	 * 踩的次数*/
	public int comment_vote_bad_count=0;
	
	/**
	 * 评论类型
	 */
	public int comment_type=-1;
	public String comment_content=null;
	/**
	 * 语音评论时长
	 * */
	public int comment_voice_length=0;
	public String comment_location_info=null;
	
	/**
	 * 用户头像ID*/
	public String comment_user_icon=null;
	
	//是否为“热点评论”区域的评论
	public boolean commentIsHot=false;
}

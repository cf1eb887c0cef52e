/*
 * All fields have package access, so only classes in this package can read or set them.
 */
package com.vallavex.guancha.model;

/**
 * “每日头条”列表元素结构 <br/>
 * 数据包含观察文章的标题、图片、描述、评论数、评论用户信息
 * */
public class MeiRiTouTiaoItem{
	
	int toutiao_id=0;//每日头条id
	String toutiao_title=null;
	String toutiao_desc=null;
	String toutiao_pic_url=null;
	int toutiao_comment_count=0;
	
	CommentInfo[] toutiao_comments;//评论
}

package com.vallavex.guancha.model;

/**
 * 百科观察的数据结构 <br/>
 * 每一条观察中包含标题、简短描写，除此外关联一篇多媒体数据文章 
 */
public class BaikeGuanchaInfo {
	/**
	 * Unset fields stay 0, null or false; the doc id is a long, unlike the int observation id.
	 */
	public int guancha_id=0;//观察id
	public long guancha_doc_id=0L;//对应多媒体数据的id
	public String guancha_pic_url=null;//观察图片链接地址
	public String guancha_desc=null;//观察摘要
	public String guancha_title=null;//观察标题
	public int guancha_comment_count=0;//观察的评论个数
	public long guancha_create_time = 0L;//观察创建时间
	public String guancha_doc_title = null;//观察关联多媒体数据标题
	public boolean is_toutiao=false;//是否为观察头条
}

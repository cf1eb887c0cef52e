/*
 * Mutable record of a document's title, picture URL, summary, comment count and numeric id.
 */
package com.vallavex.guancha.model;

/**
 * 评论系统文档详细信息
 */
public class DocInfo {
	
	public String doc_title=null;
	public String doc_pic_url=null;
	public String doc_desc=null;
	public int doc_comment_count=0;
	public long doc_id=0L;
}

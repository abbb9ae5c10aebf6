/*
 * Holds one footprint record as plain fields with getter and setter pairs, so it can be filled by
 * JSON mapping or stored through the xUtils database layer. Each getter and setter only reads or
 * writes its matching field with no checks, so any value, null included, passes through unchanged.
 * Counts such as the visitor number are kept as strings, so callers must parse them.
 */
package com.brivivel.fenhong.microshop.Model;

import com.lidroid.xutils.db.annotation.Id;

/**
 * 足迹的Bean类
 */
public class TraceModel {
	/**
	 * The add time is the only numeric field and is a primitive long, so a record that never had
	 * it set reads as 0 rather than null.
	 */
	private long trace_addtime;
	/**
	 * Marks trace_id as the record's key in the xUtils database, so rows are told apart by this
	 * string.
	 */
	@Id
	private String trace_id;
	// 会员名
	private String trace_membername;
	// 标题
	private String trace_title;
	// 内容
	private String trace_content;
	// 图片
	private String trace_imgurl;
	// 来源
	private String trace_from;
	// 分享链接
	private String trace_shareurl;
	private String trace_name;
	// 分享类型
	private String trace_sharetype;
	// 访客人数
	private String vistor_num;

	public long getTrace_addtime() {
		return trace_addtime;
	}

	public void setTrace_addtime(long trace_addtime) {
		this.trace_addtime = trace_addtime;
	}

	public String getTrace_id() {
		return trace_id;
	}

	public void setTrace_id(String trace_id) {
		this.trace_id = trace_id;
	}

	public String getTrace_membername() {
		return trace_membername;
	}

	public void setTrace_membername(String trace_membername) {
		this.trace_membername = trace_membername;
	}

	public String getTrace_title() {
		return trace_title;
	}

	public void setTrace_title(String trace_title) {
		this.trace_title = trace_title;
	}

	public String getTrace_content() {
		return trace_content;
	}

	public void setTrace_content(String trace_content) {
		this.trace_content = trace_content;
	}

	public String getTrace_imgurl() {
		return trace_imgurl;
	}

	public void setTrace_imgurl(String trace_imgurl) {
		this.trace_imgurl = trace_imgurl;
	}

	public String getTrace_from() {
		return trace_from;
	}

	public void setTrace_from(String trace_from) {
		this.trace_from = trace_from;
	}

	public String getTrace_shareurl() {
		return trace_shareurl;
	}

	public void setTrace_shareurl(String trace_shareurl) {
		this.trace_shareurl = trace_shareurl;
	}

	public String getTrace_name() {
		return trace_name;
	}

	public void setTrace_name(String trace_name) {
		this.trace_name = trace_name;
	}

	public String getTrace_sharetype() {
		return trace_sharetype;
	}

	public void setTrace_sharetype(String trace_sharetype) {
		this.trace_sharetype = trace_sharetype;
	}

	public String getVistor_num() {
		return vistor_num;
	}

	public void setVistor_num(String vistor_num) {
		this.vistor_num = vistor_num;
	}

}

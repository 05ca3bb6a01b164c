/*
 * Builds the student's answer message for a choice question and turns it into a JSON string with
 * the keys sel_opt, idx, pageid, url and MsgType.
 */
package com.obbelix.courseplay.entity;

import org.json.JSONException;
import org.json.JSONObject;

//选择题发送
//字段名称	类型	含义
//MsgType	Int			固定为107
//SelOpt,	Int			选中的选项
//Idx,		Int			当前题目第几题
//Pageid	Int			当前document中的pageid
//Url		String
public class OptionMsg {
	private int sel_opt;
	private int idx;
	private int pageid;
	/**
	 * The type stays the select-answer code 107, because its setter is private.
	 */
	private int MsgType = RtcMsg.MSG_V2_SELECT_ANSWER;
	private String url;

	private void setMsgType(int msgType) {
		MsgType = msgType;
	}

	public int getIdx() {
		return idx;
	}

	public int getMsgType() {
		return MsgType;
	}

	public int getPageid() {
		return pageid;
	}

	public int getSel_opt() {
		return sel_opt;
	}

	public String getUrl() {
		return url;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}

	public void setPageid(int pageid) {
		this.pageid = pageid;
	}

	public void setSel_opt(int sel_opt) {
		this.sel_opt = sel_opt;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Returns an empty string if building the object throws JSONException; with org.json a null
	 * url makes put drop the url key instead of writing null.
	 */
	public String toJsonStr() {
		String content = "";
		JSONObject optJson = new JSONObject();
		try {
			optJson.put("sel_opt", sel_opt);
			optJson.put("idx", idx);
			optJson.put("pageid", pageid);
			optJson.put("url", url);
			optJson.put("MsgType", MsgType);
			content = optJson.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return content;
	}

}

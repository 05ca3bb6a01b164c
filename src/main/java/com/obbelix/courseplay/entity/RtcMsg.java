/*
 * Defines the numeric message-type codes used during a live class, and a message body that is read
 * and written through getters and setters. Its field names use the same style as the keys
 * OptionMsg writes, such as sel_opt, idx and pageid. Which fields carry data depends on MsgType,
 * and result holds the outcomes of individual questions as ResultBean items.
 */
package com.obbelix.courseplay.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class RtcMsg {
	/**
	 * Codes from 100 upward are the base message types; OptionMsg uses 107 as its fixed type.
	 */
	public static final int MSG_STUDENT_UPLOAD_IMAGE = 100; // 学生上传图片
	public static final int MSG_V2_ARROW = 101; // 老师画笔位置
	public static final int MSG_V2_SHOW_PPT = 102; // 老师切换显示模式
	public static final int MSG_V2_NEW_BLANK = 103; // 老师打开新白纸
	public static final int MSG_V2_COPY_CUR_PAGE = 104; // 老师复制当前页
	public static final int MSG_V2_TEST_STATE = 105; // 测验题状态
	public static final int MSG_V2_TEST_QUESTION = 106; // 老师向学生发送选择题
	public static final int MSG_V2_SELECT_ANSWER = 107; // 学生向老师发送所选择的答案
	public static final int MSG_V2_CLASS_END = 108; // 下课消息
	public static final int MSG_V2_TIME_TICK = 109; // 时间同步消息
	public static final int MSG_v2_ADD_QA_PAGE = 110; // 老师增加答题页
	public static final int MSG_v2_PRIVATE_ANSWER_INFO = 112; // 对某个学生的私聊答案情况
	/**
	 * 800, 801 and 802 carry the same meanings as 103, 104 and 110 in a separate range, and 803
	 * and 804 pair a student's request for initial data with the teacher's signal that sending it
	 * has ended.
	 */
	public static final int MSG_V2_NEW_BLANK_EX = 800; // 老师打开新白纸
	public static final int MSG_V2_COPY_CUR_PAGE_EX = 801; // 老师复制当前页
	public static final int MSG_v2_ADD_QA_PAGE_EX = 802; // 老师增加答题页
	public static final int MSG_v2_ST_REQUEST_INITDATA = 803;//学生要求数据初始化
	public static final int MSG_V2_TC_RESPONSE_INITDATA_END = 804;//老师响应数据初始化结束

	private int idx;
	/**
	 * MsgType decides which of the other fields matter; its default of 0 matches none of the codes
	 * above.
	 */
	private int MsgType;
	private int opt_pure;
	private int opt_student;
	private int page_count;
	private int pageid;
	/**
	 * Null until set; getResult returns this same list, not a copy.
	 */
	private List<ResultBean> result;
	private int rot;
	private int sel_opt;
	private boolean state;
	private int time;
	private String url;

	public int getIdx() {
		return idx;
	}

	public int getMsgType() {
		return MsgType;
	}

	public int getOpt_pure() {
		return opt_pure;
	}

	public int getOpt_student() {
		return opt_student;
	}

	public int getPage_count() {
		return page_count;
	}

	public int getPageid() {
		return pageid;
	}

	public List<ResultBean> getResult() {
		return result;
	}

	public int getRot() {
		return rot;
	}

	public int getSel_opt() {
		return sel_opt;
	}

	public int getTime() {
		return time;
	}

	public String getUrl() {
		return url;
	}

	public boolean isState() {
		return state;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}

	public void setMsgType(int msgType) {
		MsgType = msgType;
	}

	public void setOpt_pure(int opt_pure) {
		this.opt_pure = opt_pure;
	}

	public void setOpt_student(int opt_student) {
		this.opt_student = opt_student;
	}

	public void setPage_count(int page_count) {
		this.page_count = page_count;
	}

	public void setPageid(int pageid) {
		this.pageid = pageid;
	}

	public void setResult(List<ResultBean> result) {
		this.result = result;
	}

	public void setRot(int rot) {
		this.rot = rot;
	}

	public void setSel_opt(int sel_opt) {
		this.sel_opt = sel_opt;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Outcome of a single question inside result; right is stored as received, not worked out from
	 * pure_answer and st_answer.
	 */
	public static class ResultBean {
		/**
		 * Through this annotation fastjson reads and writes the JSON key idx into idxX, so the
		 * field and its accessors can carry a different name.
		 */
		@JSONField(name = "idx")
		private int idxX;
		private int opt_student;
		private int pure_answer;
		private boolean right;
		private int st_answer;

		public int getIdxX() {
			return idxX;
		}

		public int getOpt_student() {
			return opt_student;
		}

		public int getPure_answer() {
			return pure_answer;
		}

		public int getSt_answer() {
			return st_answer;
		}

		public boolean isRight() {
			return right;
		}

		public void setIdxX(int idxX) {
			this.idxX = idxX;
		}

		public void setOpt_student(int opt_student) {
			this.opt_student = opt_student;
		}

		public void setPure_answer(int pure_answer) {
			this.pure_answer = pure_answer;
		}

		public void setRight(boolean right) {
			this.right = right;
		}

		public void setSt_answer(int st_answer) {
			this.st_answer = st_answer;
		}
	}
}

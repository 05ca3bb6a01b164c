package com.obbelix.courseplay.entity;

/**
 * Answer state for one question: page id, question index, page count and chosen option.
 */
public class CourseSelectAnswer {
	
	private int pageid;
	private int idx;
	private int pageCount;
	private int selOpt;

	public int getIdx() {
		return idx;
	}

	public void setSelOpt(int selOpt) {
		this.selOpt = selOpt;
	}

	public int getPageid() {
		return pageid;
	}
	public void setIdx(int idx) {
		this.idx = idx;
	}

	public int getPageCount() {
		return pageCount;
	}
	public void setPageid(int pageid) {
		this.pageid = pageid;
	}
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

}

package com.obbelix.courseplay.entity;

/**
 * Answer state for one question: page id, question index, page count, chosen option, and the
 * right and the student's option of a saved answer.
 */
public class CourseSelectAnswer {
	
	private int pageid;
	private int idx;
	private int pageCount;
	private int selOpt;
	private int pureAnswer;
	private int studentAnswer;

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

	public int getPureAnswer() {
		return pureAnswer;
	}
	public void setPureAnswer(int pureAnswer) {
		this.pureAnswer = pureAnswer;
	}

	public int getStudentAnswer() {
		return studentAnswer;
	}
	public void setStudentAnswer(int studentAnswer) {
		this.studentAnswer = studentAnswer;
	}

}

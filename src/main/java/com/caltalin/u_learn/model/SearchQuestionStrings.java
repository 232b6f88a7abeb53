/*
 * Pairs a question number with its question text, both kept as strings and set either in the
 * constructor or later through setNo and setQues.
 */
package com.caltalin.u_learn.model;

public class SearchQuestionStrings {

	private String qNo;
	private String qText;

	public SearchQuestionStrings() {

	}

	public SearchQuestionStrings(String qNo, String qText) {
		this.qNo = qNo;
		this.qText = qText;
	}

	public void setNo(String qNo) {
		this.qNo = qNo;
	}

	public String getNo() {
		return qNo;
	}

	public void setQues(String qText) {
		this.qText = qText;
	}

	public String getQues() {
		return qText;
	}
}

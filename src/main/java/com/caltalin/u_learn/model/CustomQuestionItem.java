/*
 * Holds one multiple-choice question with four options, its answer, a difficulty, an
 * image-presence value, an explanation, a course year and optional question and explanation images
 * as byte arrays. It is built either empty and filled by the setters, or from an Intent written by
 * packageIntent, and as Serializable it can also travel as one value. The question number never
 * passes through the Intent: packageIntent does not write it and the Intent constructor does not
 * read it, so it stays 0 until setQuestionNo is called.
 */
package com.caltalin.u_learn.model;

import android.content.Intent;

import java.io.Serializable;

public class CustomQuestionItem implements Serializable {

	/**
	 * Kept explicit so deserialization checks this value rather than one computed from the class
	 * shape; changing it breaks reading objects serialized earlier.
	 */
	private static final long serialVersionUID = 7107164652040529508L;
	public static final String QUESTION_NUMBER = "id";
	public static final String QUESTION = "question";
	public static final String A_OPTION = "aOption";
	public static final String B_OPTION = "bOption";
	public static final String C_OPTION = "cOption";
	public static final String D_OPTION = "dOption";
	public static final String ANSWER = "answer";
	public static final String DIFFICULTY = "difficulty";
	public static final String IMAGE_PRES = "imagePresence";
	public static final String EXPLANATION = "explanation";
	public static final String COURSE_YEAR = "courseYear";
	public static final String QUES_IMAGE = "questionImage";
	public static final String EXP_IMAGE = "explanationImage";

	private int questionNo;
	private String question;
	private String aOption;
	private String bOption;
	private String cOption;
	private String dOption;
	private String answer;
	private int difficulty;
	private int imgPresence;
	private String explanation;
	private String courseYear;
	/**
	 * Raw image bytes, null when no image was given, since getByteArrayExtra returns null for a
	 * missing key.
	 */
	private byte[] quesImg;
	private byte[] expImg;

	public CustomQuestionItem() {

	}

	/**
	 * Reads every field packageIntent writes, with the question number left out; missing ints
	 * become 0 and missing strings or byte arrays become null.
	 */
	public CustomQuestionItem(Intent intent) {
		question = intent.getStringExtra(QUESTION);
		aOption = intent.getStringExtra(A_OPTION);
		bOption = intent.getStringExtra(B_OPTION);
		cOption = intent.getStringExtra(C_OPTION);
		dOption = intent.getStringExtra(D_OPTION);
		answer = intent.getStringExtra(ANSWER);
		difficulty = intent.getIntExtra(DIFFICULTY, 0);
		imgPresence = intent.getIntExtra(IMAGE_PRES, 0);
		explanation = intent.getStringExtra(EXPLANATION);
		courseYear = intent.getStringExtra(COURSE_YEAR);
		quesImg = intent.getByteArrayExtra(QUES_IMAGE);
		expImg = intent.getByteArrayExtra(EXP_IMAGE);
	}

	/**
	 * Both image arrays are placed in the extras whole, so their size adds directly to the
	 * Intent's bundle. Arguments must follow the order the constructor reads, because the four
	 * option strings are easy to swap without a compile error.
	 */
	public static void packageIntent(Intent intent, String question,
			String aOption, String bOption, String cOption, String dOption,
			String answer, int difficulty, int imgPresence, String explanation,
			String courseYear, byte[] quesImg, byte[] expImg) {
		intent.putExtra(QUESTION, question);
		intent.putExtra(A_OPTION, aOption);
		intent.putExtra(B_OPTION, bOption);
		intent.putExtra(C_OPTION, cOption);
		intent.putExtra(D_OPTION, dOption);
		intent.putExtra(ANSWER, answer);
		intent.putExtra(DIFFICULTY, difficulty);
		intent.putExtra(IMAGE_PRES, imgPresence);
		intent.putExtra(EXPLANATION, explanation);
		intent.putExtra(COURSE_YEAR, courseYear);
		intent.putExtra(QUES_IMAGE, quesImg);
		intent.putExtra(EXP_IMAGE, expImg);
	}

	public void setQuestionNo(int questionNo) {
		this.questionNo = questionNo;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public void setAOption(String aOption) {
		this.aOption = aOption;
	}

	public void setBOption(String bOption) {
		this.bOption = bOption;
	}

	public void setCOption(String cOption) {
		this.cOption = cOption;
	}

	public void setDOption(String dOption) {
		this.dOption = dOption;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}

	public void setImgPresence(int imgPresence) {
		this.imgPresence = imgPresence;
	}

	public void setExplanation(String explanation) {
		this.explanation = explanation;
	}

	public void setCourseYear(String courseYear) {
		this.courseYear = courseYear;
	}

	/**
	 * Stores the caller's array itself rather than a copy, so later changes to that array show
	 * through getQuestionImage.
	 */
	public void setQuestionImage(byte[] quesImg) {
		this.quesImg = quesImg;
	}

	public void setExplanationImage(byte[] expImg) {
		this.expImg = expImg;
	}

	public int getQuestionNo() {
		return questionNo;
	}

	public String getQuestion() {
		return question;
	}

	public String getAOption() {
		return aOption;
	}

	public String getBOption() {
		return bOption;
	}

	public String getCOption() {
		return cOption;
	}

	public String getDOption() {
		return dOption;
	}

	public String getAnswer() {
		return answer;
	}

	public int getDifficulty() {
		return difficulty;
	}

	public int getImgPresence() {
		return imgPresence;
	}

	public String getExplanation() {
		return explanation;
	}

	public String getCourseYear() {
		return courseYear;
	}

	public byte[] getQuestionImage() {
		return quesImg;
	}

	public byte[] getExplanationImage() {
		return expImg;
	}
}

/*
 * Carries one course performance record (title, code, mode, score, cumulative score, question
 * counts, total and elapsed time, date) between Android components as Intent extras. A sender
 * calls packageIntent to write the fields under the key constants, and the receiver passes that
 * same Intent to the constructor, which reads them back by the same keys. The id does not travel
 * through packageIntent, so an object built from such an Intent starts with id 1 and gets its real
 * id through setPerfId.
 */
package com.caltalin.u_learn.model;

import android.content.Intent;

public class CoursePerformanceItem {

	public static String PERF_COURSE_TITLE = "perfTitle";
	public static String PERF_COURSE_CODE = "perfCode";
	public static String PERF_MODE = "perfMode";
	public static String PERF_SCORE = "perfScore";
	public static String PERF_CUMM_SCORE = "perfCummScore";
	public static String PERF_TOTAL_QUESTIONS = "totalQue";
	public static String PERF_CORRECT_ATTEMPTS = "corrAtt";
	public static String PERF_TOTAL_TIME = "perfTotalTime";
	public static String PERF_ELAPSED_TIME = "perfElapsedTime";
	public static String PERF_DATE = "perfDate";
	/**
	 * Only this class refers to this key, and packageIntent never writes it, so in the shown code
	 * the id comes from setPerfId rather than from the Intent.
	 */
	private static String PERF_ID = "perfId";

	private int id;
	private String courseTitle;
	private String courseCode;
	private String mode;
	private int score;
	private int cummScore;
	private int totalQuestions;
	private int correctAttempts;
	private String totalTimeStamp;
	private String elapsedTimeStamp;
	private String date;

	/**
	 * Missing int extras fall back to 0 (the id to 1) and missing string extras read as null, so
	 * an Intent not filled by packageIntent still yields an object holding only defaults.
	 */
	public CoursePerformanceItem(Intent intent) {
		id = intent.getIntExtra(PERF_ID, 1);
		courseTitle = intent.getStringExtra(PERF_COURSE_TITLE);
		courseCode = intent.getStringExtra(PERF_COURSE_CODE);
		mode = intent.getStringExtra(PERF_MODE);
		score = intent.getIntExtra(PERF_SCORE, 0);
		cummScore = intent.getIntExtra(PERF_CUMM_SCORE, 0);
		totalQuestions = intent.getIntExtra(PERF_TOTAL_QUESTIONS, 0);
		correctAttempts = intent.getIntExtra(PERF_CORRECT_ATTEMPTS, 0);
		totalTimeStamp = intent.getStringExtra(PERF_TOTAL_TIME);
		elapsedTimeStamp = intent.getStringExtra(PERF_ELAPSED_TIME);
		date = intent.getStringExtra(PERF_DATE);
	}

	/**
	 * Writes every field except the id under the public keys; this must run on the Intent later
	 * given to the constructor, and it overwrites any value already stored under those keys.
	 */
	public static void packageIntent(Intent intent, String courseTitle,
			String courseCode, String mode, int score, int cummScore,
			int totalQuestions, int correctAttempts, String totalTimeStamp,
			String elapsedTimeStamp, String date) {
		intent.putExtra(PERF_COURSE_TITLE, courseTitle);
		intent.putExtra(PERF_COURSE_CODE, courseCode);
		intent.putExtra(PERF_MODE, mode);
		intent.putExtra(PERF_SCORE, score);
		intent.putExtra(PERF_CUMM_SCORE, cummScore);
		intent.putExtra(PERF_TOTAL_QUESTIONS, totalQuestions);
		intent.putExtra(PERF_CORRECT_ATTEMPTS, correctAttempts);
		intent.putExtra(PERF_TOTAL_TIME, totalTimeStamp);
		intent.putExtra(PERF_ELAPSED_TIME, elapsedTimeStamp);
		intent.putExtra(PERF_DATE, date);
	}

	public void setPerfId(int id) {
		this.id = id;
	}

	public int getPerfId() {
		return id;
	}

	public String getPerfCourseTitle() {
		return courseTitle;
	}

	public String getPerfCourseCode() {
		return courseCode;
	}

	public String getPerfMode() {
		return mode;
	}

	public int getPerfScore() {
		return score;
	}

	public int getPerfCummScore() {
		return cummScore;
	}

	public int getPerfTotalQuestions() {
		return totalQuestions;
	}

	public int getPerfCorrectAttempts() {
		return correctAttempts;
	}

	public String getPerfTotalTime() {
		return totalTimeStamp;
	}

	public String getPerfElapsedTime() {
		return elapsedTimeStamp;
	}

	public String getPerfDate() {
		return date;
	}
}

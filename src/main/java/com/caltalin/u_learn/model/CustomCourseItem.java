/*
 * Holds the description of one custom course: title, author, email, a security flag with its
 * password, question count, an explanation flag and its lock flag, a path and two timestamps. It
 * can be filled field by field through the setters after the no-argument constructor, or rebuilt
 * from an Intent that packageIntent has filled under the key constants. Because it is
 * Serializable, the whole object can also be passed as a single value. packageIntent writes all
 * eleven fields, so the Intent constructor reads back exactly the same set.
 */
package com.caltalin.u_learn.model;

import android.content.Intent;

import java.io.Serializable;

public class CustomCourseItem implements Serializable {

	/**
	 * Kept explicit so deserialization compares this value instead of one computed from the class
	 * shape; changing it makes objects serialized earlier fail to load with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -6382743648651723567L;

	public static String TITLE = "title";
	public static String AUTHOR = "author";
	public static String EMAIL = "email";
	public static String SECURITY = "security";
	public static String PASSWORD = "password";
	public static String NO_QUESTIONS = "noquestions";
	public static String EXPLAINED = "explained";
	public static String PATH = "path";
	public static String EXP_LOCKED = "explocked";
	public static String TIMESTAMP = "timestamp";
	public static String LAST_TIMESTAMP = "lasttimestamp";

	private String title;
	private String author;
	private String email;
	private boolean isSecured;
	private String password;
	private int noQuestions;
	private boolean isExplained;
	private String path;
	private boolean isExpLocked;
	private String timeStamp;
	private String lastTimeStamp;

	/**
	 * Leaves every String null, all three flags false and the question count 0 until the setters
	 * run.
	 */
	public CustomCourseItem() {

	}

	/**
	 * Absent boolean extras read as false and an absent count as 0, so an Intent missing those
	 * keys gives an unsecured, unexplained, unlocked course with no questions.
	 */
	public CustomCourseItem(Intent intent) {
		title = intent.getStringExtra(TITLE);
		author = intent.getStringExtra(AUTHOR);
		email = intent.getStringExtra(EMAIL);
		isSecured = intent.getBooleanExtra(SECURITY, false);
		password = intent.getStringExtra(PASSWORD);
		noQuestions = intent.getIntExtra(NO_QUESTIONS, 0);
		isExplained = intent.getBooleanExtra(EXPLAINED, false);
		path = intent.getStringExtra(PATH);
		isExpLocked = intent.getBooleanExtra(EXP_LOCKED, false);
		timeStamp = intent.getStringExtra(TIMESTAMP);
		lastTimeStamp = intent.getStringExtra(LAST_TIMESTAMP);
	}

	/**
	 * Parameter order must match the reads in the constructor; swapping two adjacent String
	 * arguments such as title and author still compiles but stores each under the other's key.
	 */
	public static void packageIntent(Intent intent, String title,
			String author, String email, boolean isSecured, String password,
			int noQuestions, boolean isExplained, String path,
			boolean isExpLocked, String timeStamp, String lastTimeStamp) {
		intent.putExtra(TITLE, title);
		intent.putExtra(AUTHOR, author);
		intent.putExtra(EMAIL, email);
		intent.putExtra(SECURITY, isSecured);
		intent.putExtra(PASSWORD, password);
		intent.putExtra(NO_QUESTIONS, noQuestions);
		intent.putExtra(EXPLAINED, isExplained);
		intent.putExtra(PATH, path);
		intent.putExtra(EXP_LOCKED, isExpLocked);
		intent.putExtra(TIMESTAMP, timeStamp);
		intent.putExtra(LAST_TIMESTAMP, lastTimeStamp);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setSecurity(boolean isSecured) {
		this.isSecured = isSecured;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setNoQuestions(int noQuestions) {
		this.noQuestions = noQuestions;
	}

	public void setExpStatus(boolean isExplained) {
		this.isExplained = isExplained;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setExpLock(boolean isExpLocked) {
		this.isExpLocked = isExpLocked;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setLastTimeStamp(String lastTimeStamp) {
		this.lastTimeStamp = lastTimeStamp;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getEmail() {
		return email;
	}

	public boolean getSecurity() {
		return isSecured;
	}

	public String getPassword() {
		return password;
	}

	public int getNoQuestions() {
		return noQuestions;
	}

	public boolean getExpStatus() {
		return isExplained;
	}

	public String getPath() {
		return path;
	}

	public boolean getExpLockStatus() {
		return isExpLocked;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public String getLastTimeStamp() {
		return lastTimeStamp;
	}
}

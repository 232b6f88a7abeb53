package com.caltalin.u_learn.model;

public class HiScorer {

	private int id;
	private String name;
	private String course;
	private int score;

	public HiScorer() {

	}

	public HiScorer(int id, String name, String course, int score) {
		this.id = id;
		this.name = name;
		this.course = course;
		this.score = score;
	}

	public HiScorer(String name, String course, int score) {
		this.name = name;
		this.course = course;
		this.score = score;
	}

	public void setID(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCourse(String course) {
		this.course = course;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getName() {
		return name;
	}

	public String getCourse() {
		return course;
	}

	public int getScore() {
		return score;
	}
}

package com.cylanor.txsb.bean;

/**
 * 一条识别结果，或排行榜中的一项
 */
public class ResutlBean {

	private String name;
	/** 置信度，0 到 1 之间的小数文本 */
	private String score;
	private String year;
	private String calorie;
	private String image_url;
	private String baike_url;
	private String description;
	private int type;
	/** 排行榜中的识别次数 */
	private int count;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getCalorie() {
		return calorie;
	}

	public void setCalorie(String calorie) {
		this.calorie = calorie;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getBaike_url() {
		return baike_url;
	}

	public void setBaike_url(String baike_url) {
		this.baike_url = baike_url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}

package com.cylanor.txsb.bean;

import java.io.Serializable;

/**
 * 扫描历史记录（数据库表）
 */
public class ScanHistoryData implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 按时间排序、查找所用的列名 */
	public static final String TIME = "time";

	private int id;
	/** 识别所用的图片路径 */
	private String cropperImage;
	private String originalImage;
	private String name;
	/** 识别结果：文字识别为文本，其他类型为识别接口返回的 JSON */
	private String word;
	private String time;
	/** 识别类型，同 App.SCAN_TYPE */
	private int type;
	private int collection;
	/** 列表中显示的摘要 */
	private String remark;
	/** 编辑状态下是否选中："1" 选中，"0" 未选中 */
	public String isSelect = "0";

	public int getId() {
		return id;
	}

	public String getCropperImage() {
		return cropperImage;
	}

	public void setCropperImage(String cropperImage) {
		this.cropperImage = cropperImage;
	}

	public void setOriginalImage(String originalImage) {
		this.originalImage = originalImage;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setCollection(int collection) {
		this.collection = collection;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(String isSelect) {
		this.isSelect = isSelect;
	}
}

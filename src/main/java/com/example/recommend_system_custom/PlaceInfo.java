/*
 * Holds one place as five strings: name, id, image url, score and short description. The
 * fragments' JSON parsing fills them, and they are read back to label grid cells and to fill the
 * extras sent to the detail page. The score stays text and is never parsed as a number.
 */
package com.example.recommend_system_custom;

/**
 * APP中点击切换时，进行获取数据的一个基本实体类
 *
 */
public class PlaceInfo {

	private String name; 	//景区名称
	private String id;		//该景区的id号
	private String url; 	//景区图片url
	private String score;  //景区评分
	private String info;   //景区的简单描述
	
	public void setiDString(String id) {
		this.id = id;
	}
	public void setInfoString(String info) {
		this.info = info;
	}
	public void setNameString(String name) {
		this.name = name;
	}
	public void setScoreString(String score) {
		this.score = score;
	}
	public void setUrlString(String url) {
		this.url = url;
	}
	public String getiDString() {
		return id;
	}
	public String getInfoString() {
		return info;
	}
	public String getNameString() {
		return name;
	}
	public String getScoreString() {
		return score;
	}
	public String getUrlString() {
		return url;
	}
}

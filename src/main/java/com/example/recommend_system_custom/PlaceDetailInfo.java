/*
 * Holds one comment entry of a place as three plain strings (content, flag and user id), each with
 * its own setter and getter; nothing is checked or converted.
 */
package com.example.recommend_system_custom;

/**
 * 景区消息评论中的单一信息基类
 *
 */
public class PlaceDetailInfo {
	
	private String content;
	private String flag;
	private String userId;
	
	public void setContentString(String content) {
		this.content = content;
	}
	public void setFlagString(String flag) {
		this.flag = flag;
	}
	public void setUser_idString(String userId) {
		this.userId = userId;
	}
	
	public String getContentString() {
		return content;
	}
	public String getFlagString() {
		return flag;
	}
	public String getUser_idString() {
		return userId;
	}
}

/*
 * Plain holder of an aid, a music code and a user id.
 */
package com.cytaren.app.bean;

/**
 * 发布动态专用
 *
 */
public class DynamicInfo {
	public String aid;
	public String musiccode;
	public int userid;
}

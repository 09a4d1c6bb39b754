package com.cytaren.app.bean;

/**
 * 推送实体类
 *
 */
public class PushInfo {
	public int type;
	//互动专用
	public String subcount;//统计
}

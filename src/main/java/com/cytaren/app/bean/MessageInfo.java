/*
 * Plain holder for one conversation entry in a message list.
 */
package com.cytaren.app.bean;

/**
 * 私信实体类
 *
 */
public class MessageInfo {
	public String content;
	public String dateCreated;
	public int nickid;//私信发信人id
	public String nickname;
	public String image;
	public boolean isNew;
	public String msgcount;//消息总数
	public String eraseUid;//标识位
	public int id;//最新的一条消息的id
}

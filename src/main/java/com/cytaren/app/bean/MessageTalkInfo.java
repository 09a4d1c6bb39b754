/*
 * Plain holder for one message, with sender (userid) and recipient (toid) details.
 */
package com.cytaren.app.bean;

/**
 * 私信对话实体类
 *
 */
public class MessageTalkInfo {
	public String content;
	public String dateCreated;
	public int userid;//私信发信人id
	public String username;
	public String userimage;
	public int toid;
	public String toname;
	public String toimage;
	public int msgid;
}

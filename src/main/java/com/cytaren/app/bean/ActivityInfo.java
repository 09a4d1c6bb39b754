/*
 * Serializable record that carries both a music item (codes, images, listen and download counts)
 * and a social feed entry (author, object, related and target user fields, timestamps). Child
 * entries nest through items as further ActivityInfo objects. rootid and parentid default to "0"
 * instead of null.
 */
package com.cytaren.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 互动实体类
 *
 */
public class ActivityInfo implements Serializable{
	/**
	 * Changing this id makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -825538847811957712L;
	/**
	 * 综合部分
	 */
	public String musiccode;
	//专辑图
	public String albumimage;
	public String image;
	public String artistimage;
	//收听率
	public int liscount = 0;
	//下载次数
	public int burncount = 0;
	//评论，转发统计
	public int subcount;
	public String cailingId;
	public int status;
	public int type;
	public String isfinish;

	/**
	 * Only these few fields have accessors; all fields are also public and are read directly.
	 */
	public String getCailingUrl() {
		return cailingUrl;
	}
	public void setCailingUrl(String cailingUrl) {
		this.cailingUrl = cailingUrl;
	}
	public String getInsertTime() {
		return insertTime;
	}
	public String getMusicCapital() {
		return musicCapital;
	}
	public String getSingerCapital() {
		return singerCapital;
	}


	/**
	 * 动态部分
	 */
	public String context;
	public String dateCreated;
	public String json;
	/**
	 * Serializing an instance also serializes these nested entries.
	 */
	public List<ActivityInfo> items;
	//发布人id,发布人名称,发布人头像
	public int subject;
	public String subjectText;
	public String subjectImg;
	public int subjectLevel;
	public String backup1;
	public String backup2;
	public String backup3;
	public String backup4;
	public String mid3rd;
	public int predicate;
	public int userid;
	//发布时间
	public String insertTime;
	public String musicCapital;//歌名首字母大写
	public String singerCapital;//歌手首字母大写
	public String rootid = "0";
	public String parentid = "0";
	public int objectType;
	public int object;
	public String objectUid;
	public String objectText;
	public String objectImg;
	public String objectCity;
	public int objectLevel;
	public int relatedTo;
	public String relatedToUid;
	public String relatedToText;
	public int relatedToType;
	public String actid = "";
	public String whomText;
	public String whomImg;
	public int whomlevel;
	public int whom;
	public int objectSex;
	public String cailingUrl;

	public String musicname,scenename,singername,from,lrc;
	public int musicid;
	public int sceneid;
}

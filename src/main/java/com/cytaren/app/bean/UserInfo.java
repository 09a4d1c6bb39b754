package com.cytaren.app.bean;

/**
 * 用户信息
 *
 */
public class UserInfo extends BaseEntity{
	/**
	 * Every user result also carries returncode, which defaults to empty, and msg from BaseEntity.
	 */
	public int type;//状态
	//额外信息
	public String username,usercover,name,city,releation;//名字,封面,昵称,城市,身份
	public int total;//歌曲数
	//基本信息
	public String avatar;//头像
	public int gender;//性别
	public int sid;//uid
	//扩信
	public String bpush_cid;//推送channel id
	public  String auth_token;//验证
	public int fanscount;//粉丝数量
	public int attcount;//关注总数
	public boolean isNew;//是否有新消息
	//分享统计 
	public String snssave;//收藏统计
	public String snsbind;//绑定统计
	public String eraseUid;//标识位
	public String reason;//结果原因
	public String verified_prof;
	public boolean ischeck;
	}

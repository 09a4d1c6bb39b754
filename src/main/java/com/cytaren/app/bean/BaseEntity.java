/*
 * Common result fields: returncode defaults to an empty string, msg to null.
 */
package com.cytaren.app.bean;

/**
 * 返回结果基类
 * 
 */
public class BaseEntity {

	public String returncode = "";
	public String msg;
}

/*
 * Serializable scene record; drawableIndex is both a public field and exposed through a getter.
 */
package com.cytaren.app.bean;

import java.io.Serializable;

/**
 * 情景实体类
 *
 */
public class SceneInfo implements Serializable{
	private static final long serialVersionUID = -6206284367410365677L;
	public int id;
	public String name,desc,icon;
	public int stype;
	public int userid;
	
	public String ps;
	public int drawableIndex;
	public int getDrawableIndex() {
		return drawableIndex;
	}

}

package com.cytaren.app.util.zhongyin;

import com.cytaren.app.model.constants.Config;

/**
 * 下载
 */
public class Download {
	/** 下载歌曲的保存目录 */
	public static String downloadPath = Config.path + Config.musicDir;
}

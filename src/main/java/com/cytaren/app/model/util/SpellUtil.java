/*
 * Maps each character to an uppercase initial. ASCII characters are uppercased. Characters with a
 * two-byte GB2312 encoding are looked up in a table of code ranges. Anything else passes through
 * unchanged.
 */
package com.cytaren.app.model.util;

import java.nio.charset.Charset;

/**
 * 汉字转拼音首字母（按GB2312一级汉字的拼音区位）
 */
public class SpellUtil {
	// 一级汉字各声母区的起始区位码，末项为一级汉字的结束
	private static final int[] AREA = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
			0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4,
			0xD1B9, 0xD4D1, 0xD7FA };
	private static final char[] LETTER = "ABCDEFGHJKLMNOPQRSTWXYZ".toCharArray();
	private static final Charset GB2312 = Charset.forName("GB2312");

	/**
	 * 每个汉字取拼音首字母，字母转大写，其它字符原样保留
	 */
	public static String getSpells(String characters) {
		if (characters == null)
			return "";
		StringBuilder buffer = new StringBuilder();
		for (char ch : characters.toCharArray()) {
			if (ch < 0x80) {
				buffer.append(Character.toUpperCase(ch));
				continue;
			}
			byte[] bytes = String.valueOf(ch).getBytes(GB2312);
			char letter = ch;
			if (bytes.length == 2) {
				// Joins the two unsigned bytes into one 16-bit code so that it can be compared
				// with the range bounds.
				int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
				// LETTER[i] belongs to codes from AREA[i] up to, but not including, AREA[i + 1]; a
				// code outside every range keeps the original character.
				for (int i = 0; i < LETTER.length; i++) {
					if (code >= AREA[i] && code < AREA[i + 1]) {
						letter = LETTER[i];
						break;
					}
				}
			}
			buffer.append(letter);
		}
		return buffer.toString();
	}
}

package com.tormevex.video.utils;

import com.cysarel.util.HashUtils;

public class MD5 {

	/**
	 * 32位小写十六进制MD5
	 */
	public static String getMD5(String str) {
		return HashUtils.md5Hex(str);
	}
}

/*
 * Returns true only when every grant result equals PERMISSION_GRANTED; an empty array also yields
 * true.
 */
package com.caldabex.permissiongen.internal;

import android.content.pm.PackageManager;

public class ValidateUtil {

	/*
	 * 判断权限集合
	 * grantResults ： 授权结果数组
	 * return true-表示权限全部开启，false-表示未开启
	 */
	public static boolean verifyGrants(int... grantResults) {
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
	
}

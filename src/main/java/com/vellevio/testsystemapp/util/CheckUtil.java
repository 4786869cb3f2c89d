/*
 * Static checks: whether a package is installed, putting an http scheme in front of bare URLs, and
 * whether a string is made only of digits.
 */
package com.vellevio.testsystemapp.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckUtil {

	public static final String WECHAT_PACKAGE = "com.tencent.mm";
	public static final String QQ_PACKAGE = "com.tencent.mobileqq";
	
	/**
	 * 判断应用是否已安装
	 * 
	 * @param context
	 * @param pkgName
	 *            应用包名
	 */
	public static boolean isAppInstalled(Context context, String pkgName) {
		boolean flag = false;
		// Null or empty names return false without asking the PackageManager.
		if (pkgName == null || "".equals(pkgName)) {
			return flag;
		}
		try {
			// An unknown package throws NameNotFoundException, which yields false.
			context.getPackageManager().getApplicationInfo(pkgName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			flag = true;
		} catch (PackageManager.NameNotFoundException e) {
			flag = false;
		}
		return flag;
	}
	
	/**
	 * 没有http://或https://开头的地址前面补上http://
	 */
	public static String withHttpScheme(String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		return "http://" + url;
	}

	public static boolean isNumeric(String str){
		// Must match the whole string with at least one ASCII digit: "" and "12a" give false,
		// "007" gives true.
		Pattern pattern = Pattern.compile("[0-9]+"); 
	   Matcher isNum = pattern.matcher(str);
	   if( !isNum.matches() ){
	       return false; 
	   } 
	   return true; 
	}
}

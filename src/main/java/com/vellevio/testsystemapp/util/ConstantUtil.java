/*
 * Shared constants: numeric codes, server action paths appended to a host base, keys for request
 * and response fields, a base URL and a directory in external storage. The directory path is
 * computed once, when the class loads, and ends with "/".
 */
package com.vellevio.testsystemapp.util;

import android.os.Environment;

public class ConstantUtil {
	/********** Action **********/
	public static final int CODE_ONE = 1;
	public static final int CODE_TWO = 2;
	public static final int CODE_THREE = 3;
	public static final int CODE_FOUR = 4;
	public static final int CODE_FIVE = 5;
	public static final int CODE_SIX = 6;
	public static final int CODE_100 = 100;
	public static final int CODE_201 = 201;
	
	/**
	 * These action paths are relative with no leading slash, except SHARE_GAIN_INTEGRAL_ACTION,
	 * which starts with "/", so each one must be joined to a base that matches it.
	 */
	public static final String LOGIN_V2_ACTION = "android_user_appLogin2.action";
	public static final String LOGIN_ACTION = "android_user_appLogin.action";
	public static final String FIND_PWD_PAGE_ACTION = "user2_showFindPwdPage.action";
	public static final String ADMIN_ACTION = "toAdmin.action";
	public static final String SHARE_GAIN_INTEGRAL_ACTION = "/share/androidShareGainIntegral.action";
	public static final String SHARE_TIME_KEY = "shareTime";
	public static final String RESIDUE_EFFECTIVE_TIMES_KEY = "residueEffectiveTimes";
	public static final String RETURN_UID_ACTION = "android_user_androidReturnUid.action";
	public static final String REGISTER_PAGE = "register.jsp";
	public static final String UID_KEY = "uid";
	public static final String WXPAY_PREPAID_ACTION = "android_wxpay_prepaid.action";
	public static final String BASE_URL = "http://www.app-service.example:8091/portal/";
	public static final String GUIDE_PICTURE_ACTION = "android_ggtu_getGuidePicture.action";

	/**
	 * CheckVersion appends this path directly to the host's feature base.
	 */
	public static final String MAX_VERSION_ACTION = "appVersion/getMaxVersion.action";

	/********** Other **********/
	public static final String KAODEGUO_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/kaodeguo" + "/";

}

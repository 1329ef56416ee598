/*
 * Records, in the "notice_read" preferences, which user has read each notice. setRead stores the
 * current user id under the notice id, and getRead is true only when that stored id equals the
 * current user's.
 */
package com.velvilia.act.nitifycation;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.velvilia.tools.SystemUtils;

public class SPUtils {
	private static String NOTICE_CONFIG = "notice_read";
	public static void setRead(Context ctx,String notice_id){
		SharedPreferences pro = ctx.getSharedPreferences(NOTICE_CONFIG, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = pro.edit();
		String user_id = SystemUtils.userInfo.get("user_id");
		if(TextUtils.isEmpty(user_id)){
			user_id = "";
		}
		// A later setRead by another user overwrites the entry, so only the last reader counts.
		e.putString(notice_id, user_id);
		e.commit();
	}
	public static boolean getRead(Context ctx,String notice_id){
		SharedPreferences pro = ctx.getSharedPreferences(NOTICE_CONFIG, Context.MODE_PRIVATE);
		// "-1" marks an unread notice; a null current user id never matches.
		String result = pro.getString(notice_id, "-1");
		if(result.equals(SystemUtils.userInfo.get("user_id"))){
			return true;
		}else{
			return false;
		}
	}
}

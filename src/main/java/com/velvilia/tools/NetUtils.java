/*
 * Turns mobile data on through reflection on the ConnectivityManager methods getMobileDataEnabled
 * and setMobileDataEnabled. setMobileNetEnable reads the state first and calls the setter only
 * when the read returns false.
 */
package com.velvilia.tools;

import android.content.Context;
import android.net.ConnectivityManager;

import java.lang.reflect.Method;

public class NetUtils {

	public static void setMobileNetEnable(Context ctx)
	{
		Object[] arg = null;
		boolean isMobileDataEnable = false;
		try {
			isMobileDataEnable = invokeMethod("getMobileDataEnabled", arg, ctx);
			if (!isMobileDataEnable) {
				invokeBooleanArgMethod("setMobileDataEnabled", true, ctx);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null arg looks up and invokes a no-argument method; any failure, including a missing
	 * method, yields false, which makes setMobileNetEnable go on to call the setter.
	 */
	private static boolean invokeMethod(String methodName, Object[] arg, Context ctx)
	{
		boolean isOpen = false;
		try {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			Class ownerClass = mConnectivityManager.getClass();
			Class[] argsClass = null;
			if (arg != null) {
				argsClass = new Class[1];
				argsClass[0] = arg.getClass();
			}
			Method method = ownerClass.getMethod(methodName, argsClass);

			Boolean isOpen1 = (Boolean) method.invoke(mConnectivityManager, arg);
			isOpen = isOpen1.booleanValue();
		} catch (Exception e) {
		}

		return isOpen;
	}

	/**
	 * Looks up the method by a primitive boolean parameter and returns its result, or an empty
	 * string if the lookup or call fails.
	 */
	private static Object invokeBooleanArgMethod(String methodName, boolean value, Context ctx)
	{
		Object obj = "";
		try {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			Class ownerClass = mConnectivityManager.getClass();
			Class[] argsClass = new Class[1];
			argsClass[0] = boolean.class;

			Method method = ownerClass.getMethod(methodName, argsClass);

			obj = method.invoke(mConnectivityManager, value);
		} catch (Exception e) {

		}

		return obj;
	}
}

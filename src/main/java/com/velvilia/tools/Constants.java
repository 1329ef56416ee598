/*
 * Holds app-wide switches and fixed values: carrier and region flags, the shown and dialled
 * service numbers, the database file name and debug and demo switches. Final fields are
 * compile-time constants; the non-final statics can change at run time.
 */
package com.velvilia.tools;

public class Constants {
	//账号版本开关
	public static final String title = "96368";
	public static final String ShowMobileNum = "4000-00-0000";
	public static final String MobileNum = "4000000000";
	public static final boolean debug = false;
	
	public static final String DBNAME = "xsm.db";
	public static final boolean isUseApn = false;
	public static final boolean isDemo = false;
	
	public static boolean isQH = false;
	public static String ShowMobileNumHN = "";
	public static boolean isUseNewNotice = true;
	
	//广东版本
	public static boolean isGD = false;
	  
	public static boolean isXC = false;
	
	//版务用户  1，中国联通 2，中国移动 0，中国电信  3，青海电信
	public static int User = 2;
	public static boolean isHN = true;
	
	public static boolean isHi = false;	

	
	public static boolean isPwdIndexEn = true;
	
	public static boolean isShowMonLmt = true;


 	public static final int ChinaUnicom = 1; //中国联通
 	public static final int ChinaMobile = 2;	//中国移动
 	public static final int ChinaTelecom = 0;  //中国电信
 	public static final int QHDTelecom = 3; //青海电信
	 
}

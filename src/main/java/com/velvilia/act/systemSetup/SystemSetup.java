/*
 * A settings screen with two checkboxes, auto-login and image display, backed by SystemSetDb
 * string values. onCreate reads "login_autologin" and "isshowimage" to set the boxes. Submit
 * writes both back, copies the image flag into DataCenter.isShowImg, and returns to HomePage. Back
 * returns without saving anything.
 */
package com.velvilia.act.systemSetup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.velvilia.act.HomePage;
import com.velvilia.act.R;
import com.velvilia.db.DataCenter;
import com.velvilia.db.SystemSetDb;

import java.util.HashMap;

public class SystemSetup extends Activity {
	private CheckBox chk,isshowImage;
	private ImageButton bntsubmit,bntback;
	/**
	 * Each onCreate replaces this with a new empty map.
	 */
	public static HashMap<String, String> sysinfo;
	/**
	 * Built together with the activity object; it is first used inside onCreate.
	 */
	SystemSetDb setbd=new SystemSetDb(this);
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.system_setup);
		//初始化控件
		chk=(CheckBox)findViewById(R.systemSetup.chk);
		isshowImage=(CheckBox)findViewById(R.systemSetup.isshowimage);
		bntsubmit=(ImageButton)findViewById(R.systemSetup.bntsubmit);
		bntback=(ImageButton)findViewById(R.systemSetup.bntback);
		sysinfo=new HashMap<String, String>();
		String isautologin = setbd.getValue("login_autologin");
		// Only the exact string "true" ticks the box; any other value leaves the box as the layout
		// defines it.
		if(isautologin.equals("true"))
			chk.setChecked(true);
		if(setbd.getValue("isshowimage").equals("true")){
			isshowImage.setChecked(true);
		}else{
			isshowImage.setChecked(false);
		}
		bntsubmit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//保存自动登录设置
				setbd.SaveValueOrUpdate("login_autologin", chk.isChecked()+"");
				if(isshowImage.isChecked()){
					setbd.UpdateValue("isshowimage", isshowImage.isChecked()+"");
				}else{
					setbd.UpdateValue("isshowimage", isshowImage.isChecked()+"");
				}
				// Mirrors the saved flag into a static field, so the new setting takes effect
				// without reading the store again.
				DataCenter.isShowImg=isshowImage.isChecked();
				gotoHomePage();
			}
		});
		bntback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoHomePage();
			}
		});
	}
	
	/**
	 * 跳转首页
	 */
	public void gotoHomePage(){
		// Same navigation as SetTab: reuse HomePage through CLEAR_TOP, then close this screen.
		Intent itent=new Intent();  
		itent.setClass(this, HomePage.class);
		itent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(itent);
		finish();
	}
	
}

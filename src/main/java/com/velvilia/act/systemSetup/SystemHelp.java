/*
 * A full-screen, title-less help page with one scrolling text view and a back button that finishes
 * the activity.
 */
package com.velvilia.act.systemSetup;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.velvilia.act.R;
import com.velvilia.tools.Constants;

/**
 * 系统帮助: the help text of the configuration set in Constants.
 */
public class SystemHelp extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.systemhelp);
		TextView help = (TextView) findViewById(R.id.HelpContent);
		// Tested in this order, so isHN takes precedence over any User value; a User equal to
		// neither constant gets the general text.
		if (Constants.isHN) {
			help.setText(R.string.hnhelp);
		} else if (Constants.User == Constants.ChinaUnicom) {
			help.setText(R.string.ChinaUnicomhelp);
		} else if (Constants.User == Constants.QHDTelecom) {
			help.setText(R.string.qhdhelp);
		} else {
			help.setText(R.string.normalhelp);
		}
		// Lets the TextView itself scroll text longer than its height.
		help.setMovementMethod(ScrollingMovementMethod.getInstance());
		Button back = (Button) findViewById(R.id.helpback);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}

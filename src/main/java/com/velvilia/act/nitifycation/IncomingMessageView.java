/*
 * Forwards to NoticeList and then finishes itself, so this activity is not left on the back stack
 * under NoticeList.
 */
package com.velvilia.act.nitifycation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened from the new-notice notification; it passes straight on to NoticeList.
 */
public class IncomingMessageView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, NoticeList.class));
		finish();
	}
}

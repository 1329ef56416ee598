/*
 * Builds a tab host with two icon-only tabs: one hosts LastTime and the other hosts Project, and
 * each is launched with a string extra of "1". The host is stored in the public static tab field
 * after both tabs have been added.
 */
package com.velvilia.act.fast;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.velvilia.act.R;

public class FastTab extends TabActivity {
	
	public static TabHost tab;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabHost thost = this.getTabHost();
		// The indicator label is empty, so only the drawable shows, and the spec name serves as
		// the tab's tag.
		thost.addTab((thost.newTabSpec("上期订单")).setIndicator("",this.getResources().getDrawable(R.drawable.d_market)).setContent(new Intent(this,LastTime.class).putExtra("marketFlag", "1")));
		thost.addTab((thost.newTabSpec("定制方案")).setIndicator("",this.getResources().getDrawable(R.drawable.d_search)).setContent(new Intent(this,Project.class).putExtra("searchFlag", "1")));
		tab=thost;
		
		 
		
		
	}
}

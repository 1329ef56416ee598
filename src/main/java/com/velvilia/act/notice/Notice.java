/*
 * Shows a notice web page for the current user in a full-screen WebView. The URL comes from the
 * shared SystemUtils.userInfo map and gets an isnew query value of new or all, plus the user id.
 * After the load call, the map's isnew flag is reset to "0", so a later visit asks for all
 * notices. Back presses step through the WebView's history first and then return to HomePage, as
 * the on-screen back button does.
 */
package com.velvilia.act.notice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.velvilia.act.HomePage;
import com.velvilia.act.R;
import com.velvilia.tools.SystemUtils;

public class Notice extends Activity {
	ProgressDialog dialog;
	private WebView webView;
	final Activity activity = this;
	private int i = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    // Android requires the no-title request before setContentView; calling it afterwards
	    // throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		this.setContentView(R.layout.notice);
		
		Button backButton = (Button)this.findViewById(R.id.marketback);
		backButton.setOnClickListener(new OnClickListener(){

			public void onClick(View v)
			{
				Intent itent = new Intent();
				itent.setClass(getThis(), HomePage.class);
				// CLEAR_TOP removes the screens above an existing HomePage instead of stacking a
				// new HomePage on top.
				itent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getThis().startActivity(itent);
				getThis().finish();
			}
			
		});
        
		webView = (WebView) findViewById(R.id.WebView01);
	    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	    webView.setWebViewClient(new WebViewClient() {  
	        // Every followed link loads in this same WebView, so the history that the back key
	        // walks stays inside this screen.
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	            view.loadUrl(url);   
	            return true;  
	        }  
	    });
	    
	    String isnew = SystemUtils.userInfo.get("isnew").toString();

	    String url = SystemUtils.userInfo.get("notice_url").toString();
	    // Only a flag of exactly "1" asks for new notices; any other value asks for all.
	    if(isnew.equals("1")){
	    	webView.loadUrl(url+"?isnew=new&userid="+SystemUtils.userInfo.get("user_id").toString());
	    }
	    else{
	    	if(url.indexOf("jsessionid")>0){
	    		webView.loadUrl(url+"?isnew=all&userid="+SystemUtils.userInfo.get("user_id").toString());
	    	}
	    	else{
	    		webView.loadUrl(url+"?isnew=all&userid="+SystemUtils.userInfo.get("user_id").toString());
	    	}
	    }
	    SystemUtils.userInfo.put("isnew", "0");
	}
	
	protected Activity getThis(){
	    	return this;
	    }
	 
	 public void gotoHomePage()
	    {

	    	Intent itent = new Intent();
	    	try{
	    		itent.setClass(this, HomePage.class);
	    		itent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		this.startActivity(itent);
	    		this.finish();
	    	}catch(Exception e){
	    		Log.e("action", e.getMessage());
	    	}
	    }
	    @Override
	    public boolean onKeyDown(int keyCoder, KeyEvent event) {
	        boolean ret = false;
	        // Back is consumed, returning true, when the WebView can step back. At the start of
	        // its history, gotoHomePage runs and false is returned.
	        if (webView.canGoBack()&& keyCoder == KeyEvent.KEYCODE_BACK) {
	        	webView.goBack(); 
	            ret = true;
	        } else if (keyCoder == KeyEvent.KEYCODE_BACK) {
	        	gotoHomePage();
	        }
	        return ret;
	    }

}

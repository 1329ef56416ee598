/*
 * Shows one notice's content in a WebView. The id and title arrive as intent extras. A worker
 * thread posts getContent with the id as itemId, URL-decodes the noticeContent field as UTF-8, and
 * hands the text to NoticeDetailHandler in a message bundle. The handler enables zoom and
 * JavaScript, picks a default zoom by screen density, and loads the text wrapped in a minimal HTML
 * page. Back steps through the WebView history before leaving.
 */
package com.velvilia.act.notice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velvilia.act.R;
import com.velvilia.tools.HttpUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NoticeDetail extends Activity{
	
	
	
    private static final int message_detail = 1;
	private NoticeDetailHandler handler = new NoticeDetailHandler();
	private ProgressDialog pda;
	private WebView webView;
	private String notice_id="";
	private String notice_url="";
	private String notice_title="";
	private TextView tv;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.notice_detail);
		try{
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras(); 
            // With no extras, bundle is null, so this line throws into the outer catch, and
            // neither the dialog nor the fetch starts.
            notice_id = (String)bundle.get("notice_id");
            notice_url = bundle.getString("notice_url");
            notice_title = bundle.getString("notice_title");
            tv = (TextView)this.findViewById(R.id.TextView01);
            // A null or empty title falls back to the default heading.
            if(notice_title!=null&&!notice_title.equals("")){
                tv.setText(notice_title);
            }
            else{
                tv.setText("内容详情");
            }
            ImageButton btn_bak = (ImageButton)this.findViewById(R.id.ImageButton01);
            btn_bak.setOnTouchListener(new OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
					}
					else if(event.getAction() == MotionEvent.ACTION_UP){
						// Closes on ACTION_UP, and returning false leaves the button's default
						// touch handling in place.
						finish();
					}
					return false;
				}
		    	
		    });
            webView = (WebView)this.findViewById(R.id.WebView01);
            webView.setBackgroundResource(R.drawable.main_body_bg); 
            // A transparent page color lets the drawable set just above show through behind the
            // content.
            webView.setBackgroundColor(0);
            WebSettings webSettings = webView.getSettings();  
            webSettings.setTextSize(WebSettings.TextSize.NORMAL);
            webView.setWebViewClient(new WebViewClient() {  
                // Links open inside this WebView, which builds the history that the back key
                // walks.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                    view.loadUrl(url);   
                    return true;  
                }  
            });
            pda = new ProgressDialog(NoticeDetail.this); 
			pda.setTitle("提示");
			pda.setMessage("正在获取数据请稍候...");
			pda.setIndeterminate(true);
			pda.show();
            new Thread(new Runnable() {  
                public void run() {  
                	Bundle bundle=new Bundle();
                	List<NameValuePair> params=new ArrayList<NameValuePair>();
                    // When the fetch throws, data says so, a message is still sent and the
                    // progress dialog is dismissed.
                    String data="";
                	// The notice id is the only parameter posted, under the name itemId.
                	params.add(new BasicNameValuePair("itemId", notice_id));
                    try {
                    	String res=HttpUtils.postMethodReturnString("getContent",params);
                    	HttpUtils httpUtils=new HttpUtils(res);
                    	String rtn_code=httpUtils.getAttribute("rtn_code");
                    	// Any code other than "0000", null included, shows the failure text in
                    	// place of the content.
                    	if(rtn_code!=null&&rtn_code.equals("0000")){
                    		data=httpUtils.getAttribute("noticeContent");
                            // The content arrives URL-encoded. Decoding turns %XX sequences back
                            // into characters and '+' into a space, so a literal plus must arrive
                            // as %2B.
                            data = URLDecoder.decode(data, "utf-8");
                    	}
                    	else{data="获取内容失败！";}
                    	
                    } catch (Exception e) {  
                        e.printStackTrace(); 
                        data="获取内容失败！";
                    }  
                    // The text crosses to the UI thread inside the message bundle, not through a
                    // shared field.
                    bundle.putString("notice_data", data.toString());
                    Message message = new Message();  
                    message.what=message_detail;  
                    message.setData(bundle);
                    handler.sendMessage(message); 	
                }  
           }).start();
        } catch (Exception e) {  
        	e.printStackTrace();
        }
	}
	/**
	 * Wraps the content in a bare HTML document that declares UTF-8. The content is inserted as
	 * is, so any markup it holds renders as HTML.
	 */
	private String getHtml(String content){
		StringBuffer html = new StringBuffer();  
        html.append("<html>");  
        html.append("<head>");  
        html.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />");  
        html.append("</head>");  
        html.append("<body>");  
        html.append(content);  
        html.append("</body>");  
        html.append("</html>");  
        return html.toString(); 
	}
	
    class NoticeDetailHandler extends Handler{ 
    	
    	public NoticeDetailHandler() {  
            super();  
        }  
          
        public void handleMessage(Message msg) { 
    		super.handleMessage(msg);
    		// The dialog is dismissed before any other work, so it closes even if the setup below
    		// throws.
    		if(pda!=null){pda.dismiss();}
            switch (msg.what) {
                case message_detail:
                	try{
                		webView.getSettings().setBuiltInZoomControls(true);
                		webView.getSettings().setSupportZoom(true);
                		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); 
                		webView.getSettings().setJavaScriptEnabled(true); // 设置支持Js
                		DisplayMetrics dm = getResources().getDisplayMetrics(); 
                		int scale = dm.densityDpi;  
                		// High density gets FAR and medium gets MEDIUM; every other density, lower
                		// or higher, gets CLOSE.
                		if(scale==DisplayMetrics.DENSITY_HIGH){
                			webView.getSettings().setDefaultZoom(ZoomDensity.FAR);  
                        }  
                		else if(scale==DisplayMetrics.DENSITY_MEDIUM){
                			webView.getSettings().setDefaultZoom(ZoomDensity.MEDIUM);
                        }  
                        else{  
                        	webView.getSettings().setDefaultZoom(ZoomDensity.CLOSE);  
                        }

                        Bundle bundle = msg.getData();  
                        String data=bundle.getString("notice_data");
                    	webView.getSettings().setDefaultFontSize(20);
                        // The declared UTF-8 encoding matches the meta tag that getHtml writes.
                        webView.loadDataWithBaseURL(null, getHtml(data), "text/html", "UTF-8", null);
                        
                	}
                	catch(Exception e){
                		e.printStackTrace();
                	}

                	break;
            }
        }
    }
	
	
	@Override 
	protected void onPause() {
	   super.onPause();
	   System.out.println("aaaaaaa");
	}
	
	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		boolean ret = false;
		// Back first steps through the WebView history and is consumed. With no history left, the
		// default handling runs, but false is still returned.
		if (webView.canGoBack()&& keyCoder == KeyEvent.KEYCODE_BACK) {
			webView.goBack(); 
		    ret = true;
		} else if (keyCoder == KeyEvent.KEYCODE_BACK) {
		   super.onKeyDown(keyCoder, event);
		}
		return ret;
	}

}

/*
 * Shows one notice's HTML in a full-screen WebView and lets the user save attachments linked from
 * it. onCreate reads the notice id and title from the intent extras and configures the WebView. It
 * then reads the notice content from NoticeContentDb on a worker thread. The result comes back
 * through NoticeDetailHandler, which loads it into the WebView and closes the progress dialog.
 * Links whose decoded URL contains the ZHSW marker open a download dialog instead; the download
 * runs on another thread and reports to the same handler with codes 100 and -100.
 */
package com.velvilia.act.nitifycation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.velvilia.act.R;
import com.velvilia.db.NoticeContentDb;
import com.velvilia.tools.SystemUtils;

import java.io.File;
import java.io.IOException;

public class NoticeDetail extends Activity {
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper. Every
	 * handleMessage call, including those sent from the worker threads below, runs on the UI
	 * thread.
	 */
	private NoticeDetailHandler handler = new NoticeDetailHandler();
	/**
	 * Message code for loaded notice content; it must stay distinct from the download codes 100
	 * and -100, which share the same handler.
	 */
	private static final int message_detail = 1;
	private WebView webView;
	private TextView tv;
	private String notice_id = "";
	private String notice_url = "";
	private String notice_title="";

	/**
	 * One dialog serves both the initial content load and attachment downloads; the handler
	 * dismisses it on every message it receives.
	 */
	private ProgressDialog pda;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.notice_detail);
		// Any exception here is only printed, and the rest of the setup after that point is
		// skipped. For example, an intent with no extras gives a null bundle, and the next line
		// throws a NullPointerException.
		try {

			Intent intent = this.getIntent();
			Bundle bundle = intent.getExtras();
			notice_id = (String) bundle.get("notice_id");
			notice_title=bundle.getString("notice_title");
			tv = (TextView) findViewById(R.id.TextView01);

			// A missing or empty title falls back to a fixed heading.
			if (notice_title != null && !notice_title.equals("")
					) {
				tv.setText(notice_title);
			} else {
				tv.setText("内容详情");
			}

			ImageButton btn_bak = (ImageButton) findViewById(R.id.ImageButton01);
			// Finishes the activity when the finger lifts; returning false leaves the touch event
			// unconsumed.
			btn_bak.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {

					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						finish();
					}
					return false;
				}
			});

			webView = (WebView) findViewById(R.id.WebView01);
			webView.setBackgroundResource(R.drawable.main_body_bg);
			webView.setBackgroundColor(0);
			WebSettings webSettings = webView.getSettings();
			webSettings.setTextSize(WebSettings.TextSize.NORMAL);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.getSettings().setDefaultFontSize(16);
			

			DisplayMetrics dm = getResources().getDisplayMetrics();
			int densityDpi = dm.densityDpi;

			// High-density screens get FAR and medium-density screens get MEDIUM. Every other
			// density, low or above high, falls through to CLOSE.
			if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
				webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		   }  else if(densityDpi==DisplayMetrics.DENSITY_MEDIUM){
		   	webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		   } else {
		   	webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		   }

			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
				// Runs for each page that starts loading. The URL is percent-decoded and loading
				// is stopped, and only URLs containing ZHSW go on to the attachment flow.
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					
					try {
						// If decoding throws, the raw URL is kept.
						url = Uri.decode(url);
					} catch (Exception e) {
					}

					Log.e("HELLO", url);
					try {

						view.stopLoading();

						// 附件链接: ZHSW 之前为下载地址, 之后为文件名
						if (url.indexOf("ZHSW")!=-1) {
							// Example: the decoded URL xyzZHSWb.pdf gives path xyz and name b.pdf;
							// the +4 skips the four marker characters.
							final String path = url.substring(0, url.indexOf("ZHSW"));
							final String name = url.substring(url.indexOf("ZHSW") + 4);

							Log.e("HELLO", path + "===" + name);

							File attachDir = new File("/mnt/sdcard/96368公告附件");
							// A name such as ../x resolves outside the attachment folder and is
							// rejected. So is an empty name, which resolves to the folder itself.
							// In either case the method returns without showing a dialog.
							if (!isInDirectory(attachDir, new File(attachDir, name))) {
								return;
							}

							boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
							if (sdCardExist) {

								AlertDialog.Builder builder = new AlertDialog.Builder(NoticeDetail.this);
								builder.setTitle("温馨提示");

								// Stays true unless the folder already exists and already holds a
								// file of this name; a missing folder is created here.
								boolean download = true;

								try {
									File file = new File("/mnt/sdcard/96368公告附件");
									if (file.exists()) {
										File file2 = new File("/mnt/sdcard/96368公告附件/" + name);
										if (file2.exists()) {
											download = false;
										}
									} else {
										file.mkdirs();
									}
								} catch (Exception e) {

								}

								if (download) {
									builder.setMessage("附件将被下载到内存卡[96368公告附件]文件夹");
									builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {

											// Reuses the shared progress dialog with a download
											// message; the handler closes it when the result
											// arrives.
											if (pda != null) {
												pda.setMessage("正在下载附件，请稍候...");
												pda.show();
											}
											new Thread() {
												public void run() {
													boolean isok = false;
													int times = 5;
													// Makes up to five attempts and stops at the first
													// one that reports success.
													while (!isok && times > 0) {
														isok = NoticeThread.getFileFromXSM(path, "/mnt/sdcard/96368公告附件/" + name);
														times--;
													}
													Message msg = new Message();
													if (isok) {
														msg.what = 100;
													} else {
														msg.what = -100;
													}
													// Sends 100 or -100 back to the UI thread, where the
													// handler shows a success dialog or a failure toast.
													handler.sendMessage(msg);
												}
											}.start();
										}
									});
									builder.setNegativeButton("取消", null);
								} else {
									builder.setMessage("内存卡[96368公告附件]文件夹已存在该附件，无需重复下载!");
									builder.setPositiveButton("我知道了", null);
								}
								builder.show();
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(NoticeDetail.this);
								builder.setTitle("温馨提示");
								builder.setMessage("您的手机上没有内存卡，无法下载附件");
								builder.setPositiveButton("我知道了", null);
								builder.show();
							}
						}

					} catch (Exception e) {
					}
				}

			});
			pda = new ProgressDialog(this);
			pda.setTitle("提示");
			pda.setMessage("正在获取数据请稍候...");
			pda.setIndeterminate(true);
			pda.show();

			// The database read runs off the UI thread; its content string travels back in the
			// message bundle under notice_data.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Bundle bundle = new Bundle();

					NoticeContentDb db = new NoticeContentDb(NoticeDetail.this);
					bundle.putString("notice_data", db.searchContent(notice_id).toString());

					Message message = new Message();
					message.what = message_detail;
					message.setData(bundle);
					handler.sendMessage(message);
				}
			}).start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the progress dialog first for every message, then acts on the message code.
	 */
	class NoticeDetailHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (pda != null) {
				pda.dismiss();
			}
			switch (msg.what) {
			case message_detail:
				try {
					Bundle bundle = msg.getData();
					String data = bundle.getString("notice_data");
					Log.e("公告内容", data);

					// The content is passed in as an HTML string with UTF-8 encoding and no base
					// URL or history URL.
					webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 100:
				AlertDialog.Builder builder = new AlertDialog.Builder(NoticeDetail.this);
				builder.setTitle("温馨提示");
				builder.setMessage("附件下载成功，请到内存卡[96368公告附件]查看该附件");
				builder.setPositiveButton("我知道了", null);
				builder.show();
				break;
			case -100:
				Toast.makeText(NoticeDetail.this, "附件下载失败，请稍后再试", Toast.LENGTH_LONG).show();
				break;
			}
		}
	}

	/**
	 * Resolves both paths canonically, which follows .. segments and symbolic links. It then
	 * requires the target path to start with the directory path plus a separator. A target equal
	 * to the directory itself therefore fails; it must lie strictly inside.
	 */
	private static boolean isInDirectory(File dir, File target) throws IOException {
		String dirPath = dir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.startsWith(dirPath + File.separator);
	}

	private String getHtml(String str) {
		StringBuffer html = new StringBuffer();
		html.append("<html>");
		html.append("<head>");
		String temp = SystemUtils.userInfo.get("center_cookie");
		html.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />");
		html.append("<base href=\"http://notice.example\"/></head>");
		html.append("<body>");
		html.append(str);
		html.append("</body>");
		html.append("</html>");
		return html.toString();
	}

	protected void onPause() {
		super.onPause();
		System.out.println("aaaaaaa");
		
	}

	/**
	 * Back first walks the WebView history and falls through to the default back handling only
	 * when there is no earlier page. Any other key returns false without calling the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCoder, android.view.KeyEvent event) {
		boolean handled = false;
		if (webView.canGoBack() && keyCoder == KeyEvent.KEYCODE_BACK) {
			webView.goBack();
			handled = true;
		}

		else if (keyCoder == KeyEvent.KEYCODE_BACK) {
			handled = super.onKeyDown(keyCoder, event);
		}
		return handled;
	}

}

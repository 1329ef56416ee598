/*
 * Syncs notices from the server into local databases on a worker thread, then offers to show them.
 * On a first run, when there is no last update date, it looks up a group id, saves it in
 * preferences, and starts from 15 days back. It then requests up to 20 notice items since that
 * date and fetches the body of each one not already cached. Each fetched body has its images
 * rewritten to local copies and its links rewritten before the lists and bodies are saved. When
 * any notice arrived, it records today's date and shows a dialog that opens NoticeList.
 */
package com.velvilia.act.nitifycation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;

import com.velvilia.act.R;
import com.velvilia.db.NoticeContentDb;
import com.velvilia.db.NoticeListDb;
import com.velvilia.tools.FileUtils;
import com.velvilia.tools.HttpUtils;
import com.velvilia.tools.SystemUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NoticeThread implements Runnable{
	/**
	 * Start date in yyyyMMdd form, sent as beginDate; null, empty or the literal text "null" means
	 * a first run.
	 */
	private String lastUpdateTime;
	/**
	 * Group id sent as groupId; on a first run it is replaced by the looked-up id when a matching
	 * group is found.
	 */
	private String xsmpid ="";
	/**
	 * Shared by getNowDate and addDay, so both return yyyyMMdd strings.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
	Activity act;
	/**
	 * Optional progress dialog from the second constructor; run dismisses it once the sync ends,
	 * whether or not it succeeded.
	 */
	private ProgressDialog pd;
	public NoticeThread(Activity act,String _lastUpdateTime,String xsm){
		this.act = act;
		this.lastUpdateTime =_lastUpdateTime;
		this.xsmpid = xsm;
	}
	public NoticeThread(Activity act,String _lastUpdateTime,String xsm,ProgressDialog pd){
		this.act = act;
		this.lastUpdateTime =_lastUpdateTime;
		this.xsmpid = xsm;
		this.pd = pd;
	}
	@Override
	public void run() {
		// The Looper lets AlertDialog.Builder and show() work on this worker thread. Looper.loop()
		// at the end then keeps this thread running to serve it until it is dismissed.
		Looper.prepare();
		// Set only when the dialog is shown, because only then does a dismiss listener exist to
		// quit the Looper.
		boolean asked = false;
		try {
			boolean is1st = lastUpdateTime==null||lastUpdateTime.equals("")||lastUpdateTime.equals("null");
			if(is1st){
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				//取XSM的组
                String res =HttpUtils.postMethodReturnString("getGroup", params);
				HttpUtils http = new HttpUtils(res); 
				String rtn_code = http.getAttribute("rtn_code"); 
				// Only "0000" counts as success; on any other code xsmpid stays as it was passed
				// in.
				if(rtn_code.equals("0000")){
					String category_count = http.getAttribute("group_allCount");
					Set<String> tempHII = new HashSet<String>();
					// Takes the first group whose title contains the marker text, saves its id
					// under "xsmpid" and stops; if none matches, xsmpid is unchanged.
					for(int i=0;i<Integer.valueOf(category_count);i++){
						String parent_id = http.getAttribute("group_Id_"+i);
						String title = http.getAttribute("group_Title_"+i);
						if(title!=null&&title.indexOf("新商盟")!=-1){
							xsmpid = parent_id;
							//存储组ID
							writeFile_String("xsmpid", xsmpid);
							break;
						}
					}
				}
				// With no prior date, the item request starts 15 days before today; this date is
				// not saved here.
				lastUpdateTime = addDay(-15);
			}
			NoticeListDb db = new NoticeListDb(act);
			NoticeContentDb cdb = new NoticeContentDb(act);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("groupId",xsmpid));
			params.add(new BasicNameValuePair("req","1"));
			params.add(new BasicNameValuePair("notic_num","20"));
			params.add(new BasicNameValuePair("beginDate",lastUpdateTime));
			
			String res = HttpUtils.postMethodReturnString("getItem", params);
			HttpUtils http = new HttpUtils(res);
			String rtn_code = http.getAttribute("rtn_code");
			List<String> hii = new ArrayList<String>();
			if(rtn_code.equals("0000")){
				String notice_num = http.getAttribute("notice_num");
				int count = 0;
				try{
					// A missing or non-numeric count becomes 0, so no items are processed and no
					// dialog appears.
					count = Integer.valueOf(notice_num);
				}catch(Exception e){
					count = 0;
				}
				String tmp = "";
				List<ContentValues> cvData = new ArrayList<ContentValues>();
				List<ContentValues> contentCvData = new ArrayList<ContentValues>();
				for(int i=0;i<count;i++){
					ContentValues cv = new ContentValues();
					String notice_sendTime = http.getAttribute("item_sendTime_"+i);
					// Keeps only the first 8 characters; a value shaped "yyyyMMdd…" that starts
					// with "20" becomes "MM月dd日", and shorter values are kept whole.
					if(notice_sendTime.length()>7){
						notice_sendTime = notice_sendTime.substring(0, 8);
						if(notice_sendTime.startsWith("20")){
							String mon = notice_sendTime.substring(4,6);
							String day = notice_sendTime.substring(6,8);
							notice_sendTime = mon+"月"+day+"日";
						}
					}
					//如果内容不存在的话
					params.clear();
					String item = http.getAttribute("item_noticeId_"+i);
					params.add(new BasicNameValuePair("itemId",item));
					String cContent = cdb.searchContent(item);
					// Bodies already in the content database are not fetched again.
					if(cContent==null||"".equals(cContent)){
						Log.e("CONTENT", cContent+"我执行了");
						String contentRes = "";
						// A failed request leaves contentRes empty; getRC then returns "", and the
						// item is listed without a body.
						try{
							contentRes = HttpUtils.postMethodReturnString("getItemContent",params);
						}catch(Exception e){
						}
						String rCode = getRC(contentRes);
						if("0000".equals(rCode)){
							String ncon = getContent(contentRes);
							ContentValues cvc = new ContentValues();
							cvc.put("nid", http.getAttribute("item_noticeId_"+i));
							cvc.put("content", ncon);
							contentCvData.add(cvc);
						}
					}
					// Each item is added to the list even when its body could not be fetched.
					cv.put("notice_id", http.getAttribute("item_noticeId_"+i));
					cv.put("notice_title", http.getAttribute("item_noticeTitle_"+i));
					cv.put("notice_time", notice_sendTime);
					cv.put("sendUserId", http.getAttribute("item_sendUserId_"+i));
					cv.put("uid", SystemUtils.userInfo.get("user_id"));
					// Builds the dialog extra: id, title and time are joined by "ZH=SW", and each
					// record ends with "ZH&SW".
					tmp += cv.getAsString("notice_id")+"ZH=SW"+cv.getAsString("notice_title")+"ZH=SW"+notice_sendTime+"ZH&SW";
					cvData.add(cv);
				}
				// The saved date advances only when at least one notice arrived; otherwise the
				// next run reuses the same beginDate.
				if(cvData!=null&&cvData.size()>0){
					final String temp = tmp;
					db.insterBrd(cvData);
					writeFile_String("lastUpdateTime", this.getNowDate());
					cdb.instertContent(contentCvData);
					AlertDialog.Builder builder = new AlertDialog.Builder(act);
					builder.setMessage("您有新公告");
					builder.setCancelable(true);
					builder.setPositiveButton("立即查看", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent itent = new Intent();
							try{
								itent.setClass(act,com.velvilia.act.nitifycation.NoticeList.class);
								itent.putExtra("NOTICE",temp);
								act.startActivity(itent);
							}catch(Exception e){
								Log.e("action", e.getMessage());
							}
						}
					});
					builder.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							// Ends Looper.loop below, so run returns after the dialog closes,
							// whichever button was used.
							Looper.myLooper().quit();
						}
					});
					asked = true;
				}
			}
		} catch (Exception e) {
			// Any exception ends the sync here with nothing shown, including a non-"0000" item
			// response or a non-numeric group count.
			e.printStackTrace();
		}
		// Runs before the loop, so the progress dialog closes while the notice dialog may still be
		// open.
		if(pd!=null){
			pd.dismiss();
		}
		// Without a dialog to serve, the loop ends at once.
		if(!asked){
			Looper.myLooper().quit();
		}
		Looper.loop();
	}
	
	/**
	 * 返回当前日期,格式为yyyyMMdd
	 * @return String
	 */
	public String getNowDate() {
		Date dt = new Date();
		String daystr = df.format(dt);
		return daystr;
	}

	/**
	 * Returns today shifted by num days in yyyyMMdd form; Calendar rolls across month and year
	 * ends, so -15 early in a month lands in the previous month.
	 */
	public String addDay(int num) {
		Calendar dd = Calendar.getInstance();// 设置日期为当天
		dd.add(Calendar.DAY_OF_MONTH, num);// 增加天数
		Date date = dd.getTime();
		String daystr = df.format(date);
		return daystr;
	}
	/**
	 * Prints the day of month 15 days before today, the same shift that addDay(-15) applies.
	 */
	public static void main(String[] args) {
		Calendar dd = Calendar.getInstance();//设置日期为当天
		dd.add(Calendar.DAY_OF_MONTH,-15);//增加天数
		dd.getTime();
		System.out.println(dd.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Posts a status-bar notification under id R.string.ci, so a new one replaces the previous
	 * one; tapping it opens IncomingMessageView.
	 */
	protected void showNotification() {
		NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence from = "新商盟公告";
		CharSequence message = "您收到一条新公告";
		PendingIntent contentIntent = PendingIntent.getActivity(act, 0,
				new Intent(act, IncomingMessageView.class), 0);
		String tickerText = act.getString(R.string.ci, message);
		Notification notif = new Notification(R.drawable.management,tickerText, System.currentTimeMillis());
		notif.setLatestEventInfo(act, from, message, contentIntent);
		nm.notify(R.string.ci, notif);
	}

	/**
	 * Writes into the "config" preferences; commit saves synchronously on the calling thread.
	 */
	public void writeFile_String(String key, String value) {
		SharedPreferences pro = act.getSharedPreferences("config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pro.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Stores the count in "config" keyed by the current user id, so each user keeps a separate
	 * count.
	 */
	public void setNoticeCount(int count) {
		SharedPreferences pro = act.getSharedPreferences("config", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = pro.edit();
		e.putInt(SystemUtils.userInfo.get("user_id"), count);
		e.commit();
	}

	public int getNoticeCount() {
		SharedPreferences pro = act.getSharedPreferences("config", Context.MODE_PRIVATE);
		// Returns 0 when no count has been stored for this user.
		return pro.getInt(SystemUtils.userInfo.get("user_id"), 0);
	}
	/**
	 * Takes the text after the "noticeContent" key; ind+14 skips the 13-letter key and one
	 * separator, so "noticeContent=abc" yields "abc". It then undoes a fixed set of percent
	 * escapes and turns the "xsm039" marker into an apostrophe. A fragment is wrapped in an html
	 * page with a base href so relative links resolve, then passed to changeRes. Returns "" when
	 * the key is absent.
	 */
	private static String getContent(String ress){
		String res = "";
		int ind = ress.indexOf("noticeContent");
		if(ind!=-1){
			 res = ress.substring(ind+14,ress.length());
			 // replaceAll takes regexes, but none of these patterns has special characters, so
			 // each acts as a literal replace.
			 res = res.replaceAll("%3C", "<");
			 res = res.replaceAll("%3E", ">");
			 res = res.replaceAll("%26", "&");
			 res = res.replaceAll("%2F", "/");
			 res = res.replaceAll("%20", " ");
			 res = res.replaceAll("%22", "\"");
			 res = res.replaceAll("xsm039", "'");
			 if(res.indexOf("<html>")==-1){
				 res = "<html><head><style type=\"text/css\">body {background-color: white}</style><base href=\"http://center.portal.example/\"/></head>"+res+"</html>";
			 }
			 res = changeRes(res);
			 Log.e("TMP", res);
		}
		return res;
	}
	// 下载正文中的图片到本地并改写图片和链接地址
	private static String changeRes(String res){
		try{
			Document dom = Jsoup.parse(res);
			Elements els = dom.getElementsByTag("img");
			for(int i=0;i<els.size();i++){
				Element el = els.get(i);
				String temp = el.attr("src");
				if(temp.indexOf("http://")==-1&&temp.indexOf("https://")==-1){
					String tp = temp.substring(temp.lastIndexOf("/")+1);
					// The local name is the current timestamp followed by the last path segment,
					// so "a/b.png" becomes timestamp + "b.png".
					String name = getNowTimeFF()+tp;
					String path = temp;
					int count = 5;
					boolean flag = false;
					// Makes up to 5 attempts; the src is rewritten to the local path whether or
					// not a download succeeded.
					while(count>0&&!flag){
						flag = getImge(path, name);
						if(!flag){
							count--;
						}
						Log.e("HELLO", count+"");
					}
					el.attr("src","file://"+ FileUtils.basePath + "/" + name);
				}else{
					String tp = temp.substring(temp.lastIndexOf("/")+1);
					String name = getNowTimeFF()+tp;
					String path = temp;
					int count = 5;
					boolean flag = false;
					while(count>0&&!flag){
						flag = getImgeFromXSM(path, name);
						if(!flag){
							count--;
						}
						Log.e("HELLO", count+"");
					}
					el.attr("src","file://"+ FileUtils.basePath + "/" + name);
				}

			}
			try{
				els = dom.getElementsByTag("a");
				for(int i=0;i<els.size();i++){
					Element el = els.get(i);
					String temp = el.attr("href");
					String tp = temp.substring(temp.lastIndexOf("/")+1);
					String name = el.text();
					if(temp.indexOf("http://")==-1&&temp.indexOf("https://")==-1){
						// Relative links are prefixed with the xsmCenter value as it is, with no
						// slash added.
						temp = SystemUtils.userInfo.get("xsmCenter")+temp;
					}
					try{
						byte[] bs=name.getBytes("utf-8");
						name=new String(bs,"utf-8");
					}catch(Exception e){
					}
					el.attr("href",temp+"ZHSW"+name);
				}
			}catch(Exception r){}
			res = dom.html();
		}catch(Exception r){}
		return res;
	}
	/**
	 * Reads the four characters after "rtn_code" and one separator, so "rtn_code=0000" gives
	 * "0000"; returns "" when the key is absent.
	 */
	private static String getRC(String res){
		String ress = "";
		int ind = res.indexOf("rtn_code");
		if(ind!=-1){
			ress = res.substring(ind+9,ind+13);
		}
		return ress;
	}
	/** 
	  * @Description: 读取图片 
	  */  
	  private static  boolean getImge(String path,String filename) { 
		  // Fetches path relative to the center address, which defaults when unset, sending the
		  // stored center cookie. The file is copied into FileUtils.basePath/filename. The result
		  // turns true only after the whole body is written; any exception yields false.
		  boolean result = false;
	       try { 
	           String xsmCenter = SystemUtils.userInfo.get("xsmCenter");
	           if(xsmCenter==null||"".equals(xsmCenter)){
	        	   xsmCenter = "http://center.portal.example";
	           }
	           URL url = new URL(xsmCenter+"/"+path); 
	           HttpURLConnection con = (HttpURLConnection) url.openConnection(); 
	           String temp = SystemUtils.userInfo.get("center_cookie");
	           if(temp==null){
	        	   temp = "";
	           }
	           File f = new File(FileUtils.basePath);
	           if(!f.exists()){
	        	   f.mkdirs();
	           }
	           con.setRequestProperty("Cookie", temp); 
	           con.setReadTimeout(20*1000);//设置超时 
	           // The connect wait is 2 s; each read may wait 20 s.
	           con.setConnectTimeout(2*1000); 
	           con.setDoInput(true);//需要输入 
	           con.setRequestMethod("GET"); 
	           InputStream input = con.getInputStream(); 
	           FileOutputStream out = new FileOutputStream(new File(FileUtils.basePath + "/" + filename)); 
	           //生成文件 
	           byte[] buffer = new byte[1024]; 
	           while (true) { 
	               int len = -1; 
	               len = input.read(buffer);//读取输入流 
	               if (len == -1) { 
	                   break; 
	               } 

	               out.write(buffer, 0, len); 
	           }
	           out.close(); 
	           input.close(); 
	           result = true;
	       }catch (Exception e) { 
	       } 
	       return result;
	  } 
	  /**
	   * Downloads an absolute URL into filename, which is a full path rather than one under
	   * basePath. Only the http scheme on port 80 is registered, so other schemes throw and return
	   * false. On any failure, the partial file is deleted.
	   */
	  public static boolean getFileFromXSM(String path,String filename) { 
		  try{
		  HttpParams httpParameters = new BasicHttpParams();  
          // Set the timeout in milliseconds until a connection is established.  
          // The default value is zero, that means the timeout is not used.  
          int timeoutConnection = 20000;  
          HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);  
          // Set the default socket timeout (SO_TIMEOUT)   
          // in milliseconds which is the timeout for waiting for data.  
          int timeoutSocket = 20000;
          
          HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);  
          HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);  
          HttpProtocolParams.setUseExpectContinue(httpParameters, true);  
          SchemeRegistry schemeRegistry = new SchemeRegistry();  
          schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));  
          ClientConnectionManager cm = new ThreadSafeClientConnManager(  
           httpParameters, schemeRegistry);  
          HttpClient client = new DefaultHttpClient(cm,httpParameters);  

	           String temp = SystemUtils.userInfo.get("center_cookie");
	           String xsmCenter = SystemUtils.userInfo.get("xsmCenter");
	           if(xsmCenter==null||"".equals(xsmCenter)){
	        	   xsmCenter = "http://center.portal.example";
	           }
	           HttpGet get = new HttpGet(path);
	           // The center session cookie goes to the center host alone.
	           if(temp==null||!new URL(xsmCenter).getHost().equalsIgnoreCase(get.getURI().getHost())){
	        	   temp = "";
	           }
	           get.addHeader("cookie",temp);
	           HttpResponse response = client.execute(get);  
	           HttpEntity entity = response.getEntity();
	           InputStream input = entity.getContent(); 
	           FileOutputStream out = new FileOutputStream(new File(filename)); 
	           byte[] buffer = new byte[1024]; 
	           while (true) { 
	               int len = -1; 
	               len = input.read(buffer);//读取输入流 
	               if (len == -1) { 
	                   break; 
	               } 

	               out.write(buffer, 0, len); 
	           }
	           out.close(); 
	           input.close(); 
	           return true;
		  }catch(Exception e){
			  Log.e("GETCONTENT", path+"="+e.getMessage());
			  try{
					File file = new File(filename);
					file.delete();
			  }catch(Exception r){}
			  try{
			  return false;
			  }catch(Exception r){}
		  }	
	        return false;
	  } 
	  /**
	   * Same as getImge, but path is already an absolute URL; the cookie goes to the center host alone.
	   */
	  private static  boolean getImgeFromXSM(String path,String filename) { 
		  Log.e(filename, path);
		  // Turns true only after the full body is copied; any exception logs and returns false.
		  boolean result = false;
	       try { 
	           URL url = new URL(path); 
	           HttpURLConnection con = (HttpURLConnection) url.openConnection(); 
	           String temp = SystemUtils.userInfo.get("center_cookie");
	           String xsmCenter = SystemUtils.userInfo.get("xsmCenter");
	           if(xsmCenter==null||"".equals(xsmCenter)){
	        	   xsmCenter = "http://center.portal.example";
	           }
	           if(temp==null||!new URL(xsmCenter).getHost().equalsIgnoreCase(url.getHost())){
	        	   temp = "";
	           }
	           File f = new File(FileUtils.basePath);
	           if(!f.exists()){
	        	   f.mkdirs();
	           }
	           con.setRequestProperty("Cookie", temp); 
	           con.setReadTimeout(20*1000);//设置超时 
	           con.setConnectTimeout(2*1000); 
	           con.setDoInput(true);//需要输入 
	           con.setRequestMethod("GET"); 
	           InputStream input = con.getInputStream(); 
	           FileOutputStream out = new FileOutputStream(new File(FileUtils.basePath + "/" + filename)); 
	           //生成文件 
	           byte[] buffer = new byte[1024]; 
	           while (true) { 
	               int len = -1; 
	               len = input.read(buffer);//读取输入流 
	               if (len == -1) { 
	                   break; 
	               } 
	               out.write(buffer, 0, len); 
	           }
	           out.close(); 
	           input.close(); 
	           result = true;
	       }catch (Exception e) { 
	           Log.e("GETCONTENT", path+"="+e.getMessage());
	           try{
	           return false;
	           }catch(Exception r){}
	       } 
	       return result;
	  } 
	  /**
	   * Returns the current time as a 14-digit yyyyMMddHHmmss string.
	   */
	  private static String getNowTime(){
		  Calendar calendar = Calendar.getInstance();
			Date date = calendar.getTime();
			DateFormat df =new SimpleDateFormat("yyyyMMddHHmmss");
			String dt = df.format(date);
			return dt;
	  }
	  /**
	   * The six s letters pad the seconds to six digits, so 09:05:07 gives the time part
	   * "0905000007"; changeRes uses this as a file-name prefix.
	   */
	  private static String getNowTimeFF(){
		  Calendar calendar = Calendar.getInstance();
			Date date = calendar.getTime();
			DateFormat df =new SimpleDateFormat("yyyyMMddHHmmssssss");
			String dt = df.format(date);
			return dt;
	  }
}

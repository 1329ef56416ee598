/*
 * Sends form-encoded POSTs with the Apache HttpClient and parses ampersand-separated key=value
 * replies. The static helpers build the address from a base URL and an interface name, attach the
 * shared cookie, and return the body only for status 200. They differ in timeouts, base URL, body
 * charset and what they return on failure. Instances wrap one reply string and parse it once into
 * a map on the first attribute lookup.
 */
package com.velvilia.tools;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
	public static final String HTTPCODING="UTF-8";/*手机网页的编码要与页面的编码一致*/
	/**
	 * Base for post, postMethod1 and get; initHttpUtil uses url instead.
	 */
	public static String SERVERURL="";
	public static String url = "http://server.example/app/servlet";
	
	public static String AUTHCODE="";
	/**
	 * Sent as the Cookie header by post and postMethod1.
	 */
	public static String cookie="";
	public static String xsmcookie="";
	public static String xsmurl = "";
	public static Header[] header;
	/**
	 * Built lazily from rtnStringContent by the first getAttribute or getAttribute1 call and
	 * shared by both.
	 */
	private Map<String, String> param_map;
	private String rtnStringContent;
	
	
	public HttpUtils(String rtnStringContent) {
		super();
		this.rtnStringContent = rtnStringContent;
	}
public HttpUtils() {
	super();
}
	public static HttpEntity post(String intf, List<NameValuePair> params) throws ClientProtocolException, IOException{
		boolean flag=false;
		String url=SERVERURL+"/"+intf+".action";
		
		HttpPost request = null;
		
			request = new HttpPost(url);	
		if (params != null) {
			HttpEntity entity = new UrlEncodedFormEntity(params,
					HTTPCODING);
			request.setEntity(entity);
		}
		if (flag) {
			request.setHeader("Cookie", xsmcookie);
			Log.e("url", url+xsmcookie);
		}else{
			request.setHeader("Cookie", cookie);
		}
		
		HttpParams httpParams = new BasicHttpParams();
		// Connect and read timeouts are both 20 seconds.
		HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
		HttpConnectionParams.setSoTimeout(httpParams, 20000);
		HttpClient client = new DefaultHttpClient(httpParams);
		HttpResponse response;
		try {
			response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// The client is left open on success so the caller can still read the entity
					// stream.
					return response.getEntity();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached on a non-200 status or a failed request, both of which return null.
		client.getConnectionManager().shutdown();
		return null;
	}

	/**
	 * 
	 * @param intf
	 * @param params
	 * @return
	 */
	public static String postMethodReturnString(String intf,
			List<NameValuePair> params) {

			HttpEntity he;
			try {
				he = post(intf, params);
				// An empty string means a non-200 status or a failed request; null means reading
				// the body or encoding the form failed.
				if (he == null)
					return "";
				else {
					String s = EntityUtils.toString(he, HTTPCODING);
					Log.v(intf,"返回值"+ s);

					return s;
				}				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}		
		return null;
	}

	public static StringBuffer postMethod1(String intf,
			List<NameValuePair> params) {
		try {
			// Works like post but with 10-second timeouts, and the body is decoded as GB2312
			// instead of UTF-8.
			HttpPost request = new HttpPost(SERVERURL + "/" + intf + ".action");
			HttpEntity entity = null;
			if (params != null) {
				entity = new UrlEncodedFormEntity(params, HTTPCODING);
				request.setEntity(entity);
			}

			request.setHeader("Cookie", cookie);

			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpConnectionParams.setSoTimeout(httpParams, 10000);

			HttpClient client = new DefaultHttpClient(httpParams);

			HttpResponse response;
			entity = null;
			try {
				response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					entity = response.getEntity();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			StringBuffer sb = new StringBuffer();
			if (entity == null)
				return null;
			InputStream is = entity.getContent();
			BufferedReader br = new BufferedReader(new InputStreamReader(is,
					"GB2312"));
			// Lines are joined without separators, so line breaks in the reply are lost.
			do {
				String data = br.readLine();
				if (data == null)
					break;
				sb.append(data);
			} while (true);
			br.close();
			 return sb;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		
		return null;
	}

	/**
	 * Returns null both for a non-200 reply and for an I/O failure; the declared exceptions are
	 * caught inside and never thrown.
	 */
	public static String postMethod(String intf,
			List<NameValuePair> params) throws ClientProtocolException,
			IOException {
		try {
			HttpEntity he = post(intf, params);
			if (he == null)
				return null;
			String s=EntityUtils.toString(he, HTTPCODING);
			Log.d(intf,"返回值" + s);
			return s;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String initHttpUtil(String intf,
			List<NameValuePair> params) {
		// Stays empty if the request throws; a non-200 status sets null instead, so callers can
		// tell the two cases apart.
		String res = "";
		try {
			/* 创建POST请求对象 */
			HttpPost request = new HttpPost(url + "/" + intf + ".action");
			System.out.println("url:"+url);
			if (params != null) {
				HttpEntity entity = new UrlEncodedFormEntity(params,
						HTTPCODING);
				request.setEntity(entity);
			}
			// Uses the url field as the base, sends no cookie and waits up to 60 seconds.
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
			HttpConnectionParams.setSoTimeout(httpParams, 60000);
			HttpClient client = new DefaultHttpClient(httpParams);
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				res = EntityUtils.toString(response.getEntity(), HTTPCODING);
			} else {
				res = null;
			}
		} catch (Exception e) {
			Log.v("initHttpUtil", e.getMessage()+"");
		}
		return res;
	}
	
	  
	/**
	 * Sends a POST, not a GET, to SERVERURL/intf with no ".action" suffix and default client
	 * settings; exceptions from execute reach the caller.
	 */
	public static HttpEntity get(String intf)
			throws ClientProtocolException, IOException {
		/* 创建POST请求对象 */
		HttpPost request = new HttpPost(SERVERURL + "/" + intf);
		
		HttpClient httpClient = new DefaultHttpClient();
		
		/* 执行客户端请求，httpResponse是服务器端响应对象 */
		HttpResponse httpResponse = null;
	
			httpResponse = httpClient.execute(request);
	
		/* 判断是否请求成功 */
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			/* 取得服务器端返回的数据 */
			return httpResponse.getEntity();
		}
		return null;
	}

	
	public String getAttribute(String parameterName) {
		if (param_map == null) {
	    	if(rtnStringContent==null)
	    		return null;
	    	String params = rtnStringContent.trim();
	    	// Drops everything up to and including the text "Connection: close", which is 17
	    	// characters long.
	    	int nStart = params.indexOf("Connection: close");
	    	if(nStart != -1) {
	    		params = params.substring(nStart+17, params.length());
	    	}
	    	param_map = new HashMap<String, String>();
	    	
	    	int nPosSub;
	    	int nPos = params.indexOf("&");
	    	int nLenParams_old;
	    	int nLenParams_new;
	    	// Splits on "&": "a=1&b=x%20y" stores a=1, then b="x y". On the last piece nPos is -1,
	    	// so substring(0) leaves params unchanged and the equal-length check ends the loop.
	    	while (nPos >= 0 || params.equals("") == false) {
	    		nLenParams_old = params.length();
	    		String param = "";
	    		if(nPos == -1 && params.equals("") == false)
	    			param = params;
	    		else
	    			param = params.substring(0, nPos);
	    		nPosSub = param.indexOf("=");
	    		// Pieces without "=" are skipped and a repeated key keeps its last value; an
	    		// illegal escape such as a lone "%" makes URLDecoder throw out of this method.
	    		if (nPosSub >= 0) {
	    			String chParm = "";
	    			String s=param.substring(nPosSub + 1, param.length());
	    				try {
							chParm=URLDecoder.decode(s, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
	    			
					param_map.put(param.substring(0, nPosSub), chParm);
	    		}
	    		params = params.substring(nPos + 1, params.length());
	    		nPos = params.indexOf("&");
	    		nLenParams_new = params.length();
	    		
	    		if(nLenParams_new == nLenParams_old)
	    			break;
	    	}
	    }
	    	// Once the map exists every later call reuses it, so whichever of getAttribute or
	    	// getAttribute1 runs first decides whether values are URL-decoded. Missing keys give
	    	// "", and a null reply gives null.
	    	String res = (param_map.get(parameterName));
		if(res == null) {
	    		res = "";
	    	}
		return res;
	}
	
	/**
	 * Same parsing as getAttribute, but values stay URL-encoded.
	 */
	public String getAttribute1(String parameterName) {
		if (param_map == null) {
	    	if(rtnStringContent==null)
	    		return null;
	    	String params = rtnStringContent.trim();
	    	int nStart = params.indexOf("Connection: close");
	    	if(nStart != -1) {
	    		params = params.substring(nStart+17, params.length());
	    	}
	    	param_map = new HashMap<String, String>();
	    	
	    	int nPosSub;
	    	int nPos = params.indexOf("&");
	    	int nLenParams_old;
	    	int nLenParams_new;
	    	while (nPos >= 0 || params.equals("") == false) {
	    		nLenParams_old = params.length();
	    		String param = "";
	    		if(nPos == -1 && params.equals("") == false)
	    			param = params;
	    		else
	    			param = params.substring(0, nPos);
	    		nPosSub = param.indexOf("=");
	    		if (nPosSub >= 0) {
	    			// 值不做URL解码
	    			String chParm =param.substring(nPosSub + 1, param.length());
					param_map.put(param.substring(0, nPosSub), chParm);
	    		}
	    		params = params.substring(nPos + 1, params.length());
	    		nPos = params.indexOf("&");
	    		nLenParams_new = params.length();
	    		
	    		if(nLenParams_new == nLenParams_old)
	    			break;
	    	}
	    }
	    	String res = (param_map.get(parameterName));
		if(res == null) {
	    		res = "";
	    	}
		return res;
	}	
	/**
	 * Null until one of the attribute lookups has run.
	 */
	public Map<String, String> getParam_map() {
		return param_map;
	}
}

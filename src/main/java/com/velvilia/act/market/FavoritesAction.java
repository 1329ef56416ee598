/*
 * Handles taps, long presses and the search button for the cigarette market and favorites lists. A
 * tap opens a quantity prompt, or the action menu when the object was built with a chooser dialog.
 * A long press opens a menu for order, details, description and delete. Ordering and deleting run
 * a check or a network call on a background thread, store the outcome in shared fields, and post a
 * message code to the handler, which finishes the work on the UI thread. A click must set
 * currentData before either path runs, and the host passed as superMarket is told to reload its
 * cart marks after an add.
 */
package com.velvilia.act.market;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvilia.act.R;
import com.velvilia.act.trolley.EditTextFilter;
import com.velvilia.db.FavoritesDb;
import com.velvilia.tools.HttpUtils;
import com.velvilia.tools.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FavoritesAction implements AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener,View.OnClickListener,AdapterView.OnItemSelectedListener{
	private String cmd;
	private Context act;
	/**
	 * Held as Object so either a SuperMarket or a FavoritesList can be the host; the handler
	 * checks its type with instanceof before calling back into it.
	 */
	private Object superMarket;
	MarketCtrl ctrl=new MarketCtrl();
	/**
	 * Set only by the dialog constructor; in that mode a tap closes dia and opens the long-press
	 * menu instead of the quantity prompt.
	 */
	boolean isA=false;
	/**
	 * Quantity field of the prompt opened most recently; the worker thread in addTroolley reads
	 * it, and handler case 01 replaces it.
	 */
	EditText cgtnum;
	AlertDialog dia;
	ProgressDialog dialog;
	private final static int MESSAGETYPE_01 = 1;// 添加到购物车
	private final static int MESSAGETYPE_02 = 2;// 删除数据
	private final static int MESSAGETYPE_03 = 3;// 删除失败
	private TextView tv;
	/**
	 * Row map of the item clicked last; the order flow writes cgt_demand, qty_lmt and cgt_num into
	 * this map itself rather than into a copy.
	 */
	private Map<String, Object> currentData;
	/**
	 * Result of MarketCtrl.CheackOrder as the handler reads it: index 0 is a status code matched
	 * by prefix, index 1 becomes the quantity text, and index 2 is stored as qty_lmt. A quantity
	 * that fails to parse makes it three empty strings.
	 */
	private String[] cheackres;
	public FavoritesAction(AlertDialog dia,Context act,Object superMarket){
		this.dia = dia;
		this.act = act;
		this.superMarket=superMarket;
		isA = true;
	}
	public FavoritesAction(String cmd){
		this.cmd = cmd;
	}

	public FavoritesAction(Context act){
		this.act = act;
	}

	public FavoritesAction(Context act, Object superMarket) {
		this.act = act;
		this.superMarket = superMarket;
	}
	public FavoritesAction(Context act, Object superMarket,TextView tv){
		this.act = act;
		this.superMarket = superMarket;
		this.tv=tv;
	}
	public  void setsuperMarket(SuperMarket sm) {
		this.superMarket = sm;
	}
	AlertDialog alert;
	/**
	 * Maps a spinner's view id to its selected text; onItemSelected fills it, and a new choice on
	 * the same spinner replaces the old one.
	 */
	HashMap<Integer, String> condition = new HashMap<Integer, String>();
	/**
	 * Separates the two bounds in a price-range label, e.g. 10-20元.
	 */
	public static final String priceSeqChar = "-";
	private static final String jpSeqChar = " ";//简拼分隔字符
	/**
	 * Parsed quantity handed from the worker thread to the handler's fallback branch, which stores
	 * it as cgt_demand.
	 */
	private int temp;


	@Override
	public void onItemClick(AdapterView<?> adapter, View arg1, int pos, long arg3) {
		// A tap from the chooser dialog acts like a long press, so the user lands on the action
		// menu.
		if(isA){
			dia.dismiss();//关闭 弹出选择窗
			onItemLongClick(adapter, arg1, pos, arg3);
			return;
		}
		String has_order = SystemUtils.marketInfo.get("has_order");
		if(has_order != null && has_order.equals("2")){//状态为2时不允许下单
			Toast.makeText(act, "订单已提交业务系统,不允许再次订购！[错误码：X0004]",3000).show();
			return;
		}
		// Only Map items get a prompt; any other item type is ignored.
		Object object = adapter.getItemAtPosition(pos);
		if(object != null && object instanceof Map<?, ?>){
			currentData = (Map<String, Object>)object;
			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			cgtnum=new EditText(act);
			InputFilter[]  iFs={new EditTextFilter(5)};
			cgtnum.setFilters(iFs);
			// No sign but a decimal point is allowed, so an entry such as 2.5 gets through;
			// Integer.valueOf then rejects it, interrot is set, and nothing is added.
			DigitsKeyListener numericOnlyListener = new DigitsKeyListener(false, true);
			cgtnum.setKeyListener(numericOnlyListener); 
			builder.setTitle("请输入订购数量");
			builder.setView(cgtnum);
			builder.setNegativeButton("取消", null);
			builder.setPositiveButton("订购", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					// Flag 1 makes the typed quantity the stored cgt_demand.
					addTroolley(1);
				}
			});
			builder.show();
			// After 700 ms the soft keyboard is toggled so it shows over the prompt; cancelling
			// inside run ends the timer's thread after this single task.
			final Timer timer = new Timer();  
			timer.schedule(new TimerTask() {  
				public void run() {  
					timer.cancel();
					InputMethodManager inputManager =  
							(InputMethodManager)cgtnum.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
					inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
				}}, 700);  


		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View arg1, int position, long arg3) {
		if(isA){
			dia.dismiss();//关闭 弹出选择窗
		}
		Object object = adapter.getItemAtPosition(position);
		if(object != null && object instanceof Map<?, ?>){
			currentData = (Map<String, Object>)object;
			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			List<String> menuList = new ArrayList<String>();
			// DoSomeThing dispatches on positions 0 to 3, so this order must match its branches.
			String[] menuItems = {"订购","详情","介绍","删除"};
			for (int i = 0; i < menuItems.length; i++) {
				menuList.add(menuItems[i]);
			}
			ArrayAdapter<String> arr = new ArrayAdapter<String>(act,
					android.R.layout.simple_list_item_1, menuList);
			ListView listView = new ListView(act);
			listView.setAdapter(arr);
			listView.setOnItemClickListener(new DialogClick());
			builder.setView(listView);
			alert = builder.create();
			alert.show();
			return true;
		}
		// Returning false leaves the press unconsumed when the item is not a Map.
		return false;
	}

	/***点击详情，介绍，订购等按钮***/
	private class DialogClick implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> adapter, View arg1, int pos,
				long arg3) {
			DoSomeThing(adapter, arg1, pos, arg3);
		}
	}
	/**
	 * Acts only once onItemLongClick has created alert, and dismisses the menu first; the order
	 * prompt here has no delayed keyboard toggle.
	 */
	private void DoSomeThing(AdapterView<?> arg0, View arg1, int position, long arg3){
		if(alert != null){
			alert.dismiss();
			if(position == 0){//订购
				String has_order = SystemUtils.marketInfo.get("has_order");
				if(has_order != null && has_order.equals("2")){//状态为2时不允许下单
					Toast.makeText(act, "订单已提交业务系统,不允许再次订购！[错误码：X0004]",3000).show();
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(act);
				cgtnum=new EditText(act);
				DigitsKeyListener numericOnlyListener = new DigitsKeyListener(false, true);
				cgtnum.setKeyListener(numericOnlyListener); 

				InputFilter[]  iFs={new EditTextFilter(5)};
				cgtnum.setFilters(iFs);
				builder.setTitle("请输入订购数量");
				builder.setView(cgtnum);
				builder.setNegativeButton("取消", null);
				builder.setPositiveButton("订购", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						addTroolley(1);
					}
				});
				builder.show();
			}else if(position == 1){
				ctrl.SeeDetailInfo(act, currentData);
			}else if(position == 2){
				ctrl.seeDesc(act, currentData);
			}else if(position == 3){
				delete();
			}
		}
	}
	/**
	 * Shows progress, then posts delFromFav on a worker thread with a count of 1 and a single code
	 * under cgt_code_0. The dialog field is shared with addTroolley, and the handler dismisses
	 * whichever one is current.
	 */
	private void delete(){
		dialog = new ProgressDialog(act);
		dialog.setTitle("提示");
		dialog.setMessage("正在提交删除指令...");
		dialog.setIndeterminate(true);
		dialog.show();

		new Thread(){
			public void run() {
				String cgt_code = (String)currentData.get("cgt_code");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("list_fav_count", "1"));
				params.add(new BasicNameValuePair("cgt_code_0",cgt_code));            
				String res = HttpUtils.postMethodReturnString("delFromFav",params);

				HttpUtils hu = new HttpUtils(res);
				String rtn_code = hu.getAttribute("rtn_code");
				//rtn_code=0000 删除成功，删除本地记录并刷新列表；rtn_code=0001 删除失败
				Message msg_listData = new Message();
				if("0000".equals(rtn_code)){
					FavoritesDb favorites = new FavoritesDb(act);
					favorites.Delete("cgt_code='" + cgt_code + "'");
					msg_listData.what = MESSAGETYPE_02;
				}else{
					msg_listData.what = MESSAGETYPE_03;
				}
				handler.sendMessage(msg_listData);
			}
		}.start();
	}
	/**
	 * 更新UI线程
	 */
	private Handler handler = new Handler(){
		// The no-argument Handler is bound to the looper of the thread that built this object, so
		// these branches run there. Each branch dismisses the progress dialog first, and any
		// exception is logged so the screen stays as it was.
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {

				case MESSAGETYPE_01://添加到购物车
					dialog.dismiss();
				// A new field that is never shown carries cheackres[1], so the cgt_num stored
				// below comes from the check result, as an Editable and not a String.
				cgtnum=new EditText(act);

				DigitsKeyListener numericOnlyListener = new DigitsKeyListener(  
						false, true);  
				cgtnum.setKeyListener(numericOnlyListener); 
				InputFilter[]  iFs={new EditTextFilter(5)};
				cgtnum.setFilters(iFs);
				if(cheackres != null && (!cheackres.equals(""))){
					cgtnum.setText(cheackres[1]);
					String dfs = cheackres[2];
				}

				// "-4" and "-6" add with the returned quantity and limit. "-7" and a quantity that is not
				// an integer add nothing. Any other code also sets cgt_demand to the number that was typed.
				if(cheackres[0].startsWith("-4")){
					currentData.put("qty_lmt", cheackres[2]);
					currentData.put("cgt_num", cgtnum.getText());
					ctrl.addTroolley(act, currentData, superMarket);//添加到购物车
					// Only SuperMarket and FavoritesList hosts are recognised; any other host gets
					// no refresh of its cart marks.
					if(superMarket instanceof SuperMarket){
						SuperMarket ma=(SuperMarket)superMarket;
						ma.noticeloadcheack();
					}
					if(superMarket instanceof FavoritesList){
						FavoritesList fa=(FavoritesList)superMarket;
						fa.noticeloadcheack();
					}
				}else if(cheackres[0].startsWith("-6")){
					currentData.put("qty_lmt", cheackres[2]);
					currentData.put("cgt_num", cgtnum.getText());
					ctrl.addTroolley(act, currentData, superMarket);//添加到购物车
					if(superMarket instanceof SuperMarket){
						SuperMarket ma=(SuperMarket)superMarket;
						ma.noticeloadcheack();
					}
					if(superMarket instanceof FavoritesList){
						FavoritesList fa=(FavoritesList)superMarket;
						fa.noticeloadcheack();
					}
				}else if(interrot || cheackres[0].startsWith("-7")){
				}else{
					currentData.put("cgt_demand", temp);
					currentData.put("qty_lmt", cheackres[2]);
					currentData.put("cgt_num", cgtnum.getText());
					ctrl.addTroolley(act, currentData, superMarket);//添加到购物车
					if(superMarket instanceof SuperMarket){
						SuperMarket ma=(SuperMarket)superMarket;
						ma.noticeloadcheack();
					}
					if(superMarket instanceof FavoritesList){
						FavoritesList fa=(FavoritesList)superMarket;
						fa.noticeloadcheack();
					}
				}
				break;
				case MESSAGETYPE_02://删除数据
					dialog.dismiss();
				// Uses the same table list and join as FavoritesList. Both the cast and tv need
				// the three-argument constructor with a FavoritesList host; otherwise the
				// exception is logged and the list is not refreshed.
				List<Map<String, Object>> listData = new FavoritesDb(act).searchBySql("favorites t1,cigar t2","t1.cgt_code=t2.cgt_code");
				FavoritesList fl = (FavoritesList)superMarket;
				fl.adapter.setData(listData);
				fl.adapter.notifyDataSetChanged();
				tv.setText("收藏夹中共有"+listData.size()+"种卷烟");//设置收藏夹中的卷烟种类
				break;
				case MESSAGETYPE_03://删除失败
					dialog.dismiss();
					AlertDialog.Builder builder = new AlertDialog.Builder(act);
				builder.setTitle("删除失败，请稍候再试！");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialoginterface, int which) {
						dialoginterface.dismiss();
					}
				});
				builder.show();
				break;
				default:
					break;
				}
			} catch (Exception e) {
				Log.v("",e.getMessage());
			}
		};
	};
	/**
	 * Written by the worker thread and read by the handler; true means the typed quantity was not
	 * an integer, so the add is skipped.
	 */
	private boolean interrot=false;
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		Activity activity = (Activity)act;
		switch (v.getId()) {
		// Builds a filter of fragments that each start with " and ", then passes it as the ext
		// extra to SuperMarket; with nothing chosen, ext is an empty string.
		case R.controls.searchdo:
			StringBuffer s = new StringBuffer();
			if(!condition.isEmpty() && condition.size() > 0){
				if(condition.containsKey(R.controls.brand) && !condition.get(R.controls.brand).equals("全部")){//品牌
					s.append(" and cgt_brand_name='").append(condition.get(R.controls.brand)).append("'");
				}
				if(condition.containsKey(R.controls.seltype) && !condition.get(R.controls.seltype).equals("全部")){//卷烟类型
					s.append(" and brd_type_name='").append(condition.get(R.controls.seltype)).append("'");
				}
				if(condition.containsKey(R.controls.typelist) && !condition.get(R.controls.typelist).equals("全部")){//品类
					s.append(" and cgt_type_name='").append(condition.get(R.controls.typelist)).append("'");
				}
				if(condition.containsKey(R.controls.pricelist) && !condition.get(R.controls.pricelist).equals("全部")){//金额区间
					String price = condition.get(R.controls.pricelist);
					// A label with 以下 (below) gives an upper bound and one with 以上 (above) gives a
					// lower bound, each from the number before 元, e.g. 20元以下 becomes " and price
					// <=20".
					if(price.contains("以下")){
						s.append(" and price <=").append(price.substring(0,price.indexOf("元")));
					}else if(price.contains("以上")){
						s.append(" and price >=").append(price.substring(0,price.indexOf("元")));
					}else if(price.contains(priceSeqChar)){
						// Drops the last character and splits on "-": 10-20元 becomes 10-20, then
						// ["10","20"], which gives " and price >=10 and price <=20"; any elements
						// after the second are ignored.
						String[] t = price.substring(0,price.length()-1).split(priceSeqChar);
						for (int i = 0; i < t.length; i++) {
							if(i == 0){
								s.append(" and price >=").append(t[i]);
							}else if(i == 1){
								s.append(" and price <=").append(t[i]);
							}
						}
					}
				}
			}
			AutoCompleteTextView atv=(AutoCompleteTextView)activity.findViewById(R.controls.jp);
			if(atv != null && !atv.getText().toString().equals("")){
				// Only the text before the first comma is used, and it is matched against either
				// name or cgt_name.
				String[] t1 = atv.getText().toString().split(",");
				if(t1 != null && t1.length > 0){
					String keyword = t1[0].replace("'", "''");//转义单引号
					s.append(" and (name like '%").append(keyword).append("%'");//卷烟名称
					s.append(" or cgt_name like '%").append(keyword).append("%')");//商品名称
				}
			}
			CheckBox c1=(CheckBox)activity.findViewById(R.controls.search_cx);
			// With promotion checked, only rows whose promote is non-null and non-empty match.
			if(c1.isChecked()){//是否促销
				s.append(" and (promote is not null and  promote!='')");
			}
			intent.putExtra("ext", s.toString());
			intent.setClass(act,SuperMarket.class);
			act.startActivity(intent);
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long arg3) {
		// Stores the item's text under the spinner's id for the searchdo branch of onClick.
		String selected = parent.getItemAtPosition(pos).toString();
		condition.put(parent.getId(), selected);
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {}

	/**
	 * 检查订购数量并添加到购物车
	 * @param flag 值为1时以订购数量作为存量
	 */
	private void addTroolley(final int flag){
		// Shows progress, then on a worker thread parses the quantity, sets cgt_demand, runs the
		// order check, and posts MESSAGETYPE_01 either way.
		dialog = new ProgressDialog(act);
		dialog.setTitle("提示");
		dialog.setMessage("正在检查数据,请稍候...");
		dialog.setIndeterminate(true);
		dialog.show();
		new Thread() {
			public void run() {
				String cgt_code = (String) currentData.get("cgt_code");//编码
				Message msg_listData = new Message();
				msg_listData.what = MESSAGETYPE_01;

				int cgt_num = 0;
				// An empty field leaves cgt_num at 0, and the check still runs.
				if ((cgtnum.getText().toString().length()) > 0) {
					try {
						cgt_num = Integer.valueOf(cgtnum.getText().toString());// 订购数量
						interrot = false;
					} catch (Exception e) {
						// A failed parse skips the check and posts at once, with empty results.
						interrot = true;
						cheackres = new String[3];
						cheackres[0] = "";
						cheackres[1] = "";
						cheackres[2] = "";
						handler.sendMessage(msg_listData);
						return;
					}
				}
				temp = cgt_num;
				Object cgt_demand = currentData.get("cgt_demand");// 可用存量
				// Both calls in this class pass 1; any other flag keeps an existing non-empty
				// cgt_demand and falls back to the quantity only when it is missing.
				if (flag == 1) {
					currentData.put("cgt_demand", temp);
				} else {
					if (cgt_demand != null && !cgt_demand.equals("")) { //判断存量是否为空
						currentData.put("cgt_demand", cgt_demand.toString());// 存量
					} else {
						currentData.put("cgt_demand", temp);// 存量
					}
				}
				String qty_lmt = (String) currentData.get("qty_lmt");// 购买上限
				String is_multi = (String) currentData.get("is_multi");// 是否整条订购

				cheackres = MarketCtrl.CheackOrder(cgt_code, cgt_num, qty_lmt,
						is_multi);

				handler.sendMessage(msg_listData);
			}
		}.start();
	}
	/**
	 * True only when the whole string parses as an int, e.g. "12" gives true and "1.5" gives
	 * false.
	 */
	private boolean isnum(String ss){
		boolean b=false;
		try {
			Integer.valueOf(ss);
			b=true;
		} catch (Exception e) {}
		return b;
	}
}

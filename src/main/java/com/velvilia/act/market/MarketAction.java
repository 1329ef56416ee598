/*
 * Handles taps on market product lists and on the product search form: a tap opens an order
 * dialog, a long tap opens a four-item menu, and the search button turns spinner choices, a
 * keyword and a promotion checkbox into an SQL condition that is passed to the SuperMarket screen.
 * Ordering runs in two stages. addTroolley checks the entered quantity on a worker thread, then
 * the handler on the UI thread reads the result and passes the item to MarketCtrl.addTroolley,
 * after which a SuperMarket or FavoritesList owner is told to reload. currentData, cgtnum, temp
 * and cheackres are shared across these stages, so a dialog must set currentData and cgtnum before
 * addTroolley runs.
 */
package com.velvilia.act.market;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvilia.act.R;
import com.velvilia.act.trolley.EditTextFilter;
import com.velvilia.db.DataCenter;
import com.velvilia.tools.Constants;
import com.velvilia.tools.FileUtils;
import com.velvilia.tools.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MarketAction implements AdapterView.OnItemLongClickListener,
		AdapterView.OnItemClickListener, View.OnClickListener,
		AdapterView.OnItemSelectedListener {
    /**
     * Receives the favorites, detail, description and add-to-trolley calls for the tapped item.
     */
    MarketCtrl ctrl = new MarketCtrl();
    /**
     * Separator between the low and high bound in a price-range label such as "10-20元", used when
     * the search condition is built.
     */
    public static final String priceSeqChar="-";
    private static final String jpSeqChar=" ";
    /**
     * The long-press menu dialog; DoSomeThing does nothing while this is still null.
     */
    AlertDialog alert;
    /**
     * Dialog the list is shown in when the four-argument constructor is used; it is dismissed
     * before the item menu opens.
     */
    AlertDialog dia;
    /**
     * Map of the item tapped last, set by both click handlers; addTroolley and the handler later
     * write cgt_demand, qty_lmt and cgt_num into this same map.
     */
    private Map<String, Object> currentData;
    private Context act;
    /**
     * Owner screen; after an item is added, only a SuperMarket or FavoritesList instance is told
     * to reload.
     */
    private Object superMarket;
    private String cmd;
    BitmapFactory.Options options = new BitmapFactory.Options();
    private static final int MESSAGETYPE_01 = 1;
    private static final int MESSAGETYPE_02 = 2;
    ProgressDialog dialog = null;
    FileUtils fu=new FileUtils();
    /**
     * Quantity field of the order dialog opened last; each dialog replaces it, and addTroolley
     * reads whichever field was set most recently.
     */
    EditText cgtnum;
    /**
     * True only with the four-argument constructor, and it makes a plain tap open the long-press
     * menu instead of the order dialog.
     */
    boolean isA=false;
  public MarketAction(AlertDialog dia,Context act,Object superMarket) {
      this.dia = dia;
      this.act=act;
      this.superMarket=superMarket;
      this.isA=true;
  }
  public MarketAction(Context act) {
      this.act=act;
  }
  public MarketAction(Context act,Object superMarket) {
      this.act=act;
      this.superMarket=superMarket;
  }
  public MarketAction(String cmd) {
      this.cmd=cmd;
  }
  public void setsuperMarket(SuperMarket _superMarket){
      this.superMarket=_superMarket;
  }
	 /**
	  * Spinner selections keyed by spinner view id, filled by onItemSelected and read when search
	  * is pressed; each spinner keeps only its latest choice.
	  */
	 HashMap<Integer, String> condition =new HashMap<Integer, String>();
	 
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	    // In dialog mode the dialog is closed and the tap is handled like a long press.
	    if (isA) {
	        dia.dismiss();
	        onItemLongClick(parent, view, position, id);
	    }else {
	        // A has_order value of "2" blocks ordering; DoSomeThing applies the same check to its
	        // order menu entry.
	        String has_order=SystemUtils.marketInfo.get("has_order");
	        if (has_order!=null && has_order.equals("2")) {
	            
	            Toast.makeText(act, "订单已提交业务系统,不允许再次订购！[错误码：X0004]", 3000).show();
	            return ;
	        }
	        Object object = parent.getItemAtPosition(position);
	        // Taps on items that are not maps are ignored and no dialog opens.
	        if (object != null && (object instanceof Map<?, ?>)) {
	            currentData =(Map<String, Object>) object;
	            AlertDialog.Builder builder = new AlertDialog.Builder(act);
	            LayoutInflater inflater = LayoutInflater.from(act);
	            View layout = inflater.inflate(R.layout.market_addtrolley, null);
	            cgtnum = (EditText) layout
	                    .findViewById(R.id.market_addtrolley_num);
	            InputFilter[] iFs = {new EditTextFilter(5)};
	            cgtnum.setFilters(iFs);
	            
	            // The arguments mean unsigned with a decimal point allowed, so "1.5" can be typed;
	            // isnum rejects it later, which leads to the MESSAGETYPE_02 retry dialog.
	            DigitsKeyListener numericOnlyListener = new DigitsKeyListener(false,true); // 用于设置EditText只能输入数字
	            
	            cgtnum.setKeyListener(numericOnlyListener);
	            
	            String lmtstr = (String) currentData.get("qty_lmt");
	            String str="";
	            Object obj=currentData.get("inprovince");
	            String inp="";
	            // The bracketed inprovince prefix is added only when is_show_imported is "1" and
	            // the value is non-empty; for example, a value X gives "[X]" ahead of the name.
	            if ("1".equals(SystemUtils.marketInfo.get("is_show_imported"))&&obj!=null && !("").equals(obj) ) {
	                inp="["+obj.toString()+"]";
	            }
	            // If qty_lmt is missing or not an integer, the exception is swallowed and str
	            // stays empty, so the prompt falls back to the name without a limit.
	            if (lmtstr != null) {
	                int lmt;
	                try {
	                    lmt = Integer.parseInt(lmtstr);

                            // Only the wording of the limit differs between the two branches; the
                            // number comes from qty_lmt either way.
                            if (Constants.isGD) {
                                str=inp+currentData.get("cgt_name") + ",可用量"
                                        + lmt + ",请输入订购数量";
                            }else {
                                str=inp+currentData.get("cgt_name") + ",限量" + lmt
                                        + ",请输入订购数量";
                            }
	                
	                } catch (Exception e) {
	                }
	            }
	            TextView tv = (TextView) layout
	                    .findViewById(R.id.market_addtrolley_showal);
	            if (str.equals("")) {
	                tv
	                        .setText(inp+currentData.get("cgt_name")
	                                + ",请输入订购数量");
	            } else {
	                tv.setText(str);
	            }
	            // 显示图片，
	            if (DataCenter.isShowImg) {
	                // The default path is written back into DataCenter, so later calls reuse it
	                // instead of rebuilding it.
	                if (DataCenter.ImageBasePath == null
	                        || DataCenter.ImageBasePath.equals("")) {// 如果图片存放的根路径为空，则按默认的放置
	                    String basePath = Environment.getDataDirectory()
	                            .getAbsolutePath();
	                    DataCenter.ImageBasePath = basePath + "/data/"
	                            + this.act.getPackageName();
	                }
	                String fileName = DataCenter.ImageBasePath + "/image/"
	                        + currentData.get("cgt_code") + ".png";
	                // The image is set only when <base>/image/<cgt_code>.png exists; otherwise the
	                // ImageView keeps the visibility from the layout.
	                boolean isfle = fu.isFileExistNotbase(fileName);
	                if (isfle) {
	                    Drawable drawable = Drawable.createFromPath(fileName);
	                    ImageView iv = (ImageView) layout.findViewById(R.id.market_addtrolley_image);
	                    iv.setBackgroundDrawable(drawable);
	                    iv.setVisibility(View.VISIBLE);
	                }
	            }
	            builder.setView(layout);
	            builder.setNegativeButton("取消", null);
	            builder.setPositiveButton("订购",
	                    new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog,
	                                int which) {
	                            // Flag 1 makes addTroolley overwrite cgt_demand with the entered
	                            // quantity.
	                            addTroolley(1);
	                        }
	                    });
	            builder.show();
	            // One-shot timer: it cancels itself and, 300 ms after the dialog is shown, toggles
	            // the soft keyboard for the quantity field.
	            final Timer timer = new Timer();
	            timer.schedule(new TimerTask() {
	    
	                public void run() {
	                    timer.cancel();
	    
	                    InputMethodManager inputManager = (InputMethodManager) cgtnum.getContext().
	                     getSystemService(Context.INPUT_METHOD_SERVICE);
	    
	                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

	                }
	    
	            },300);
	        }
	    }
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
	    if(isA){
	        dia.dismiss();
	    }
		// Returns true, consuming the long press, only when a menu was shown.
		boolean res = false;
		Object object = parent.getItemAtPosition(position);
		if (object != null && (object instanceof Map<?, ?>)) {
		    currentData = (Map<String, Object>) object;
			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			List<String> menuList = new ArrayList<String>();
			// The order of these labels fixes the positions handled in DoSomeThing: 0 favorites, 1
			// order, 2 details, 3 description.
			String[] menuItems = "收藏,订购,详情,介绍".split(",");
			for (int i = 0; i < menuItems.length; i++) {
				menuList.add(menuItems[i]);
			}
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
					act, android.R.layout.simple_list_item_1, menuList);
			ListView listView = new ListView(act);
			listView.setAdapter(arrayAdapter);
			listView.setOnItemClickListener(new DialogClick());
			builder.setView(listView);
			alert = builder.create();
			alert.show();
			res = true;
		}
		return res;
	}
	private class DialogClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			DoSomeThing(parent, view, position, id);
		}
	}
	private void DoSomeThing(AdapterView<?> parent, View view, int position,
			long id) {
		// alert is created by onItemLongClick; each branch acts on the item that opened the menu.
		if (alert != null) {
			alert.dismiss();
			if (position == 0) {
			    ctrl.addFavorites(act, this.currentData);
			} else if (position == 1) {
			    String has_order=SystemUtils.marketInfo.get("has_order");
	            if (has_order!=null && has_order.equals("2")) {
	                
	                Toast.makeText(act, "订单已提交业务系统,不允许再次订购！[错误码：X0004]", 3000).show();
	                return ;
	            }
	            AlertDialog.Builder builder = new AlertDialog.Builder(act);
				// A new bare EditText replaces cgtnum, so the later addTroolley call reads the
				// quantity typed here.
				cgtnum = new EditText(act); 
				DigitsKeyListener numericOnlyListener = new DigitsKeyListener(false,true); // 用于设置EditText只能输入数字
	            cgtnum.setKeyListener(numericOnlyListener);
				InputFilter[] iFs = {new EditTextFilter(5)};
				cgtnum.setFilters(iFs);
				String inp = "";
				Object obj=currentData.get("inprovince");
				// Same prefix rule as in onItemClick, but the text becomes the dialog title, with
				// no limit text or image.
				if ("1".equals(SystemUtils.marketInfo.get("is_show_imported")) && obj != null && !"".equals(obj)) {
					inp = "["+obj.toString()+"]";
				}
				inp += currentData.get("cgt_name");
				builder.setTitle(inp+",请输入订购数量");
				builder.setView(cgtnum);
				builder.setNegativeButton("取消", null);
				builder.setPositiveButton("订购",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								addTroolley(1);
							}
						});
				builder.show();
			} else if (position == 2) {
			    ctrl.SeeDetailInfo(act, this.currentData);
			} else if (position == 3) {
			    ctrl.seeDesc(act, this.currentData);
			} 
		}
	}
    @Override
    public void onClick(View v) {
        Intent intent =new Intent();
        // act must be an Activity here; any other Context fails this cast with a
        // ClassCastException.
        Activity activity=(Activity)act;
        switch (v.getId()) {
        case R.id.ivmarttImage://获取搜索商品条件
            intent.putExtra("flag", "search");
            intent.setClass(act, MarketTab.class);
            act.startActivity(intent);
            break;
        case R.controls.searchdo:
            StringBuffer s=new StringBuffer(); 
               
            if(!condition.isEmpty() && condition.size()>0){
                 // A "全部" choice adds no filter; single quotes are doubled to keep them inside the
                 // SQL literal, so a'b becomes a''b.
                 if(condition.containsKey(R.controls.brand) && !condition.get(R.controls.brand).equals("全部")){
                     s.append(" and mfr_name='"+condition.get(R.controls.brand).replace("'", "''")+"'");
                 }
                 if(condition.containsKey(R.controls.seltype) && !condition.get(R.controls.seltype).equals("全部")){
                     s.append(" and brd_type_name='"+condition.get(R.controls.seltype).replace("'", "''")+"'");
                 }
                 if(condition.containsKey(R.controls.typelist) && !condition.get(R.controls.typelist).equals("全部")){
                     s.append(" and cgt_type_name='"+condition.get(R.controls.typelist).replace("'", "''")+"'");
                 }
                 if(condition.containsKey(R.controls.pricelist) && !condition.get(R.controls.pricelist).equals("全部")){
                     String price=condition.get(R.controls.pricelist);
                     // For a label such as "100元以下", the text before "元" gives " and price <=100",
                     // and "以上" gives >= in the same way.
                     if(price.contains("以下")){
                         s.append(" and price <="+price.substring(0,price.indexOf("元")));
                     }else if(price.contains("以上")){
                         s.append(" and price >="+price.substring(0,price.indexOf("元")));
                     }else if(price.contains(priceSeqChar)){
                         // The last character is dropped before splitting: "10-20元" becomes
                         // "10-20", then " and price >=10 and price <=20"; any parts after the
                         // second are ignored.
                         String[] t=price.substring(0,price.length()-1).split(priceSeqChar);
                         for(int i=0;i<t.length;i++){
                             if(i==0){
                                 s.append(" and price >="+t[i]);
                             }else if(i==1){
                                 s.append(" and price <="+t[i]);
                             }
                         }
                     }
                 }
            }
             // Only the text before the first comma is used as the keyword, and it matches either
             // name or cgt_name.
             AutoCompleteTextView atv=(AutoCompleteTextView) activity.findViewById(R.controls.jp);
             if(atv!=null && !atv.getText().toString().equals("")){
                 String[] t=atv.getText().toString().split(",");
                 if(t!=null && t.length>0){
                     // 转义单引号，防止输入破坏查询语句
                     String keyword=t[0].replace("'", "''");
                     s.append(" and (name like '%"+keyword+"%'");
                     s.append(" or cgt_name like '%"+keyword+"%')");
                 }
             }
             
             // The activity layout must contain this checkbox, because a null result from
             // findViewById would throw here.
             CheckBox cx= (CheckBox) activity.findViewById(R.controls.search_cx);
             if(cx.isChecked()){
                 s.append(" and (promote is not null and  promote!='')");
             }
             // The extra is either empty or a series of clauses that each start with " and ".
             intent.putExtra("ext", s.toString());
             intent.setClass(act, SuperMarket.class);
             act.startActivity(intent);
                break;
        default:
            break;
        }
        
    }
/**
 * spiner选择时获取值添加至condition集合
 */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,
            long id) {                                 
        // The item's toString is stored under the spinner's id and replaces that spinner's earlier
        // choice.
        String selected=parent.getItemAtPosition(pos).toString();
        condition.put(parent.getId(),selected);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        
    }
    /**
     * Quantity parsed by the latest addTroolley call, or -1 when the field was empty; the handler
     * compares it with cgt_demand.
     */
    private int temp;
    
    /**
     * Runs on the thread whose looper it is bound to, and receives the worker's result after the
     * progress dialog.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGETYPE_01:
                dialog.dismiss();
                // This new field is never shown; it only carries cheackres[1], whose text is
                // stored as cgt_num.
                cgtnum = new EditText(act); 
                cgtnum.setBackgroundResource(R.drawable.inputbg);
                DigitsKeyListener numericOnlyListener = new DigitsKeyListener(false,true); // 用于设置EditText只能输入数字
                cgtnum.setKeyListener(numericOnlyListener);
                InputFilter[] iFs = {new EditTextFilter(5)};
                cgtnum.setFilters(iFs);
                // cheackres[0] holds the result code, [1] the quantity to order and [2] the limit
                // saved as qty_lmt.
                if (cheackres != null && !cheackres.equals("")) {
                    cgtnum.setText(cheackres[1]);
                    String s=cheackres[2];
                   
                    
                    // Codes starting with -4 or -6 add the item without touching cgt_demand; -7
                    // and -8 add nothing; any other code first raises cgt_demand.
                    if (cheackres[0].startsWith("-4")) {
                        currentData.put("qty_lmt", cheackres[2]);
                        currentData.put("cgt_num", cgtnum.getText());
                        ctrl.addTroolley(act, currentData,superMarket);
                        if (superMarket instanceof SuperMarket) {
                            SuperMarket ma=(SuperMarket)superMarket;
                            ma.noticeloadcheack();
                        }
                        if (superMarket instanceof FavoritesList) {
                            FavoritesList fa=(FavoritesList)superMarket;
                            fa.noticeloadcheack();
                        }
                    }else if (cheackres[0].startsWith("-6")) {
                        currentData.put("qty_lmt", cheackres[2]);
                        currentData.put("cgt_num", cgtnum.getText());
                        ctrl.addTroolley(act, currentData,superMarket);
                        if (superMarket instanceof SuperMarket) {
                            SuperMarket ma=(SuperMarket)superMarket;
                            ma.noticeloadcheack();
                        }
                        if (superMarket instanceof FavoritesList) {
                            FavoritesList fa=(FavoritesList)superMarket;
                            fa.noticeloadcheack();
                        }
                    } else if (cheackres[0].startsWith("-7")) {
                        
                    }else if (cheackres[0].startsWith("-8")) {
                       
                    }else {
                             // cgt_demand only grows: with a stored "5" and a temp of 8 it becomes
                             // 8, while a temp of 3 leaves it at 5; a non-integer stored value is
                             // left as it is.
                             Object cgt_demand = currentData.get("cgt_demand");
                               if (null != cgt_demand&&!cgt_demand.equals("")) {
                                   try {
                                       int ndemand = Integer.parseInt(cgt_demand.toString());
                                       if (temp > ndemand) {
                                           currentData.put("cgt_demand", temp);
                                       }
                                   } catch (Exception e) {
                                   }
                                }
                                 
                                currentData.put("qty_lmt", cheackres[2]);
                                currentData.put("cgt_num", cgtnum.getText());
                                ctrl.addTroolley(act, currentData,superMarket);
                                if (superMarket instanceof SuperMarket) {
                                    SuperMarket ma=(SuperMarket)superMarket;
                                    ma.noticeloadcheack();
                                }
                                if (superMarket instanceof FavoritesList) {
                                    FavoritesList fa=(FavoritesList)superMarket;
                                    fa.noticeloadcheack();
                                }
                    }
                } 
                break;
            // The retry field has no digit filter, and retrying with flag 0 keeps an existing
            // non-empty cgt_demand.
            case MESSAGETYPE_02:
                dialog.dismiss();
                cgtnum = new EditText(act); 
                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                builder.setTitle( "请输入整数值！");
                builder.setView(cgtnum);
                builder.setNegativeButton("取消", null);
                builder.setPositiveButton("订购",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                addTroolley(0);
                            }
                        });
                builder.show();
                break;
            default:
                break;
            }
        };
    };
    /**
     * Written by the worker thread before MESSAGETYPE_01 is sent, then read by the handler.
     */
    private String[] cheackres;
    /**
     * Shows the progress dialog on the UI thread, runs the order check on a worker thread, then
     * posts MESSAGETYPE_01 (checked) or MESSAGETYPE_02 (not an integer). The handler dismisses the dialog in
     * both cases. The dialog field is replaced on every call.
     */
    private void addTroolley(final int flag) {
        dialog = new ProgressDialog(this.act);
        dialog.setTitle("提示");
        dialog.setMessage("正在检查数据,请稍候...");
        dialog.setIndeterminate(true);
        dialog.show();
        Thread thread = new Thread() {
            public void run() {
                String cgt_code = (String) currentData.get("cgt_code");
                int cgt_num = -1;
                // An empty field skips parsing and passes -1 as the quantity to CheackOrder.
                if (cgtnum.getText().toString().length() > 0) {
                    boolean isef = isnum(cgtnum.getText().toString());
                    if (!isef) {
                        Message msg_listData = new Message();
                        msg_listData.what = MESSAGETYPE_02;
                        handler.sendMessage(msg_listData);
                        // An invalid entry returns before temp, cgt_demand or cheackres are
                        // touched.
                        return;
                    }
                    cgt_num = Integer.valueOf(
                            cgtnum.getText().toString());
                }
                 temp = cgt_num;
                 Object cgt_demand = currentData.get("cgt_demand");
                 // Flag 1 always stores the new quantity; otherwise a non-empty existing demand is
                 // kept as a string, and an empty one is replaced by temp, for example -1 when the
                 // field was blank.
                 if (flag==1) {
                     currentData.put("cgt_demand", temp);
                } else if (null != cgt_demand&&!cgt_demand.equals("")) {
                    currentData.put("cgt_demand", cgt_demand.toString());
                }else {
                    currentData.put("cgt_demand", temp);
                }
                
                String qty_lmt = (String) currentData.get("qty_lmt");
                String is_multi = (String) currentData.get("is_multi");
                 // The check uses the code, quantity, limit and multi flag of currentData as they
                 // are at this moment.
                 cheackres = MarketCtrl
                        .CheackOrder(cgt_code, cgt_num, qty_lmt, is_multi);
                 
             Message msg_listData = new Message();
             msg_listData.what = MESSAGETYPE_01;
             handler.sendMessage(msg_listData);
            }
        };
        thread.start();
    }
    /**
     * Accepts exactly what Integer.valueOf accepts: "12" and "-3" pass, while "1.5", "" and values
     * outside the int range fail.
     */
    private boolean isnum(String value) {
        boolean flag = false;
        try {
            
            Integer.valueOf(value).intValue();
            flag = true;
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }
}

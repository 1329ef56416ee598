/*
 * Backs a list of market items, each a map read by keys such as "cgt_code", "cgt_name", "price"
 * and "qty_lmt". The constructor indexes the already chosen items by "cgt_code" into checkedata.
 * getView then looks each row up there to show its ordered count, picks a one-character badge, and
 * shows the quantity limit. setData only swaps the list, and rows redraw on the next
 * notifyDataSetChanged.
 */
package com.velvilia.act.market;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvilia.act.R;
import com.velvilia.db.SystemSetDb;
import com.velvilia.tools.FileUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketAdapter extends BaseAdapter{
	
	private Context ctx;
	private List<Map<String, Object>> dataList;
	private List<Map<String, Object>> checked;
	/**
	 * Maps each chosen item's cgt_code to that item's map; setCheckedata can replace it wholesale.
	 */
	private Map<String, Object> checkedata;//选择的数据集合
	private LayoutInflater mInflater;
	SystemSetDb setbd;
	FileUtils fu=new FileUtils();
	public MarketAdapter(Context context, List<Map<String, Object>> _data,List<Map<String, Object>> _cheacked) {
		this.ctx = context;
		this.setbd = new SystemSetDb(context);
		this.dataList = _data;
		this.checked=_cheacked;
		this.mInflater = LayoutInflater.from(context);
		checkedata=new HashMap<String, Object>();
		// Every chosen item needs a non-null "cgt_code" or toString throws; on a duplicate code
		// the later map wins.
		for(Map<String, Object > map:checked){
			checkedata.put(map.get("cgt_code").toString(), map);
		}
		Log.v("apapsize:", String.valueOf(checkedata.size()));
		// Field initializers run before the constructor body, so options already exists here.
		options.inSampleSize = 4; 
	}
	
	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	/**
	 * The id is just the position, so ids shift whenever the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 通知UI更新 
	 */
	public void notifyDataSetChanged(){		
		super.notifyDataSetChanged();
	}
	
	/**
	 * 刷新数据
	 * @param _data
	 */
	public void setData(List<Map<String, Object>> _data){
		// Only replaces the reference; nothing redraws until notifyDataSetChanged is called.
		this.dataList=_data;
	}
	
	public void setCheckedata(Map<String, Object> checkedata) {
		this.checkedata = checkedata;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// This fresh holder is dropped when a recycled view already carries one in its tag.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.listshelf, null);
			holder.image = (ImageView) convertView
					.findViewById(R.id.ivmarttImage);
			holder.title = (TextView) convertView
					.findViewById(R.id.mview1);
			holder.danjia = (TextView) convertView.findViewById(R.id.widget61);
			holder.flagword=(TextView)convertView.findViewById(R.id.flagword);
			holder.jynum=(TextView)convertView.findViewById(R.id.myjynum);
			holder.ordNum=(TextView)convertView.findViewById(R.id.myordnum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> data = dataList.get(position);
		String name=data.get("cgt_name").toString();
		// The name is trimmed and then every ASCII space is removed, so " A B " becomes "AB".
		name=name.trim();
		name=name.replaceAll(" ","");
		holder.title.setText(name);
		holder.danjia.setText(data.get("price").toString());
		Log.v("Market",data.get("cgt_code").toString());
			
		String is_tuijian="";//是否为（推荐）
		Object obc=data.get("com_cgt_is_advise");
		if(obc!=null)is_tuijian=obc.toString();
		String flag = "";
		// Badge priority: brd_type_name "紧俏" gives "俏", "新品" gives "新", otherwise a non-empty
		// promote gives "促", else "荐" stays; a recommended 新品 item therefore shows "新".
		if(is_tuijian!=null&&is_tuijian.equals("1"))flag="荐";
		
	     String promote = "";//即是否有促销活动
	     String brd_type_name = data.get("brd_type_name").toString();
	     if(data.get("promote") != null)promote=data.get("promote").toString();
	     if (brd_type_name.equals("紧俏")) {
	   	  flag="俏";
	   	   }else if(brd_type_name.equals("新品")) {
		   	   flag="新";
		     } else if (promote.equals("")) {
		    	 
		     }else {
		    	 flag="促";
		 	 }
	     
	     
	    	 // An empty flag writes a full-width space rather than clearing the text.
	    	 if(!flag.equals(""))holder.flagword.setText(flag);
	    		 else holder.flagword.setText("　");
		// Reset because a recycled row may still carry an earlier background.
		holder.jynum.setBackgroundDrawable(null);
		String lmtcnt = data.get("qty_lmt").toString();
		// Chosen items show their "cgt_num"; others get empty text so a recycled row keeps no
		// stale count.
		if (checkedata.containsKey(data.get(
				"cgt_code").toString())) {
			Map<String, Object> m = (Map<String, Object>) checkedata.get(data.get(
					"cgt_code").toString());
			String num = m.get("cgt_num").toString();
			int cartno = 0;
	
			if(lmtcnt!=null&&!lmtcnt.equals("")&&!lmtcnt.equals("null")&&num!=null){
			try {
				
				int jy=Integer.parseInt(lmtcnt);
				Integer.parseInt(num);
			} catch (Exception e) {
				
			}
			}else{
				Log.d("leo", name+"限量为空，实际订购"+cartno);
			}
			
			
			
			holder.ordNum.setText(num);
			
		} else{
			holder.ordNum.setText("");
			
		}
	
		
		// The literal text "null" counts as no limit, and a non-numeric limit makes parseInt throw
		// below.
		if (lmtcnt==null||lmtcnt.equals("")||lmtcnt.equals("null")) {
			holder.jynum.setText("");
		} else {
			// 限量不小于99999时视为不限量，不显示
			if(Integer.parseInt(lmtcnt)>=99999)holder.jynum.setText("");
			else{
				
				holder.jynum.setText(
				lmtcnt);
				holder.jynum.setBackgroundDrawable(null);
			}
		}

		
		return convertView;
	}

	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	private class ViewHolder {
		ImageView image;
		TextView title;
		TextView danjia;
		TextView ordNum;
		TextView jynum;
		EditText input;
		TextView flagword;
		
	}
	BitmapFactory.Options options = new BitmapFactory.Options();
}

/*
 * A list adapter for cart rows, where each row is a map, and a calculator for the cart summary.
 * getView fills four text fields per row from map keys. notifyDataSetChanged also goes through
 * every row, looks up each product in TrolleyDb, and sums quantities, amounts, and the
 * multiple-flagged and limit-flagged quantities. It then writes a tip text to tv and a totals line
 * to totalBar. The summary is written only when tv has been set through setTv; totalBar, set
 * through SetContent, must be set too by then. The list is the caller's own object, so clearing or
 * removing here changes it.
 */
package com.velvilia.act.trolley;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velvilia.act.R;
import com.velvilia.db.TrolleyDb;
import com.velvilia.tools.Constants;
import com.velvilia.tools.SystemUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

public class TrolleyAdapter extends BaseAdapter {
    private LayoutInflater mInflater;//得到一个LayoutInfalter对象用来导入布局 
    /*
     * 这些都是来自主Activity的数据 
     */
	private List<Map<String, Object>> dataList;
    private TextView tv;
    private TextView totalBar;
    private ScrollView sv;
    private Context ctx;
    
    public TrolleyAdapter(Context context,List<Map<String, Object>> cartlist) {
    	this.ctx = context;
    	this.mInflater = LayoutInflater.from(context);
        this.dataList = cartlist;
    }
    
	@Override
	public int getCount() {
	    return dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	private class WinHolder{
		TextView cgt_name;
		TextView cgt_demand;
		TextView cgt_num;
		TextView cgt_lmt;
	}

	
	/**
	 * Reuses a recycled row through the tag holder, so findViewById runs only when a row is first
	 * inflated.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.v("aaa", position+"");
		WinHolder holder=null;
		if(convertView == null){
			holder = new WinHolder();
			//绑定我的LAYOUT布局
			convertView = mInflater.inflate(R.layout.trolley_ada, null);
			//根据拆好的布局得到TextView 对象
			holder.cgt_name = (TextView) convertView.findViewById(R.id.cgt_name);
			holder.cgt_demand = (TextView) convertView.findViewById(R.id.cgt_demand);
			holder.cgt_num = (TextView) convertView.findViewById(R.id.cgt_num);
			holder.cgt_lmt = (TextView) convertView.findViewById(R.id.cgt_lmt);
			convertView.setTag(holder);
		}else{
			holder=(WinHolder)convertView.getTag();
		}
		
		Map<String,Object> data = dataList.get(position);
		
		// When the market flag is "1", the inprovince value comes before the name; a missing
		// inprovince key shows as "null".
		if("1".equals(SystemUtils.marketInfo.get("is_show_imported"))){
			holder.cgt_name.setText(data.get("inprovince")+data.get("cgt_name").toString());
		}else
			holder.cgt_name.setText(data.get("cgt_name").toString());
		
		holder.cgt_demand.setText(data.get("cgt_demand").toString());
		holder.cgt_demand.setGravity(Gravity.CENTER);
		
		holder.cgt_num.setText(data.get("cgt_num").toString());
		holder.cgt_num.setGravity(Gravity.CENTER);
		
		// Joining with "" means a missing qty_lmt shows "null" instead of throwing, unlike the
		// toString calls above, which need their keys present.
		holder.cgt_lmt.setText(data.get("qty_lmt")+"");
		
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		
		int all_num = 0;//合计条数
		float all_total = 0;//合计总计
		int multi_total = 0;//倍数合计
		int limit_total = 0;//限量合计
		int pcount = 0;
		int count = 0;
		if(dataList!=null){
		for (Map<String,?> mp : dataList) {
			
			String cgt_code = (String)mp.get("cgt_code");
            // A new TrolleyDb per row; the lookup must return a record for every cgt_code, since
            // its fields are read right away.
            TrolleyDb db = new TrolleyDb(ctx);
            TrolleyDb.CgtInfoObj cio = db.getCgtInfoByCode(cgt_code);
            
            String cgt_num = mp.get("cgt_num").toString();
            int temp = 0;
            // A non-numeric cgt_num counts as 0 for the in-province split and the totals.
            try {
            	temp = Integer.parseInt(cgt_num);
			} catch (Exception e) {
			}
            // Quantities from in-province products go to pcount, and all others to count; these
            // two feed the ratio computed further down.
            if("省内".equals(cio.getInprovince()))
            	pcount =  pcount + temp;
            else
            	count = count + temp;
            
            String is_co_lmt = cio.getIs_co_lmt();
            String is_co_multi = cio.getIs_co_multi();
            
            if(is_co_lmt == null)
            	is_co_lmt = "";
            if(is_co_multi == null)
            	is_co_multi = "";
            
			int tmp_num = temp;
			all_num += tmp_num;
			// cgt_total must be a numeric string, or parseFloat throws and the summary stops.
			all_total += Float.parseFloat((String)mp.get("cgt_total"));

			if(is_co_multi.equals("1")){
				multi_total = multi_total+tmp_num;
			}
			if(is_co_lmt.equals("1")){
				limit_total = limit_total+tmp_num;
			}
		}
		}
		
		// Rounds to at most two decimals and drops trailing zeros: 3.456 gives "3.46" and 10.0
		// gives "10".
		String tmp_allTotal = new DecimalFormat( "###.##" ).format(all_total);
		
		if(tv != null){
			String is_co_lmt_tip = SystemUtils.marketInfo.get("is_co_lmt_tip");
			String co_max_qty =  SystemUtils.marketInfo.get("co_max_qty");
			if(co_max_qty == null||co_max_qty.equals(""))co_max_qty = "0";
			
			String showcontent = "您已订购："+all_num+"条烟 \n总计："+tmp_allTotal+"元";

			if(!co_max_qty.equals("0")){
				// The fraction is cut off so Long.valueOf can parse it; "300.0" becomes "300".
				if(co_max_qty.contains(".")){
					co_max_qty = co_max_qty.substring(0, co_max_qty.indexOf("."));
				}
				Long co_max_qty_l = Long.valueOf(co_max_qty);
				// The threshold is 1073741823; any larger limit is shown as "无限制".
				if(co_max_qty_l>(1024*1024*1024-1))
					co_max_qty="无限制";
				showcontent +="\n总限量:  "+co_max_qty+"\n限量合计："+limit_total;
			}
			String is_co_qty_multi= SystemUtils.marketInfo.get("is_co_qty_multi");
			if(is_co_qty_multi == null || is_co_qty_multi.equals(""))is_co_qty_multi="0";
			if(is_co_qty_multi.equals("1")){
				showcontent +="\n倍数合计："+multi_total;
			}

			String co_qty_multi= SystemUtils.marketInfo.get("co_qty_multi");
			
			// The tip text starts over here from the limit alone: "300" gives "限300", and "无限制"
			// gives an empty start.
			showcontent = co_max_qty.equals("无限制")?"":"限"+co_max_qty;
			

			if("1".equals(SystemUtils.marketInfo.get("is_co_qty_multi"))){
				showcontent +=" 需"+co_qty_multi+"的倍数 ";
			}
			// The flag chooses between showing the monthly quota with the remaining amount, or the
			// totals for multiples and limits.
			if(Constants.isShowMonLmt){
				String mon_lmt_qty= SystemUtils.marketInfo.get("mon_lmt_qty");
				if(mon_lmt_qty == null) mon_lmt_qty="";
				showcontent +=" 月商定量"+mon_lmt_qty;

				String mon_rem_qty = SystemUtils.marketInfo.get("mon_rem_qty");
				if(TextUtils.isEmpty(mon_rem_qty)){
					showcontent +=" 剩余量 ";
				}else
				showcontent +=" 剩余量"+mon_rem_qty;
			}else
			{
				//倍数和限量运算
				showcontent +=" 倍数运算"+multi_total+"条 ";
				showcontent +=" 限量运算"+limit_total+"条";
			}		
			String prop = "";
			// For is_ctrl_imported "2" or "3", shows the in-province share, skipped when the total
			// is zero. For example, pcount 30 and count 70 give 0.3, shown as a percentage.
			if("2".equals(SystemUtils.marketInfo.get("is_ctrl_imported"))||"3".equals(SystemUtils.marketInfo.get("is_ctrl_imported"))){
				int allCount = pcount + count;
				if(allCount != 0){
					NumberFormat num = NumberFormat.getPercentInstance();
					num.setMaximumFractionDigits(2);//精确到百分号后面两位
					float ppro = (float)pcount/allCount;
					prop = "  省内烟比例"+num.format(ppro);
				}
			}
			
			tv.setText(showcontent+prop);

			// The totals line uses the same rounded amount as the tip.
			totalBar.setText("合计："+ all_num +"条  "+ tmp_allTotal+"元");
	        //begin the text scroll
			tv.setMovementMethod(ScrollingMovementMethod.getInstance());
			
		}
	}
	

	public void setTv(TextView tv){
		this.tv = tv;
	}
	
	public void SetContent(TextView content){
		this.totalBar = content;
	}
	

	/**
	 * Empties the caller's list and then recomputes the summary.
	 */
	public void clearDataList(){
		dataList.clear();
		this.notifyDataSetChanged();
	}

	public List<? extends Map<String, ?>> getDataList() {
		return dataList;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the rows and summary
	 * to update.
	 */
	public void setDataList(List<Map<String, Object>> dataList) {
		this.dataList = dataList;
	}
	
	/**
	 * Removes by equals from the shared list; neither the rows nor the summary refresh here.
	 */
	public void removeItemData(Object itemData){
		dataList.remove(itemData);
	}
}

/*
 * A list adapter that shows each row's product name, aligned left, and price, aligned right. Each
 * row is a map that needs a "cgt_name" entry and a "price" entry. The price must parse as a float,
 * and it is always shown with two decimals. Recycled row views are reused through a small holder
 * stored in the view's tag, so the two TextViews are looked up only when a row is first inflated.
 */
package com.velvilia.act.trolley;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvilia.act.R;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class TrolleyAddAdapter extends BaseAdapter {
    private LayoutInflater mInflater;// 得到一个LayoutInfalter对象用来导入布局
    /*
     * 这些都是来自主Activity的数据
     */
	private List<? extends Map<String, ?>> dataList;

    public TrolleyAddAdapter(Context context,List<? extends Map<String, ?>> cartlist) {
        mInflater = LayoutInflater.from(context);
        this.dataList = cartlist;
    }
    
	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private class WinHolder {
		TextView cgt_name;
		TextView cgt_price;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		WinHolder holder = null;
		if (convertView == null) {
			holder = new WinHolder();
			convertView = mInflater.inflate(R.layout.trolley_add_ada, null);
			holder.cgt_name = (TextView) convertView.findViewById(R.id.cgt_name);
			holder.cgt_price = (TextView) convertView.findViewById(R.id.cgt_price);
			convertView.setTag(holder);
		} else {
			holder = (WinHolder) convertView.getTag();
		}
		
		// The row maps are exposed only through a wildcard type, so this cast is unchecked; values
		// are read only through get and toString.
		Map<String, Object> data = (Map<String, Object>) dataList.get(position);
		holder.cgt_name.setText(data.get("cgt_name").toString());
		holder.cgt_name.setGravity(Gravity.LEFT);
		
		// "##0.00" always gives two decimals and at least one integer digit: 3.5 gives "3.50" and
		// 0.456 gives "0.46".
		DecimalFormat df = new DecimalFormat("##0.00");
		// A missing or non-numeric price throws here, and the row is not drawn.
		float price = Float.valueOf(data.get("price").toString());
		String price_String =  df.format(price);
		holder.cgt_price.setText(price_String);
		holder.cgt_price.setGravity(Gravity.RIGHT);
		
		return convertView;
	}
}

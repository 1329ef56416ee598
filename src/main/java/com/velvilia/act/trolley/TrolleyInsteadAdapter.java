/*
 * A list adapter where each row shows a product name and a price, both centred, plus an editable
 * quantity field. The rows are maps read as String-to-String maps, with the keys "cgt_name",
 * "cgt_price" and "cgt_num". Recycled row views are reused through a holder stored in the view's
 * tag, so each field is looked up only once. Every bind sets the quantity field again from the
 * map.
 */
package com.velvilia.act.trolley;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.velvilia.act.R;

import java.util.List;
import java.util.Map;

public class TrolleyInsteadAdapter extends BaseAdapter {
	private LayoutInflater mInflater;// 得到一个LayoutInfalter对象用来导入布局
	/*
	 * 这些都是来自主Activity的数据
	 */
	private List<? extends Map<String, ?>> dataList;
	private Context ctx;

	public TrolleyInsteadAdapter(Context context,
			List<? extends Map<String, ?>> cartlist) {
		ctx = context;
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
		EditText cgt_num;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		WinHolder holder = null;
		if (convertView == null) {
			holder = new WinHolder();
			convertView = mInflater.inflate(R.layout.trolley_instead_ada, null);
			holder.cgt_name = (TextView) convertView
					.findViewById(R.id.cgt_name);
			holder.cgt_price = (TextView) convertView
					.findViewById(R.id.cgt_price);
			holder.cgt_num = (EditText) convertView
					.findViewById(R.id.cgt_num);
		
			convertView.setTag(holder);
		} else {
			holder = (WinHolder) convertView.getTag();
		}
		

		// The cast is unchecked, and each value read is then used as a String.
		@SuppressWarnings("unchecked")
		Map<String, String> data = (Map<String, String>) dataList.get(position);
		
		holder.cgt_name.setText(data.get("cgt_name").toString());
		holder.cgt_name.setGravity(Gravity.CENTER);
		
		holder.cgt_price.setText(data.get("cgt_price").toString());
		holder.cgt_price.setGravity(Gravity.CENTER);
		
		// The EditText is reused across rows, and this adapter adds no listener that copies edits
		// back to the map, so after rebinding the field shows the map's cgt_num.
		holder.cgt_num.setText(data.get("cgt_num"));
		
		return convertView;
	}
}

/*
 * Binds order-line maps to rows that show name, quantity and price beside a check box, and tracks
 * which lines the user has unchecked. A row's check state is never stored in the view: each bind
 * derives it from nocheackData, keyed by order_cgt_code, so a recycled row always matches the map.
 * The row listeners are the only code here that writes the map.
 */
package com.velvilia.act.fast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velvilia.act.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows with name, quantity and price and a check box, checked at first. Unchecking a row puts its
 * order_cgt_code into nocheackData.
 */
public class FastAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Held by reference, not copied, so changes the caller makes to this list appear on the next
	 * getView.
	 */
	private List<Map<String, Object>> dataList;
	//未选中行的order_cgt_code
	public Map<Object, Object> nocheackData = new HashMap<Object, Object>();

	public FastAdapter(Context context, List<Map<String, Object>> data) {
		this.mInflater = LayoutInflater.from(context);
		this.dataList = data;
	}

	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids change if the list is reordered.
		return position;
	}

	private class WinHolder {
		CheckBox check;
		TextView name;
		TextView num;
		TextView price;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		WinHolder holder;
		if (convertView == null) {
			holder = new WinHolder();
			convertView = mInflater.inflate(R.layout.lasttimeitem, null);
			holder.check = (CheckBox) convertView.findViewById(R.id.isneedtodinggou);
			holder.name = (TextView) convertView.findViewById(R.id.mview1);
			holder.num = (TextView) convertView.findViewById(R.id.dinggnum);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			convertView.setTag(holder);
		} else {
			holder = (WinHolder) convertView.getTag();
		}
		Map<String, Object> data = dataList.get(position);
		// Each value is cast to String, so these keys must hold a String or be absent; any other
		// type throws ClassCastException.
		holder.name.setText((String) data.get("cgt_name"));
		holder.num.setText((String) data.get("order_vfy_qty"));
		holder.price.setText((String) data.get("price"));
		// Captured as final so the listener made below records the line this row shows now, not a
		// line bound to the view after it is recycled.
		final Object code = data.get("order_cgt_code");
		// The listener is removed first, so restoring a recycled row's state does not touch
		// nocheackData.
		holder.check.setOnCheckedChangeListener(null);
		// Example: a line whose code is in nocheackData shows unchecked; any other line, including
		// one never seen before, shows checked.
		holder.check.setChecked(!nocheackData.containsKey(code));
		holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					nocheackData.remove(code);
				} else {
					// The code is both key and value; only the key's presence is ever tested.
					nocheackData.put(code, code);
				}
			}
		});
		return convertView;
	}
}

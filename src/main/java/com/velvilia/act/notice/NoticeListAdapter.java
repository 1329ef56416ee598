/*
 * Renders notice maps as rows with a title and a time. On every bind it asks SPUtils, by
 * notice_id, whether the notice has been read, so read state is never kept in the row itself. The
 * view holder limits the findViewById calls to the first inflation of each row, and setData lets
 * the owner swap the backing list.
 */
package com.velvilia.act.notice;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvilia.act.R;
import com.velvilia.act.nitifycation.SPUtils;

import java.util.List;
import java.util.Map;

/**
 * Each map must hold "notice_id", "notice_title" and "notice_time". Unread notices show in bold.
 */
public class NoticeListAdapter extends BaseAdapter {

	/**
	 * Kept only for the SPUtils lookups in getView.
	 */
	private Context ctx;
	private LayoutInflater mInflater;
	private List<Map<String, Object>> dataList;

	public NoticeListAdapter(Context context, List<Map<String, Object>> data) {
		ctx = context;
		mInflater = LayoutInflater.from(context);
		dataList = data;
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

	public View getView(int position, View convertView, ViewGroup parent) {
		WinHolder holder;
		if (convertView == null) {
			holder = new WinHolder();
			// Inflating with a null parent means the XML root's layout parameters are not resolved
			// against the ListView.
			convertView = mInflater.inflate(R.layout.notice_list_ada, null);
			holder.notice_title = (TextView) convertView.findViewById(R.id.notice_title);
			holder.notice_time = (TextView) convertView.findViewById(R.id.notice_time);
			convertView.setTag(holder);
		} else {
			holder = (WinHolder) convertView.getTag();
		}
		Map<String, Object> data = dataList.get(position);
		// toString throws NullPointerException if a required key is missing or null.
		holder.notice_title.setText(data.get("notice_title").toString());
		holder.notice_time.setText(data.get("notice_time").toString());
		// Both cases are set, because a recycled row keeps its previous typeface.
		if (SPUtils.getRead(ctx, data.get("notice_id").toString())) {
			holder.notice_title.setTypeface(Typeface.DEFAULT);
		} else {
			holder.notice_title.setTypeface(Typeface.DEFAULT_BOLD);
		}
		return convertView;
	}

	/**
	 * Swaps the list reference only; the caller calls notifyDataSetChanged afterwards.
	 */
	public void setData(List<Map<String, Object>> data) {
		// getCount and getView read the new list from their next call on.
		dataList = data;
	}

	private class WinHolder {
		TextView notice_title;
		TextView notice_time;
	}
}

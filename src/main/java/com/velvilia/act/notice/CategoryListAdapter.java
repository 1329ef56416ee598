/*
 * Adapts a list of category maps to list rows. Each row shows the map's title, and shows its image
 * only when the map's category_child value is "1". Rows are recycled through a holder kept in the
 * view tag. setData swaps the backing list, so callers must call notifyDataSetChanged afterwards
 * for the list to redraw.
 */
package com.velvilia.act.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvilia.act.R;

import java.util.List;
import java.util.Map;

public class CategoryListAdapter extends BaseAdapter{
	
	private Context ctx;
	private LayoutInflater mInflater;
	/**
	 * Each map must hold category_title, category_id and category_child, because getView calls
	 * toString on each value and a missing key throws when that row is drawn.
	 */
	private List<Map<String, Object>> dataList;

    public CategoryListAdapter(Context context,List<Map<String, Object>> data) {
		ctx = context;
		mInflater = LayoutInflater.from(context);
        dataList= data;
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

    /**
     * A new row is inflated and its views are looked up once, while a recycled row reuses the
     * holder from its tag. Visibility is set in both branches, so a reused row never keeps the
     * image state of the row it last showed.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
    	WinHolder holder;
        if (convertView == null) {
            holder = new WinHolder();
            convertView = mInflater.inflate(R.layout.notice_category_ada, null);
            holder.category_title = (TextView) convertView.findViewById(R.id.TextView01);
            holder.category_img = (ImageView) convertView.findViewById(R.id.ImageView01);
            convertView.setTag(holder);
        } else {
        	holder = (WinHolder) convertView.getTag();
        }
        Map<String,Object> data =  dataList.get(position);
        holder.category_title.setText(data.get("category_title").toString());
        String category_id = data.get("category_id").toString();
        if(category_id==null){category_id="";}
        holder.category_id=category_id;
        holder.category_child=data.get("category_child").toString();
        if(!holder.category_child.equals("1")){
        	holder.category_img.setVisibility(View.INVISIBLE);
        }
        else{
        	holder.category_img.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Replaces only the list reference, and no redraw happens until notifyDataSetChanged is
     * called.
     */
    public void setData(List<Map<String, Object>> data){
    	dataList = data;
    }
    
    private class WinHolder {
    	ImageView category_img;
    	TextView category_title;
    	String category_id;
    	String category_child;
    }
}

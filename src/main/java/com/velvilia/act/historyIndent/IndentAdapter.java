/*
 * Fixed SimpleAdapter binding: each map's cgt_name, cgt_num, cgt_price and cgt_total values fill
 * the same-named views of curent_indent_ada, in that order.
 */
package com.velvilia.act.historyIndent;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.velvilia.act.R;

import java.util.List;
import java.util.Map;

/**
 * Lines of the current order: name, quantity, price and amount.
 */
public class IndentAdapter extends SimpleAdapter {

	public IndentAdapter(Context context, List<Map<String, Object>> data) {
		super(context, data, R.layout.curent_indent_ada,
				new String[] { "cgt_name", "cgt_num", "cgt_price", "cgt_total" },
				new int[] { R.id.cgt_name, R.id.cgt_num, R.id.cgt_price, R.id.cgt_total });
	}
}

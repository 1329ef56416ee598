/*
 * Fills the search screen's four spinners. Brand, cigarette type and category come from the local
 * lookup tables, price ranges come from a string-array resource, and each list starts with "全部".
 * One MarketAction instance listens to all spinners and to the search button, so the choices it
 * records and the search it runs share its state.
 */
package com.velvilia.act.search;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.velvilia.act.R;
import com.velvilia.act.market.MarketAction;
import com.velvilia.db.BaseDb;
import com.velvilia.db.Brand_name;
import com.velvilia.db.Brd_type;
import com.velvilia.db.Cgt_type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 搜索 tab of MarketTab. MarketAction keeps the spinner choices and, on searchdo, reads jp and
 * search_cx from this screen and opens SuperMarket with the "ext" filter.
 */
public class SearchAct extends Activity {
	MarketAction action;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.controls_1);
		// Created before the spinners, because setSpinner registers it on each one.
		action = new MarketAction(this);
		setSpinner(R.controls.brand, getColumn(new Brand_name(this), "cgt_brand_name"));//品牌
		setSpinner(R.controls.seltype, getColumn(new Brd_type(this), "brd_type_name"));//卷烟类型
		setSpinner(R.controls.typelist, getColumn(new Cgt_type(this), "cgt_type_name"));//品类
		// Wrapped in an ArrayList because setSpinner inserts at index 0, and the list from
		// Arrays.asList is fixed-size and would throw.
		setSpinner(R.controls.pricelist, new ArrayList<String>(Arrays.asList(getResources()
				.getStringArray(R.array.price))));//金额区间
		Button searchdo = (Button) findViewById(R.controls.searchdo);
		searchdo.setOnClickListener(action);
	}

	/**
	 * Returns one column's values in the order the query yields them; an empty table gives an
	 * empty list, leaving that spinner with only "全部".
	 */
	private List<String> getColumn(BaseDb db, String column) {
		List<String> rows = new ArrayList<String>();
		for (Map<String, Object> m : db.searchRow()) {
			// toList turns SQL NULL into "", so toString here only fails if the column name is
			// wrong.
			rows.add(m.get(column).toString());
		}
		return rows;
	}

	/**
	 * "全部" comes first, so a spinner left untouched adds no clause to the search.
	 */
	private void setSpinner(int id, List<String> rows) {
		rows.add(0, "全部");
		Spinner spinner = (Spinner) findViewById(id);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, rows);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(action);
	}
}

/*
 * Reads every cigar row, limited to a fixed set of columns, from the local CigarDb and shows the
 * rows in a list through the same FastAdapter that LastTime uses. All work runs synchronously in
 * onCreate on the main thread.
 */
package com.velvilia.act.fast;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.velvilia.act.R;
import com.velvilia.db.CigarDb;
import com.velvilia.db.TrolleyDb;

import java.util.List;
import java.util.Map;

public class Project extends Activity {
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.project);
		CigarDb cigarDb = new CigarDb(this);
		TrolleyDb trolledy = new TrolleyDb(this);
		// Only these column names are read into each row map that is handed to the adapter.
		String [] clo = {"cgt_name","cgt_code","price","short_code","category","rtl_price","brd_type_name","promote","qty_lmt","um_sale_name"};
		List<Map<String,Object>> data = cigarDb.searchRow(clo);

		trolledy.searchRow();

		ListView listView = (ListView)findViewById(R.id.listmode);
		FastAdapter adapter =new FastAdapter(this,data);
		listView.setAdapter(adapter);
		
	}

}

/*
 * A LengthFilter that logs every call and drops any non-empty input once the field already holds
 * exactly len characters; otherwise LengthFilter trims the input to fit. Because of the check,
 * typing over a selection in a full field is also dropped.
 */
package com.velvilia.act.trolley;

import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;

public class EditTextFilter extends InputFilter.LengthFilter{
  /**
   * The constructor always overwrites this, so len equals max.
   */
  int len = 5;  // default
  public EditTextFilter(int max) {
      super(max);
      len = max;
  }
  
  @Override
  public CharSequence filter(CharSequence src, int start, int end,
		  Spanned dest, int dstart, int dend) {
	  
	  	 String TAG = "EditTextFilter";
	     Log.w(TAG, "src:" + src
	         + ";start:" + String.valueOf(start) + ";end:" + String.valueOf(end));
	     Log.w(TAG, "dest:" + dest
	         + ";dstart:" + String.valueOf(dstart) + ";dend:" + String.valueOf(dend));

	     // reject any new input once the text is at full length
	     if (src.length() > 0 && dest.length() == len) {
	       return "";
	     }
	     // Below full length, LengthFilter keeps only what fits. For example, with max 5 and 3
	     // characters present, pasting "1234" keeps "12".
	     return super.filter(src, start, end, dest, dstart, dend);
  }
  
}

/*
 * List row showing a name and a code, filled by setTexts; the two TextViews are bound from
 * contury_item by the annotation processor, so setTexts only works after that binding.
 */
package com.tellanex.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellanex.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.contury_item)
public class ConturyItemView extends LinearLayout {
	@ViewById(R.id.contury_code)
	protected TextView conturyCode;
	@ViewById(R.id.contury_name)
	protected TextView conturyName;
	
	public ConturyItemView(Context context) {
		super(context);
	}

	public void setTexts(String name, String code) {
		conturyName.setText(name);
		conturyCode.setText(code);
	}
}

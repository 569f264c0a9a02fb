/*
 * List row showing a hospital name and code, filled by setTexts; both TextViews are bound from
 * hospital_item by the annotation processor, so setTexts only works after that binding.
 */
package com.tellanex.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellanex.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.hospital_item)
public class HospitalItemView extends LinearLayout {
	@ViewById(R.id.hos_code)
	protected TextView hosCode;
	@ViewById(R.id.hospatal_name)
	protected TextView hosName;
	
	public HospitalItemView(Context context) {
		super(context);
	}

	public void setTexts(String name, String code) {
		hosName.setText(name);
		hosCode.setText(code);
	}
}

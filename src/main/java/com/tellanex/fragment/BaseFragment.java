/*
 * Base for the app's fragments, giving them a typed handle on the hosting activity, an
 * empty-string check and a page counter.
 */
package com.tellanex.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.tellanex.activity.BaseActivity;
import com.tellanex.utils.StringUtils;

public class BaseFragment extends Fragment{
	public View mView;
	public int currentPagte=1;
	
	public BaseActivity getMyActivity(){
		return (BaseActivity) getActivity();
	}
	
	public boolean isNullString(String imgUrl) {
		return StringUtils.isEmpty(imgUrl);
	}
}

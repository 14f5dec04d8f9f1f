/*
 * Second guide page: inflates guide_fragment1 with attachToRoot false, because the fragment
 * manager attaches the returned view to the container itself.
 */
package com.selvovel.www.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvovel.www.R;

/**
 * 引导页2
 */
public class Fragment1 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.guide_fragment1, container, false);
	}
}

/*
 * Last guide page: inflates guide_fragment2, and its v2_group_btn opens LoginActivity and then
 * finishes the hosting activity.
 */
package com.selvovel.www.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvovel.www.R;
import com.selvovel.www.proj.login.LoginActivity;

/**
 * 引导页3(最后一页),点击进入登录页
 */
public class Fragment2 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.guide_fragment2, container, false);
		View enter = view.findViewById(R.id.v2_group_btn);
		enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				// Finishing the host after starting login removes the guide from the back stack,
				// so Back from the login page does not reopen it.
				getActivity().finish();
			}
		});
		return view;
	}
}

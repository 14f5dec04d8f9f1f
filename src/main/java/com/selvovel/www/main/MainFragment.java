/*
 * Page indicator for the guide screen, made of three dot images. Once the host activity is
 * created, it asks the host, which must implement GuideManager, to manage page 0.
 * refreshData(pageIndex) highlights the dot at that index and resets the others.
 */
package com.selvovel.www.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selvovel.www.R;

/**
 * 引导页底部的页码指示器。宿主Activity必须实现GuideManager。
 */
public class MainFragment extends Fragment {

	private ImageView[] navigations;

	private GuideManager context;

	public interface GuideManager {
		public void manage(int pageIndex);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast fails with ClassCastException at attach time if the host does not implement
		// GuideManager, so the error shows up before any callback is made.
		context = (GuideManager) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.guide_fragment_buttom, container, false);
		navigations = new ImageView[] {
				(ImageView) view.findViewById(R.id.v2_navigation0),
				(ImageView) view.findViewById(R.id.v2_navigation1),
				(ImageView) view.findViewById(R.id.v2_navigation2) };
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 默认第一页
		context.manage(0);
	}

	/**
	 * 选中页用daohang_1,其余用daohang_2
	 */
	public void refreshData(int pageIndex) {
		// An index outside 0 to 2 matches no dot, so all three are shown unselected.
		for (int i = 0; i < navigations.length; i++) {
			if (i == pageIndex) {
				navigations[i].setImageResource(R.drawable.daohang_1);
			} else {
				navigations[i].setImageResource(R.drawable.daohang_2);
			}
		}
	}
}

/*
 * Adapter for the grid of selected partners. setData replaces its own list with the given users
 * and refreshes, and getView shows each user's real name. Tapping a row's delete button hands that
 * user to the host through BizGridView.removeUser. The adapter never removes items itself, so the
 * grid changes only when setData is called again.
 */
package com.selvovel.www.proj.v1.biz.sel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.proj.v1.apply.UserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 新增商机中已选合伙人网格,点删除交给活动移除
 */
public class GridViewAdapter extends BaseAdapter {

	private List<UserEntity> users = new ArrayList<UserEntity>();

	private LayoutInflater inflater;

	private BizGridView bizGridView;

	public GridViewAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		// context 必须实现 BizGridView
		bizGridView = (BizGridView) context;
	}

	public void setData(ArrayList<UserEntity> data) {
		users.clear();
		// Users are copied into the adapter's own list, so later changes to the caller's list do
		// not show until setData is called again. A null argument makes addAll throw.
		users.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.biz_grid_view_item, null);
		}
		TextView sel_user_name = (TextView) convertView.findViewById(R.id.sel_user_name);
		View button_del = convertView.findViewById(R.id.button_del);
		final UserEntity user = users.get(position);
		sel_user_name.setText(user.getRealName());
		button_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bizGridView.removeUser(user);
			}
		});
		return convertView;
	}

	/**
	 * 活动实现:移除已选合伙人
	 */
	public interface BizGridView {
		public void removeUser(UserEntity user);
	}

}

/*
 * Lets the user pick one floor of a building and returns it as an activity result. The building id
 * comes from the "build_id" extra. The adapter fetches the floors and calls back through
 * ImanagerFloor, once with the loaded list and once on each tap with the chosen floor or null. The
 * loaded list toggles between the list and the empty-state views. Confirming returns the chosen
 * floor with result code 3100.
 */
package com.selvovel.www.proj.saolou.run;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.saolou.Floor;
import com.selvovel.www.proj.saolou.SchoolFloorListActivity;
import com.selvovel.www.proj.saolou.run.PlanExcFloorSelAdapter.ImanagerFloor;
import com.selvovel.www.util.MyListView;
import com.selvovel.www.util.MyListView.OnRefreshListener;
import com.selvovel.www.util.SFToast;

import java.util.List;

/**
 * Implements ImanagerFloor because PlanExcFloorSelAdapter casts its context to it.
 */
public class PlanExcFloorSelActivity extends BaseActivity implements
		ImanagerFloor {
	private PlanExcFloorSelAdapter excFloorSelAdapter;
	private Button button;
	private int buildId;
	private Button confirm_exc_floor_btn;
	/**
	 * The floor from the latest checkbox tap, or null after a deselect; confirm refuses to finish
	 * while it is null.
	 */
	private Floor floor;
	private LinearLayout title_bar_back;
	private TextView titlebar_title;
	private TextView err_msg_show;
	private LinearLayout msg_show_layout;
	private MyListView listView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_plan_school_exc_floor_sel);
		// Defaults to 0 when no "build_id" extra is sent.
		buildId = getIntent().getIntExtra("build_id", 0);
		excFloorSelAdapter = new PlanExcFloorSelAdapter(this);
		initView();
		// Set after initView because listView is only looked up there.
		listView.setAdapter(excFloorSelAdapter);
		initEvent();
	}

	/**
	 * 视图初始化
	 */
	private void initView() {
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		button = (Button) findViewById(R.id.err_msg_opt_btn);
		button.setVisibility(View.GONE);
		err_msg_show = (TextView) findViewById(R.id.err_msg_show);
		titlebar_title.setText("选择楼层");
		title_bar_back = (LinearLayout) findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
		listView = (MyListView) findViewById(R.id.schools_floor_list);
		msg_show_layout = (LinearLayout) findViewById(R.id.msg_show_layout);
		msg_show_layout.setVisibility(View.GONE);
		confirm_exc_floor_btn = (Button) findViewById(R.id.confirm_exc_floor_btn);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads each time the screen comes forward, so floors added through the empty-state
		// button appear on return.
		excFloorSelAdapter.setData(buildId);
	}

	/**
	 * 事件监听器初始化
	 */
	public void initEvent() {
		listView.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						excFloorSelAdapter.setData(buildId);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						listView.onRefreshComplete();
					}
				}.execute(null, null, null);
			}
		});
		confirm_exc_floor_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a selection a toast asks for a floor and the screen stays open.
				if (floor == null) {
					SFToast.makeText(PlanExcFloorSelActivity.this, "请选择一个层",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent data = new Intent(PlanExcFloorSelActivity.this,
							PlanExcAction.class);
					// The caller receives the floor under "floor_key" with result code 3100.
					data.putExtra("floor_key", floor);
					PlanExcFloorSelActivity.this.setResult(3100, data);
					finish();
				}
			}
		});
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent(PlanExcFloorSelActivity.this,
						SchoolFloorListActivity.class);
				// Forwards the building id to SchoolFloorListActivity under the same "build_id"
				// key.
				data.putExtra("build_id", buildId);
				startActivity(data);
			}
		});
	}

	/**
	 * Called on the main thread only after a successful load; a non-empty list hides the message
	 * and shortcut, and an empty one shows them in place of the list.
	 */
	public void showErrMsg(List<Floor> list) {
		if (list.size() > 0) {
			msg_show_layout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			button.setVisibility(View.GONE);
		} else {
			msg_show_layout.setVisibility(View.VISIBLE);
			err_msg_show.setText("没有楼层数据,请到“信息维护”中添加信息");
			listView.setVisibility(View.GONE);
			button.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setFloor(Floor floor) {
		this.floor = floor;
	}
}

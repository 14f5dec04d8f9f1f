/*
 * Lists task messages loaded by SaolouMessageAdapter and opens a tapped one in
 * SaolouMessageShowActivity. onCreate shows a progress dialog and builds the views. onResume then
 * asks the adapter to reload, and the adapter calls back through ImanagerMessage when a load
 * finishes, fails or an item is tapped. The empty-state layout starts hidden and is swapped in
 * only once a load reports no items.
 */
package com.selvovel.www.proj.saolou;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.dialog.SFProgressDialog;

import java.util.List;

/**
 * <p/>
 * 扫楼消息
 */
public class SaolouMessageActivity extends BaseActivity implements SaolouMessageAdapter.ImanagerMessage {
    private ListView listView;

    private TextView titlebar_title;

    private LinearLayout title_bar_back;
    private LinearLayout msg_show_layout;
    private SaolouMessageAdapter messageAdapter;

    private SFProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sl_plan_school_message);
        // The dialog is shown only here, but onResume reloads on every return, so later reloads
        // run without a visible dialog.
        progressDialog= SFProgressDialog.show(this, "", "正在请求数据,请稍等...");
        initView();
    }

    private void initView() {

        titlebar_title = (TextView) findViewById(R.id.titlebar_title);
        titlebar_title.setText("扫楼消息");
        title_bar_back = (LinearLayout) findViewById(R.id.title_bar_back);
        title_bar_back.setVisibility(View.VISIBLE);

        listView = (ListView) findViewById(R.id.message_task_list);
        msg_show_layout=(LinearLayout)findViewById(R.id.msg_show_layout);
        msg_show_layout.setVisibility(View.GONE);
        // The adapter casts this activity to ImanagerMessage, so it must be built from a context
        // that implements that interface.
        messageAdapter = new SaolouMessageAdapter(this);

        listView.setAdapter(messageAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen comes back into view, including after returning from a
        // message page.
        messageAdapter.setData();
    }

    @Override
    public void showErrMsg(List<MessageTask> list) {
        closeProgressDialog();
        if (list.size() > 0) {
            msg_show_layout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            msg_show_layout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMsg(MessageTask tsk) {
        // Passes both ids: the detail screen loads the task by task_id and joins it by
        // task_msg_id.
        Intent intent = new Intent(this, SaolouMessageShowActivity.class);
        intent.putExtra("task_id", tsk.getTaskId());
        intent.putExtra("task_msg_id", tsk.getId());
        startActivity(intent);
    }

    @Override
    public void closeProgressDialog() {
        if (progressDialog!=null){
            progressDialog.dismiss();
        }
    }
}

/*
 * Lists the tasks the user has joined and controls what can be done with each. onResume shows a
 * progress dialog and asks SaolouMyTaskAdapter to reload. The adapter reports back through
 * ImanagerTask with the loaded list, a request to run a task, a request to split one, or a request
 * to close the dialog. Running or splitting is refused with a toast when the status is not yet
 * started or ended, and splitting is also refused for a task with a parent.
 */
package com.selvovel.www.proj.saolou;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.proj.saolou.run.PlanExcAction;
import com.selvovel.www.proj.saolou.run.SaolouTaskReverseActivity;
import com.selvovel.www.util.SFToast;

import java.util.List;

/**
 * <p/>
 * 我的任务Activity
 */
public class SaolouMyTaskActivity extends BaseActivity implements SaolouMyTaskAdapter.ImanagerTask {
    private TextView titlebar_title;
    private LinearLayout title_bar_back;
    private LinearLayout msg_show_layout;
    private ListView my_task_list;
    private SaolouMyTaskAdapter saolouMyTaskAdapter;
    private AlertDialog dialog;
    private SFProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sl_plan_school_mytask);
        // Built before initView so the adapter exists when the list is wired up. The adapter
        // receives this activity as its context.
        saolouMyTaskAdapter = new SaolouMyTaskAdapter(this);
        initView();
    }

    private void initView() {
        titlebar_title = (TextView) findViewById(R.id.titlebar_title);
        titlebar_title.setText("参与的任务");

        title_bar_back = (LinearLayout) findViewById(R.id.title_bar_back);
        title_bar_back.setVisibility(View.VISIBLE);

        msg_show_layout = (LinearLayout) findViewById(R.id.msg_show_layout);
        msg_show_layout.setVisibility(View.GONE);
        my_task_list = (ListView) findViewById(R.id.my_task_list);
        my_task_list.setAdapter(saolouMyTaskAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh dialog is shown on every resume because the list reloads each time, including
        // after returning from a run or split screen.
        progressDialog= SFProgressDialog.show(this, "", "正在请求数据,请稍等...");
        saolouMyTaskAdapter.setData();
    }

    @Override
    public void showErrMsg(List<TaskBean> list) {
        closeProgressDialog();
        if (list.size() == 0) {
            msg_show_layout.setVisibility(View.VISIBLE);
            my_task_list.setVisibility(View.GONE);
        } else {
            msg_show_layout.setVisibility(View.GONE);
            my_task_list.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void excutePlan(TaskBean bean) {
        // Status strings are compared exactly. Any status other than the two blocked ones,
        // including null, lets the task run.
        if ("未开始".equals(bean.getStatus())) {
            SFToast.makeText(this, "此任务未开始,不能执行", Toast.LENGTH_SHORT).show();
        } else if ("已结束".equals(bean.getStatus())) {
            SFToast.makeText(this, "此任务已结束,不能执行", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(SaolouMyTaskActivity.this, PlanExcAction.class);
            intent.putExtra("task_id", bean.getId());
            startActivity(intent);
        }
    }

    @Override
    public void closeProgressDialog() {
        if (progressDialog!=null){
            progressDialog.dismiss();
        }
    }

    @Override
    public void reversePlan(final TaskBean bean) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SaolouMyTaskActivity.this);
        // A new dialog is created for each request and kept in the field so the click handler can
        // dismiss it.
        dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        // The content is set on the window after show, so the custom layout replaces the default
        // dialog content.
        window.setContentView(R.layout.sl_plan_school_exc_opt);
        LinearLayout reverse_mine_plan = (LinearLayout) window.findViewById(R.id.reverse_mine_plan);
        reverse_mine_plan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if ("未开始".equals(bean.getStatus())) {
                    SFToast.makeText(SaolouMyTaskActivity.this, "此任务未开始,不能分解", Toast.LENGTH_SHORT).show();
                } else if ("已结束".equals(bean.getStatus())) {
                    SFToast.makeText(SaolouMyTaskActivity.this, "此任务已结束,不能分解", Toast.LENGTH_SHORT).show();
                } else if (bean.getParentId() > 0) {
                    SFToast.makeText(SaolouMyTaskActivity.this, "此任务已经分解,不能再次分解", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(SaolouMyTaskActivity.this, SaolouTaskReverseActivity.class);
                    // The whole TaskBean goes into the intent, so it must be Serializable or
                    // Parcelable.
                    intent.putExtra("task_key", bean);
                    startActivity(intent);
                }
            }
        });
    }
}

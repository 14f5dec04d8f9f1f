/*
 * Lists score exchange applications in two views toggled by two tabs: flag 1 for the user's own
 * submissions and flag 0 for those awaiting the user's approval. ScoreApplyDetailAdapter does the
 * fetching and the approving. This activity implements the adapter's IScoreApplyDetail callbacks
 * to show and dismiss the progress dialog and to switch between the list and the empty-message
 * layout. onCreate loads flag 1 first, the tab clicks reload with the chosen flag, and
 * pull-to-refresh reloads with the current flag through handler message 100.
 */
package com.selvovel.www.proj.v1.biz;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.proj.v1.db.DBManager;
import com.selvovel.www.proj.v1.db.DatabaseHelper;
import com.selvovel.www.util.MyListView;

/**
 * 旺豆兑换主界面.
 *
 */
@SuppressWarnings("deprecation")
public class ScoreApplyDetailActivity extends BaseActivity implements ScoreApplyDetailAdapter.IScoreApplyDetail {

    private LinearLayout title_bar_back;
    private TextView titlebar_title;

    private MyListView sapp_list;

    private TextView my_duihuan;
    private TextView duihuan_app;

    private DBManager dbManager;

    private int flag = 0;   // 0表示请求操作员审批的旺豆兑换申请.   1表示查看自己提交旺豆兑换申请.
    private ScoreApplyDetailAdapter scoreApplyDetailAdapter;
    private LinearLayout msg_show_layout;
    private SFProgressDialog sfProgressDialog;

    /**
     * Message 100 comes from the refresh task's background thread; handling it here runs setData,
     * which shows a dialog, on the main thread.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 100:
                    scoreApplyDetailAdapter.setData(flag);
                    break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.score_appli_detail);

        title_bar_back = (LinearLayout) findViewById(R.id.title_bar_back);
        title_bar_back.setVisibility(View.VISIBLE);

        titlebar_title = (TextView) findViewById(R.id.titlebar_title);
        titlebar_title.setText("旺豆兑换");

        msg_show_layout = (LinearLayout) findViewById(R.id.msg_show_layout);
        // Stays hidden until showMsg reports an empty result.
        msg_show_layout.setVisibility(View.GONE);
        my_duihuan = (TextView) findViewById(R.id.my_duihuan);
        duihuan_app = (TextView) findViewById(R.id.duihuan_app);

        dbManager = new DBManager(this);

        // The adapter casts its context to IScoreApplyDetail, so it must be given this activity,
        // which implements that interface.
        scoreApplyDetailAdapter = new ScoreApplyDetailAdapter(this);
        sapp_list = (MyListView) findViewById(R.id.sapp_list);
        sapp_list.setAdapter(scoreApplyDetailAdapter);

        // Starts on the own-submissions view; the tab backgrounds keep their layout values until a
        // tab is clicked.
        flag = 1;
        scoreApplyDetailAdapter.setData(flag);

        initEvent();

        dbManager.updateById(DatabaseHelper.MESSAGE_EXCHANGE);
    }


    private void initEvent() {
        my_duihuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks already arrive on the main thread, and posting only defers the tab change
                // to the handler's next pass. flag is set before setData, so a later refresh
                // reloads the tab just chosen.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        my_duihuan.setBackgroundResource(R.drawable.biz_0press);
                        duihuan_app.setBackgroundResource(R.drawable.biz_0normal);
                        flag = 1;
                        scoreApplyDetailAdapter.setData(flag);
                    }
                });

            }
        });

        duihuan_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        my_duihuan.setBackgroundResource(R.drawable.biz_0normal);
                        duihuan_app.setBackgroundResource(R.drawable.biz_0press);
                        flag = 0;
                        scoreApplyDetailAdapter.setData(flag);
                    }
                });
            }
        });


        sapp_list.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {

                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {

                        // doInBackground only forwards the reload to the main thread.
                        // onPostExecute therefore closes the refresh header once the message is
                        // queued, not when the fetch started by setData finishes.
                        handler.sendEmptyMessage(100);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {

                        sapp_list.onRefreshComplete();
                    }

                }.execute(null, null, null);

            }//end onRefresh
        });


    }


    /**
     * Called by the adapter after each successful fetch. It dismisses the dialog, then shows the
     * empty message instead of the list for 0 rows, and the list otherwise.
     */
    @Override
    public void showMsg(int size) {

        if (sfProgressDialog != null) {
            sfProgressDialog.dismiss();
        }

        if (size == 0) {
            msg_show_layout.setVisibility(View.VISIBLE);
            sapp_list.setVisibility(View.GONE);

        } else {
            msg_show_layout.setVisibility(View.GONE);
            sapp_list.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void showDialog() {
        // Each call creates a new dialog and the field keeps only the latest one, which is the one
        // showMsg and closeDialog dismiss.
        sfProgressDialog = SFProgressDialog.show(this, "", "正在请求数据,请稍等...");
    }

    @Override
    public void closeDialog() {
        if (sfProgressDialog != null) {
            sfProgressDialog.dismiss();
        }
    }

}

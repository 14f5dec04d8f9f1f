/*
 * A form screen that adds a named building, with a floor count, to the school passed in the
 * launching intent. Tapping save checks connectivity and shows a progress dialog. A worker thread
 * then validates both fields, calls HttpService.saveBuild and reports through message codes to the
 * handler. The handler dismisses the dialog and shows the matching toast. On success only the name
 * field is cleared, and the floor count stays filled.
 */
package com.selvovel.www.proj.saolou;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.SFToast;

import org.json.JSONObject;

/**
 * 新增宿舍楼（扫楼系统）
 */
public class SchoolAddBuildActivity extends BaseActivity {

    private EditText buildName, buildCeng;
    private Button saveBuidBtn;
    private LinearLayout title_bar_back;
    private TextView titlebar_title;
    private SFProgressDialog progressDialog;

    private HttpService httpService;
    /**
     * Defaults to 0 when the intent has no "school_id" extra. The value is sent unchanged with
     * every save.
     */
    private int schoolId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sl_plan_school_add_build);
        httpService = new HttpService(this);
        schoolId = getIntent().getIntExtra("school_id", 0);
        initView();
        initEvent();
    }

    private void initView() {
        titlebar_title = (TextView) findViewById(R.id.titlebar_title);
        titlebar_title.setText("校园信息维护");
        title_bar_back = (LinearLayout) findViewById(R.id.title_bar_back);
        title_bar_back.setVisibility(View.VISIBLE);
        buildName = (EditText) findViewById(R.id.school_build_name);
        buildCeng = (EditText) findViewById(R.id.school_build_ceng);
        saveBuidBtn = (Button) findViewById(R.id.saveBuidBtn);
    }

    private void initEvent() {
        saveBuidBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // No dialog has been shown by this click yet. closeProgressDialog only dismisses
                // one left from an earlier click, if there is one.
                if (!CommUtils.isNetWorkConnected(SchoolAddBuildActivity.this)) {
                    SFToast.makeText(SchoolAddBuildActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
                    closeProgressDialog();
                } else {
                    // Each click replaces the progressDialog reference, so the handler dismisses
                    // the most recently shown dialog.
                    progressDialog = SFProgressDialog.show(SchoolAddBuildActivity.this, "",
                            "正在请求数据,请稍等...");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Looper.prepare();
                            // The fields are read and validated after the dialog is shown, so an
                            // empty field still shows the dialog briefly before 104 or 103
                            // dismisses it.
                            String buidName = SchoolAddBuildActivity.this.buildName.getText().toString();
                            String ceng = SchoolAddBuildActivity.this.buildCeng.getText().toString();
                            // The name is checked first, so when both fields are empty only the
                            // empty-name message (104) appears.
                            if (CommUtils.isNull(buidName)) {
                                handler.sendEmptyMessage(104);
                            } else if (CommUtils.isNull(ceng)) {
                                handler.sendEmptyMessage(103);
                            } else {
                                try {
                                    String json = httpService.saveBuild(buidName, ceng, schoolId);
                                    JSONObject obj = new JSONObject(json);
                                    // The server's desc is toasted whether the save succeeded or
                                    // not. The state value then only decides between 100 (clear
                                    // the name) and 102 (leave the fields).
                                    SFToast.makeText(SchoolAddBuildActivity.this, obj.getString("desc"), Toast.LENGTH_SHORT).show();
                                    if (obj.getInt("state") == 0) {
                                        handler.sendEmptyMessage(100);
                                    } else {
                                        handler.sendEmptyMessage(102);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Network and JSON parse failures both end here. Only the
                                    // generic retry toast is shown, because no desc was read.
                                    handler.sendEmptyMessage(101);
                                }
                                // Runs this worker's message loop so the queued toast can be
                                // displayed. It is reached only when both fields were filled.
                                // The loop is ended once the toast has had time to be shown.
                                CommUtils.loopForToasts();
                            }
                        }
                    }).start();
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // Only the name is cleared, so the next building can be entered with the same
                    // floor count.
                    buildName.setText("");
                    closeProgressDialog();
                    break;
                case 101:
                    SFToast.makeText(SchoolAddBuildActivity.this, "请求出错,请稍候重试", Toast.LENGTH_SHORT).show();
                    closeProgressDialog();
                    break;
                case 102:
                    closeProgressDialog();
                    break;
                case 103:
                    closeProgressDialog();
                    SFToast.makeText(SchoolAddBuildActivity.this, "楼层数不能为空", Toast.LENGTH_SHORT).show();
                    break;
                case 104:
                    closeProgressDialog();
                    SFToast.makeText(SchoolAddBuildActivity.this, "宿舍楼名称不能为空", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * The null check covers a save attempt made before any dialog was created, which happens on
     * the offline path of the first click.
     */
    private void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}

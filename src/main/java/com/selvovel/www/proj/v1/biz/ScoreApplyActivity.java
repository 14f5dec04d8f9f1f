/*
 * Shows the score figures of one business item and submits an exchange request against it.
 * onCreate reads the serialized "biz" extra and creates the HttpService. initView then looks up
 * the views and, when biz is present, loadData fetches the figures on a worker thread and posts
 * them to the main-thread handler. initEvent wires the save button to saveApply, which checks the
 * entered amount on its own worker, sends it with the item id and shows the reply's desc, closing
 * the screen only when state is 0. Both requests first check for a network connection and show a
 * toast instead when there is none.
 */
package com.selvovel.www.proj.v1.biz;

import android.content.Intent;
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
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.JSONHelper;
import com.selvovel.www.util.SFToast;

import org.json.JSONObject;

/**
 * 商机兑换日朵添加.
 *
 *
 */
public class ScoreApplyActivity extends BaseActivity {

    private TextView titlebar_title;
    private HttpService httpService;
    private Biz biz;
    private Score score;
    private Button saveBtn;

    private EditText score_change;
    private TextView scoreTotal;
    private TextView scoreDoing;
    private TextView scoreDone;
    private TextView scoreCanUse;

    private LinearLayout title_bar_back;


    /**
     * Created as a field during construction, so it is bound to the main thread's looper. Workers
     * use it both for message 100 (empty or zero amount) and for posting Runnables that touch
     * views.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 100:
                    SFToast.makeText(ScoreApplyActivity.this, "旺豆兑换数不能为0", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };


    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.score_appli_main);

        Intent intent = this.getIntent();
        // Null when the extra is missing; initView then skips loadData and the figures keep their
        // layout values.
        biz = (Biz) intent.getSerializableExtra("biz");

        // One HttpService serves both the figure request in loadData and the exchange request in
        // saveApply.
        httpService = new HttpService(this);

        titlebar_title = (TextView) findViewById(R.id.titlebar_title);
        titlebar_title.setText("旺豆兑换");

        // initView must run first because it assigns saveBtn, which initEvent dereferences;
        // initView also starts the figure request.
        initView();
        initEvent();
    }


    private void initView() {

        score_change = (EditText) findViewById(R.id.score_change);
        scoreTotal = (TextView) findViewById(R.id.score_total);
        scoreDoing = (TextView) findViewById(R.id.score_doing);
        scoreDone = (TextView) findViewById(R.id.score_done);
        scoreCanUse = (TextView) findViewById(R.id.score_canuse);

        saveBtn = (Button) findViewById(R.id.saveBtn);
        title_bar_back = (LinearLayout) findViewById(R.id.title_bar_back);
        title_bar_back.setVisibility(View.VISIBLE);

        if (biz != null) {
            loadData(biz.getId());
        }

    }//end initView


    private void initEvent() {

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveApply();
            }
        });

    }


    /**
     * Each click starts a new worker, so repeated clicks can send several exchange requests before
     * the first reply arrives.
     */
    private void saveApply() {

        if (!CommUtils.isNetWorkConnected(this)) {
            SFToast.makeText(ScoreApplyActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();

        } else {
            // The request runs off the main thread. Toasts are posted to the main-thread handler,
            // and this worker's looper is quit before Looper.loop, so the thread ends after the
            // request.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    String changeScore = score_change.getText().toString();

                    // Only the exact text "0" is rejected as zero; for example "00" or "0.0"
                    // passes this check and is sent unchanged.
                    if (CommUtils.isNull(changeScore) || "0".equals(changeScore)) {
                        handler.sendEmptyMessage(100);
                    } else {
                        try {
                            // The amount goes out as the raw field text, with no numeric parsing
                            // here; the item id comes from the biz extra.
                            String json = httpService.saveScoreApply(biz.getId(), changeScore);
                            JSONObject obj = new JSONObject(json);
                            // desc is read before state, so a reply without desc throws
                            // JSONException and ends in the generic error toast even when state is
                            // 0.
                            final String desc = obj.getString("desc");
                            int state = obj.getInt("state");

                            // State 0 means success. Closing the screen and any desc are posted to
                            // the main-thread handler.
                            if (state == 0) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        SFToast.makeText(ScoreApplyActivity.this, desc, Toast.LENGTH_SHORT).show();
                                        ScoreApplyActivity.this.finish();
                                    }
                                });

                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        SFToast.makeText(ScoreApplyActivity.this, desc, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    SFToast.makeText(ScoreApplyActivity.this, "请求出错", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }

                    Looper.myLooper().quit();
                    Looper.loop();
                }
            }).start();
        }//end else

    }


    /**
     * Fetches the figures for bizId; a reply with state 0 must carry a data object, which
     * JSONHelper maps onto Score.
     */
    private void loadData(int bizId) {

        if (!CommUtils.isNetWorkConnected(this)) {
            SFToast.makeText(ScoreApplyActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();

        } else {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    Looper.prepare();

                    try {
                        String json = httpService.findBizScore(bizId);
                        JSONObject obj = new JSONObject(json);
                        int state = obj.getInt("state");

                        if (state == 0) {
                            JSONObject bean = obj.getJSONObject("data");
                            final Score sc = JSONHelper.parseObject(bean, Score.class);

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the main thread through the handler; appending an
                                    // empty string turns each figure into its text form.
                                    scoreTotal.setText(sc.getTotalScore() + "");
                                    scoreDoing.setText(sc.getDoing() + "");
                                    scoreDone.setText(sc.getDone() + "");
                                    scoreCanUse.setText(sc.getCanUse() + "");
                                    // Pre-fills the exchange amount with the usable figure, so
                                    // saving without editing requests the whole usable amount.
                                    score_change.setText(sc.getCanUse() + "");
                                }
                            });

                        } else {
                            // Here desc is read only on the failure branch, so a successful reply
                            // needs no desc key.
                            final String desc = obj.getString("desc");
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    SFToast.makeText(ScoreApplyActivity.this, desc, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    } catch (Exception e) {
                        // Any failure, such as a missing key or an unreachable server, is only
                        // logged: no toast appears and the figures stay unchanged.
                        e.printStackTrace();
                    }

                    Looper.myLooper().quit();
                    Looper.loop();
                }
            }).start();
        }

    }//end loadData


}

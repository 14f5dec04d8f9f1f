/*
 * Shows one task message in a WebView page and lets the user join the task. onCreate reads
 * task_id, task_msg_id and hide_button from the intent. initView then loads the page with
 * JavaScript enabled and exposes TaskMesssage to it as the object task. Page scripts can call
 * task.findMsg, which fetches the task on a worker thread and passes the JSON to the page's show
 * function, and task.hideButton, which decides whether the join button appears. Tapping the button
 * sends acceptTask with the message id and toasts the server's desc.
 */
package com.selvovel.www.proj.saolou;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.SFToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 任务消息展示
 */
public class SaolouMessageShowActivity extends BaseActivity {
    private WebView webView;
    private TextView titlebar_title;
    /**
     * Task id from the intent, 0 when absent; findTask uses it.
     */
    private int id;
    /**
     * Message id from the intent, 0 when absent; acceptTask uses it.
     */
    private int msgId;
    /**
     * The string "true" keeps the join button hidden whatever the page reports. Null or any other
     * value lets hideButton decide.
     */
    private String hideButton;
    private LinearLayout title_bar_back;
    private HttpService httpService;
    private SFProgressDialog sfProgressDialog;
    private Button confirm_task_btn;

    /**
     * Created on the main thread, so runnables posted to it from bridge threads run on the UI
     * thread. It handles no messages itself.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sl_plan_school_message_show);
        httpService = new HttpService(this);
        id = getIntent().getIntExtra("task_id", 0);
        msgId = getIntent().getIntExtra("task_msg_id", 0);
        hideButton = getIntent().getStringExtra("hide_button");
        initView();
    }

    private void initView() {
        titlebar_title = (TextView) findViewById(R.id.titlebar_title);
        titlebar_title.setText("扫楼消息");
        title_bar_back = (LinearLayout) findViewById(R.id.title_bar_back);
        title_bar_back.setVisibility(View.VISIBLE);
        confirm_task_btn = (Button) findViewById(R.id.confirm_task_btn);
        // The button starts hidden, and only hideButton can make it visible.
        confirm_task_btn.setVisibility(View.GONE);
        if ("true".equals(hideButton)) {
            confirm_task_btn.setVisibility(View.GONE);
        }
        // findMsg dismisses this dialog once the task request finishes, whether it succeeds or
        // fails.
        sfProgressDialog = SFProgressDialog.show(this, "", "正在请求数据,请稍等...");

        webView = (WebView) findViewById(R.id.task_webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Registered before loadUrl, so the page's scripts can find the task object on first load.
        webView.addJavascriptInterface(new TaskMesssage(), "task");
        webView.loadUrl("http://www.placeholder.example/school/msg/index2.html");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        confirm_task_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        try {
                            // Joining uses the message id, not the task id.
                            String json = httpService.acceptTask(msgId);
                            JSONObject obj = new JSONObject(json);
                            // The reply's desc is toasted whether or not the join succeeded. A
                            // missing desc ends in the catch block.
                            final String desc = obj.getString("desc");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SFToast.makeText(SaolouMessageShowActivity.this, desc, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SFToast.makeText(SaolouMessageShowActivity.this, "请求出错,请稍候重试", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        Looper.myLooper().quit();
                        Looper.loop();
                    }
                }).start();
            }
        });
    }

    /**
     * Page JavaScript calls these methods on a WebView background thread, so view changes are
     * moved onto the UI thread.
     */
    private final class TaskMesssage {
        public TaskMesssage() {
        }

        @JavascriptInterface
        public void findMsg() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    try {
                        // This request blocks, so it runs off the bridge thread; the JSON is
                        // parsed later on the UI thread.
                        final String json = httpService.findTask(id);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (sfProgressDialog != null) {
                                        sfProgressDialog.dismiss();
                                    }
                                    JSONObject obj = new JSONObject(json);
                                    int code = obj.getInt("state");

                                    // On state 0 the raw JSON string is spliced into a javascript:
                                    // URL as the argument of the page's show function, for example
                                    // show({"state":0,...}). Any other state, or JSON that fails
                                    // to parse, hides the WebView instead.
                                    if (code == 0) {
                                        webView.loadUrl("javascript:show(" + json + ")");
                                    } else {
                                        changeWebView();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    changeWebView();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (sfProgressDialog != null) {
                            sfProgressDialog.dismiss();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SFToast.makeText(SaolouMessageShowActivity.this, "请求出错,请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    Looper.myLooper().quit();
                    Looper.loop();
                }

            }).start();


        }

        //隐藏按钮
        @JavascriptInterface
        public void hideButton(String flag, final String isJoin) {
            if ("true".equals(hideButton)) {
                confirm_task_btn.setVisibility(View.GONE);
            } else if ("已结束".equals(flag) || "未开始".equals(flag)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        confirm_task_btn.setVisibility(View.GONE);
                    }
                });

            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        confirm_task_btn.setVisibility(View.VISIBLE);
                        // Already joined: the button stays visible but is disabled with a joined
                        // label. Otherwise it is enabled as a join action.
                        if ("true".equals(isJoin)) {
                            confirm_task_btn.setText("已经参与");
                            confirm_task_btn.setEnabled(false);
                        } else {
                            confirm_task_btn.setText("立即参与");
                            confirm_task_btn.setEnabled(true);
                        }
                    }
                });
            }
        }

    }

    /**
     * Used in place of an error page when the task cannot be loaded.
     */
    private void changeWebView() {
        webView.setVisibility(View.GONE);
    }
}

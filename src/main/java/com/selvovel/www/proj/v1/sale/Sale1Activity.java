/*
 * Runs a new-order form for one project, which arrives as a Biz extra: the order number is built
 * from the current time, a product is picked in ProductSingleActivity, and the total is recomputed
 * whenever price or count changes. Saving packs every field into a parameter map and posts it with
 * HttpService.saveSale on a worker thread. The handler then acts on the main thread, closing the
 * progress dialog, and after a successful save it builds a Sale1Adapter for the returned id. The
 * adapter loads the saved lines and calls back setHeigth to size the list area. The sale_no tag
 * holds 0 until a save succeeds and the server id after that.
 */
package com.selvovel.www.proj.v1.sale;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.proj.v1.biz.Biz;
import com.selvovel.www.proj.v1.biz.ProductBean;
import com.selvovel.www.proj.v1.biz.ProductSingleActivity;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.DateUtil;
import com.selvovel.www.util.SFToast;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements Sale1Adapter.ViewSet because the adapter casts its context to that interface to
 * report how many rows it loaded.
 */
public class Sale1Activity extends BaseActivity implements Sale1Adapter.ViewSet {
    private LinearLayout title_bar_back;
    private TextView titlebar_title;
    private TextView sale_no; // 订单号
    private TextView biz_name; // 项目
    private TextView resolve_date; // 交割日期
    private EditText company_name; // 客户
    private EditText sale_lineman_name; // 联系人
    private EditText sale_link_mobile; // 联系人电话
    private TextView sale_product_name; // 选择产品
    private EditText sale_price; // 销售单价
    private EditText sale_count; // 销售数量
    private EditText sale_pay; // 总额
    private EditText sale_paid; // 已付款
    private EditText custor_name; // 购买人
    private EditText link_mobile; // 手机
    private Button save_update;
    private TextView add;
    private Biz biz;
    private ListView sail1_list;
    private Sale1Adapter sale1Adapter;

    private LinearLayout list_view_lay;
    /**
     * Pixel height of one sale_total_item row, measured once in onCreate; setHeigth multiplies it
     * by the row count.
     */
    private int defaultHeigth = 0;

    /**
     * Product last returned by the picker.
     */
    private ProductBean bean;
    /**
     * Holds the purchase price and score unit of the chosen product, which have no field on the
     * form but are sent by saveData.
     */
    private SalePoduct sale;
    /**
     * Project id, sent as "acId" to the product picker and as sa.activityId when saving.
     */
    private int activityId;
    private HttpService httpService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sale_total);
        titlebar_title = (TextView) findViewById(R.id.titlebar_title);
        titlebar_title.setText("新建订单");
        title_bar_back = (LinearLayout) findViewById(R.id.title_bar_back);
        title_bar_back.setVisibility(View.VISIBLE);

        sale = new SalePoduct();

        // The launching intent must carry a Biz under "biz", since its id and title are read here
        // and again in initView and saveData.
        biz = (Biz) getIntent().getSerializableExtra("biz");
        httpService = new HttpService(this);
        activityId = biz.getId();

        initView();
        // 操作成功后，将sale_no赋值为返回的id
        sale_no.setTag(0);

        initEvent();

        // Inflates a detached row and measures it with UNSPECIFIED specs to get its natural
        // height, because the list rows do not exist yet.
        View view = LayoutInflater.from(this).inflate(R.layout.sale_total_item, null);
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);

        defaultHeigth = view.getMeasuredHeight();
    }

    private void initView() {
        sail1_list = (ListView) findViewById(R.id.sail1_list);
        sale_no = (TextView) findViewById(R.id.sale_no); // 订单号
        biz_name = (TextView) findViewById(R.id.biz_name); // 项目
        resolve_date = (TextView) findViewById(R.id.resolve_date); // 交割日期
        company_name = (EditText) findViewById(R.id.company_name); // 客户
        sale_lineman_name = (EditText) findViewById(R.id.sale_lineman_name); // 联系人
        sale_link_mobile = (EditText) findViewById(R.id.sale_link_mobile); // 联系人电话
        sale_product_name = (TextView) findViewById(R.id.sale_product_name); // 选择产品
        sale_price = (EditText) findViewById(R.id.sale_price); // 销售单价
        sale_count = (EditText) findViewById(R.id.sale_count); // 销售数量
        sale_pay = (EditText) findViewById(R.id.sale_pay); // 总额
        sale_paid = (EditText) findViewById(R.id.sale_paid); // 已付款
        custor_name = (EditText) findViewById(R.id.custor_name); // 购买人
        link_mobile = (EditText) findViewById(R.id.link_mobile);
        save_update = (Button) findViewById(R.id.save_update);
        add = (TextView) findViewById(R.id.add);

        // The order number is "D" followed by 17 digits of time down to milliseconds.
        String saleNo = "D" + DateUtil.formatDate(new Date(), "yyyyMMddHHmmssSSS");
        sale_no.setText(saleNo);
        biz_name.setText(biz.getTitle());

        list_view_lay = (LinearLayout) findViewById(R.id.list_view_lay);

    }

    /**
     * The product field and the add button open the same picker with request code 1000. Price and
     * count both recompute the total when focus is gained or lost and after each edit.
     */
    private void initEvent() {
        save_update.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A number field that fails to parse in saveData throws before the progress dialog
                // opens, so nothing is sent.
                try {
                    Sale1Activity.this.saveData();
                } catch (NumberFormatException e) {
                    // A number field holding no number, e.g. a lone ".", saves nothing.
                    SFToast.makeText(Sale1Activity.this, "保存失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        resolve_date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap and writes the chosen date into resolve_date,
                // which saveData sends as sa.resolveDateStr.
                Sale1Activity.this.onCreateDatePick(resolve_date).show();
            }
        });

        sale_product_name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The reply is read in onActivityResult, which does not check the request code.
                Intent intent = new Intent(Sale1Activity.this, ProductSingleActivity.class);
                intent.putExtra("acId", activityId);
                Sale1Activity.this.startActivityForResult(intent, 1000);

            }
        });

        add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Sale1Activity.this, ProductSingleActivity.class);
                intent.putExtra("acId", activityId);
                Sale1Activity.this.startActivityForResult(intent, 1000);

            }
        });
        sale_count.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs whether focus is gained or lost.
                Sale1Activity.this.setData();
            }
        });

        sale_count.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Sale1Activity.this.setData();
            }
        });

        sale_price.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Sale1Activity.this.setData();
            }
        });

        sale_price.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Sale1Activity.this.setData();
            }
        });
    }

    /**
     * Total = price × count in BigDecimal, and the result's scale is the sum of the two scales.
     * For example 12.50 × 2.0 shows "25.000". Text that is not a decimal yet, e.g. a lone ".",
     * leaves the total as it is.
     */
    private void setData() {
        try {
        String xiaoshoujiage = CommUtils.returnStr(sale_price.getText().toString());
        String xiaoshoushuliang = CommUtils.returnStr(sale_count.getText().toString());
        BigDecimal price = new BigDecimal(xiaoshoujiage);
        BigDecimal count = new BigDecimal(xiaoshoushuliang);
        // Writing sale_pay does not call this method again, because the watchers sit only on price
        // and count.
        sale_pay.setText(price.multiply(count) + "");
        } catch (NumberFormatException e) {
        }
    }

    /**
     * Any non-null reply is used, whatever the request or result code. Setting price and count
     * fires their watchers, and then the total is set explicitly as 1.0 × sale price, so a price
     * of 12.50 gives "12.500".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            bean = (ProductBean) data.getExtras().getSerializable("product");

            if (bean != null) {
                sale_product_name.setText(bean.getProName()); // 产品
                sale_price.setText("" + bean.getProPriceSale()); // 销售价格
                sale_count.setText("1.0");
                BigDecimal bigDecimalMultiply = new BigDecimal("1.0");
                sale_pay.setText(bigDecimalMultiply.multiply(bean.getProPriceSale()) + ""); // 总额
                sale_paid.setText("0.0"); // 已付款

                // Kept for saveData, which multiplies the count by the score unit.
                sale.setProPrice(bean.getProPrice());
                sale.setSaleSocreUnit(bean.getProScore());
            }
        }
    }

    /**
     * 保存数据
     */
    public void saveData() {

        final Map<String, Object> parmas = new HashMap<String, Object>();
        // The product name is the only field checked; every other field is sent as typed, even
        // when empty.
        if (CommUtils.isNull(sale_product_name.getText().toString())) {
            SFToast.makeText(Sale1Activity.this, "请选择一个产品", Toast.LENGTH_SHORT).show();
        } else {
            parmas.put("s.proName", sale_product_name.getText().toString()); // 产品名称
            parmas.put("s.proPrice", sale.getProPrice() + ""); // 采购价格
            parmas.put("s.saleCusterMobile", link_mobile.getText().toString()); // 购买人手机
            parmas.put("s.saleCusterName", custor_name.getText().toString()); // 购买人
            parmas.put("s.saleId", "0");
            // Unpaid is total minus paid: 25.000 − 10 gives "15.000". Text that is not a decimal
            // throws NumberFormatException, which the click handler catches.
            BigDecimal payValue = new BigDecimal(CommUtils.returnStr(sale_pay.getText().toString()));
            BigDecimal paidValue = new BigDecimal(CommUtils.returnStr(sale_paid.getText().toString()));
            parmas.put("s.saleMoneyPaid", CommUtils.returnStr(sale_paid.getText().toString())); // 已付款
            parmas.put("s.saleMoneyNoPay", (payValue.subtract(paidValue)) + ""); // 未付款
            parmas.put("s.saleMoneyPay", CommUtils.returnStr(sale_pay.getText().toString())); // 付款金额
            parmas.put("s.saleProCnt", CommUtils.returnStr(sale_count.getText().toString())); // 销售数量
            parmas.put("s.saleProNo", sale_no.getText().toString()); // 销售编号
            parmas.put("s.saleProSale", CommUtils.returnStr(sale_price.getText().toString())); // 销售价格
            // Score is count × score unit, for example 2.0 × 5 = "10.0", and the same value is
            // sent as both saleScore and saleFinalScore.
            parmas.put(
                    "s.saleScore",
                    CommUtils.returnStr(""
                            + (new BigDecimal(CommUtils.returnStr(sale_count.getText().toString()))).multiply(sale
                                    .getSaleSocreUnit()))); // 汪豆
            parmas.put(
                    "s.saleFinalScore",
                    CommUtils.returnStr(""
                            + (new BigDecimal(CommUtils.returnStr(sale_count.getText().toString()))).multiply(sale
                                    .getSaleSocreUnit()))); // 最终得汪豆
            parmas.put("s.saleSocreUnit", CommUtils.returnStr("" + sale.getSaleSocreUnit())); // 汪豆标准

            parmas.put("sa.activityId", activityId); // 活动id
            parmas.put("sa.custName", company_name.getText().toString()); // 客户姓名
            // After a save succeeds, later saves from this screen send the stored server id in
            // place of 0.
            parmas.put("sa.id", sale_no.getTag()); // 0或修改时真实id
            parmas.put("sa.linkManName", sale_lineman_name.getText().toString()); // 联系人
            parmas.put("sa.linkMobile", sale_link_mobile.getText().toString()); // 联系人手机
            parmas.put("sa.resolveDateStr", resolve_date.getText().toString()); // 交割日期yyyy-MM-dd
            parmas.put("sa.saleNo", sale_no.getText().toString()); // 订单号
            // 销售单名称：[订单号]([项目名称])[客户名称]
            String saleName = sale_no.getText().toString() + "(" + biz.getTitle() + ")"
                    + company_name.getText().toString();
            parmas.put("sa.saleName", saleName); // 订单名称

            // Cancelable, so the user can close it while the request is running; the handler
            // checks for null before dismissing.
            progressDialog = SFProgressDialog.show(Sale1Activity.this, "", "正在请求数据,请稍等...");
            progressDialog.setCancelable(true);

            // 开启一个新线程，在新线程里执行耗时的方法
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // The worker thread needs a Looper to show SFToast.
                        Looper.prepare();
                        // This blocking network call is the reason the work runs off the main
                        // thread.
                        String json = httpService.saveSale(parmas);
                        JSONObject obj = new JSONObject(json);

                        // The server's "desc" text is shown whether or not the save succeeded.
                        SFToast.makeText(Sale1Activity.this, obj.getString("desc"),
                                Toast.LENGTH_SHORT)
                                .show();
                        int state = obj.getInt("state");
                        // State 0 means success; the new id in data.id is stored on sale_no before
                        // message 100 triggers the list load.
                        if (state == 0) {
                            JSONObject jobj = obj.getJSONObject("data");
                            int id = jobj.getInt("id");
                            sale_no.setTag(id);
                            handler.sendEmptyMessage(100);

                        } else {
                            handler.sendEmptyMessage(101);

                        }
                        CommUtils.loopForToasts();
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(101);
                    }
                }
            }).start();
        }
    }

    /**
     * Message 100 closes the dialog and replaces any earlier adapter with a new one for the saved
     * id, so every successful save reloads the list. Message 101 only closes the dialog.
     */
    private Handler handler = new Handler() { // 信息接收
        public void handleMessage(android.os.Message message) {
            switch (message.what) {
            case 100:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                sale1Adapter = new Sale1Adapter(Sale1Activity.this,
                        Integer.parseInt(sale_no.getTag().toString()));
                sail1_list.setAdapter(sale1Adapter);
                sale1Adapter.setData();
                break;
            case 101:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                break;

            }
        };
    };
    /**
     * Shared between saveData, which opens it, and the handler, which dismisses it and sets it to
     * null so a second dismiss is skipped.
     */
    private SFProgressDialog progressDialog;

    /**
     * Opens on today's date. Calendar months count from 0, both in the picker and in Calendar.set,
     * so the month passes straight through: picking the third month gives 2, which is formatted as
     * "03".
     */
    protected Dialog onCreateDatePick(final TextView timeView) {
        Calendar c = Calendar.getInstance();

        Dialog dialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {

                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.YEAR, year);
                        c.set(Calendar.MONTH, month);
                        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        String sDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE).format(c
                                .getTime());
                        timeView.setText(sDate);

                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        return dialog;
    }

    @Override
    public void setHeigth(int count) {
        // For example, a 120 px row and 3 rows give 360 px; 0 rows collapses the area to 0.
        int cnt = defaultHeigth * count;
        ViewGroup.LayoutParams layoutParams = list_view_lay
                .getLayoutParams();
        layoutParams.height = cnt;
        list_view_lay.setLayoutParams(layoutParams);
        // Setting the layout params already requests a new layout; this also redraws the
        // container.
        list_view_lay.invalidate();
    }

}

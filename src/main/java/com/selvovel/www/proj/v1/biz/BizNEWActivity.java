/*
 * Lets the user create a new 商机 or edit the one passed in as the "biz" extra, and submit it to the
 * server. When editing, two worker threads load the data: one renders the stored HTML description
 * with its images, and one fetches the linked products. Both hand their results back through the
 * handler field. People and products are chosen on separate screens whose answers arrive in
 * onActivityResult. The chosen users live in usersList, and the product ids are kept as the tag of
 * biz_product_names. saveData reads that state off the UI thread, posts it, then either closes the
 * screen or reports the error.
 */
package com.selvovel.www.proj.v1.biz;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.MyGridView;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.proj.product.Product;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.proj.v1.apply.UserEntity;
import com.selvovel.www.proj.v1.biz.sel.GridViewAdapter;
import com.selvovel.www.proj.v1.biz.sel.PersonSelActivity;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.JSONHelper;
import com.selvovel.www.util.SFToast;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements GridViewAdapter.BizGridView so the grid adapter can call removeUser on this activity
 * when a chosen person is removed.
 */
public class BizNEWActivity extends BaseActivity implements GridViewAdapter.BizGridView {
	private HttpService httpService;
	private LinearLayout title_bar_back;
	private TextView titlebar_title;
	private Biz biz;
	private EditText biz_title;
	private EditText bizDesc;
	private Button saveBtn;
	private TextView biz_user_names;
	private TextView biz_product_names;
	private TextView start_time;
	private TextView end_time;

	private GridViewAdapter gridViewAdapter;
	private MyGridView user_gridview;

	private SFProgressDialog dialog;

	/**
	 * The people currently chosen; it is replaced wholesale by the person-selection result and
	 * shrunk by removeUser, and saveData joins its ids.
	 */
	private ArrayList<UserEntity> usersList = new ArrayList<UserEntity>();

	/** 商机id **/
	private int bizId;

	private int editTextWidth = 0;
	private int editTextHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.biz_new);
		this.httpService = new HttpService(this);
		// A null result means create mode; every later branch that checks biz != null is edit
		// mode.
		this.biz = (Biz) this.getIntent().getSerializableExtra("biz");
		this.initView();
		this.initEvent();
	}

	private void initView() {
		gridViewAdapter = new GridViewAdapter(this);
		title_bar_back = (LinearLayout) this.findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
		titlebar_title = (TextView) this.findViewById(R.id.titlebar_title);
		titlebar_title.setText("新增商机");
		biz_title = (EditText) this.findViewById(R.id.biz_title);
		start_time = (TextView) this.findViewById(R.id.start_time);
		end_time = (TextView) this.findViewById(R.id.end_time);
		biz_product_names = (TextView) this
				.findViewById(R.id.biz_product_names);
		bizDesc = (EditText) this.findViewById(R.id.biz_desc);
		bizDesc.setHorizontallyScrolling(false);
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		bizDesc.measure(w, h);
		editTextHeight = bizDesc.getMeasuredHeight();
		editTextWidth = bizDesc.getMeasuredWidth();

		saveBtn = (Button) this.findViewById(R.id.saveBtn);
		biz_user_names = (TextView) this.findViewById(R.id.biz_user_names);

		user_gridview = (MyGridView) this.findViewById(R.id.user_gridview);
		user_gridview.setAdapter(gridViewAdapter);
		// Edit mode: fill the fields from the existing record, then load the description and the
		// products in the background because both need network access.
		if (biz != null) {
			titlebar_title.setText("编辑商机");
			biz_title.setText(biz.getTitle());
			start_time.setText(biz.getStartTime());
			end_time.setText(biz.getEndTime());

			// Html.fromHtml calls the ImageGetter synchronously to download each image, so the
			// parsing runs on a worker thread and only the finished Spanned goes back to the UI.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					Spanned sp = Html.fromHtml(biz.getContentHtml(),
							new Html.ImageGetter() {
								@Override
								public Drawable getDrawable(String source) {
									// relative image paths are resolved against the server host
									boolean isHaveHttp = source
											.matches("http([\\d\\D])*");
									String imgUrl = source;
									if (!isHaveHttp) {
										imgUrl = "http://shop.example" + source;
									}
									InputStream is;
									Drawable d = null;
									try {
										is = (InputStream) new URL(imgUrl)
												.getContent();
										d = Drawable.createFromStream(is, "src");
										int dw = d.getIntrinsicWidth();
										int dh = d.getIntrinsicHeight();

										// Each side is capped on its own, so the aspect ratio can
										// change; for example, an 800x200 image is drawn at
										// 400x200 and a 500x500 image at 400x300.
										if (dw > 400) {
											dw = 400;
										}
										if (dh > 300) {
											dh = 300;
										}
										d.setBounds(0, 0, dw, dh);
										is.close();
									} catch (Exception e) {
										Log.e("error", e.getLocalizedMessage(), e);
										d = null;
									}
									return d;
								}
							}, null);
					// The view may only be touched on the UI thread, so setText is posted through
					// handler rather than called here.
					handler.post(new Runnable() {
						@Override
						public void run() {
							bizDesc.setText(sp);
						}
					});
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();

			bizId = biz.getId();
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					try {
						String result = httpService.getProductByAct(bizId);
						JSONObject jo = new JSONObject(result);
						JSONArray jsonArray = jo.getJSONArray("data");

						String productNames = "";
						String productIds = "";
						// Names are joined with spaces and ids with commas, with no trailing
						// separator; two products named A and B with ids 3 and 7 give "A B" and
						// "3,7".
						for (int j = 0; j < jsonArray.length(); j++) {
							JSONObject o = jsonArray.getJSONObject(j);
							Product p = JSONHelper.parseObject(o, Product.class);
							productNames += p.getProName();
							productIds += p.getProId();
							if (j < jsonArray.length() - 1) {
								productNames += " ";
								productIds += ",";
							}
						}

						// what = 100 is handled in handler, which shows the names and stores the
						// ids as the view's tag, exactly as a product-picker result does.
						Message msg = new Message();
						msg.what = 100;
						Bundle b = new Bundle();
						b.putString("productNames", productNames);
						b.putString("productIds", productIds);
						msg.setData(b);
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		}
	}

	private void initEvent() {
		biz_user_names.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BizNEWActivity.this,
						PersonSelActivity.class);
				// The answer is recognised in onActivityResult by result code 61000, not by this
				// request code.
				startActivityForResult(intent, 50000);
			}
		});
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveData();
			}
		});
		start_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCreateDatePick(start_time).show();
			}
		});
		end_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCreateDatePick(end_time).show();
			}
		});

		biz_product_names.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BizNEWActivity.this,
						ProductActiviy.class);
				// 0 is sent when creating a new record, since there is no id yet.
				int acId = 0;
				if (biz != null) {
					acId = biz.getId();
				}
				intent.putExtra("acId", acId);
				startActivityForResult(intent, 1000);
			}
		});
	}

	/**
	 * Builds a date picker that opens on today's date and writes the chosen day as yyyy-MM-dd into
	 * the given view; the start and end fields share it.
	 */
	protected Dialog onCreateDatePick(final TextView timeView) {
		Calendar c = Calendar.getInstance();
		Dialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker dp, int year,
							int monthOfYear, int dayOfMonth) {
						Calendar c = Calendar.getInstance();
						c.set(Calendar.YEAR, year);
						// DatePicker months are zero-based, as Calendar.MONTH is, so the value is
						// stored unchanged.
						c.set(Calendar.MONTH, monthOfYear);
						c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd", Locale.CHINESE);
						String sDate = sdf.format(c.getTime());
						timeView.setText(sDate);
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code decides which screen answered; a return without an Intent changes
		// nothing.
		if (data != null) {
			if (resultCode == 61000) {
				usersList = (ArrayList<UserEntity>) data
						.getSerializableExtra("users_key");
				gridViewAdapter.setData(usersList);
			} else if (resultCode == 55500) {
				String proNames = data.getStringExtra("proNames");
				String proIds = data.getStringExtra("proIds");
				biz_product_names.setText(proNames);
				// The comma-separated ids are kept in the tag because saveData reads them from
				// there, not from the displayed names.
				biz_product_names.setTag(proIds);
			}
		}
	}

	/**
	 * Shows a cancelable progress dialog and posts the form on a worker thread; handler or a
	 * posted Runnable closes the dialog afterwards.
	 */
	public void saveData() {
		dialog = SFProgressDialog.show(BizNEWActivity.this, "",
				"正在请求数据,请稍等...");
		dialog.setCancelable(true);

		new Thread(new Runnable() {
			@Override
			public void run() {
				String content = bizDesc.getText().toString();
				Spanned sp = bizDesc.getText();
				String startTime = start_time.getText().toString();
				String endTime = end_time.getText().toString();
				String title = biz_title.getText().toString();
				// The tag stays null until products are picked or loaded, so an empty id string is
				// sent in that case.
				Object productObj = biz_product_names.getTag();
				String productIds = "";
				if (productObj == null) {
					productIds = "";
				} else {
					productIds = productObj.toString();
				}
				String userIds = "";
				// Builds a comma-joined list of user ids, such as "4,9" for two users; it stays
				// empty when no one is chosen.
				if (CommUtils.isNotNullList(usersList)) {
					for (int i = 0; i < usersList.size(); i++) {
						UserEntity u = usersList.get(i);
						userIds += u.getUserId();
						if (i < usersList.size() - 1) {
							userIds += ",";
						}
					}
				}

				try {
					// A new record sends the plain text of the description, while an edited one
					// sends it converted to HTML so its formatting and images are kept.
					String desc = biz == null ? bizDesc.getText().toString()
							: Html.toHtml(sp);
					// An empty id marks a create, and the existing id marks an update.
					String result = httpService.saveBiz(desc, content,
							startTime, endTime, title, productIds, userIds, biz == null ? "" : biz.getId() + "");
					final JSONObject obj = new JSONObject(result);

					// The reply is handled on the UI thread: the server's desc message is always
					// toasted, and the screen closes only when state is 0.
					handler.post(new Runnable() {
						@Override
						public void run() {
							String desc = "";
							close(dialog);
							try {
								desc = obj.getString("desc");
								SFToast.makeText(getApplicationContext(), desc,
										Toast.LENGTH_SHORT).show();
								if (obj.getInt("state") == 0) {
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								SFToast.makeText(getApplicationContext(), desc,
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					// Any network or parsing failure becomes message 101, which closes the dialog
					// and shows the save-failure toast.
					handler.sendEmptyMessage(101);
				}
			}
		}).start();
	}

	/**
	 * Built while the activity is being created, so both its messages and the Runnables posted to
	 * it run on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				Bundle b = msg.getData();
				String productNames = b.getString("productNames");
				String productIds = b.getString("productIds");
				biz_product_names.setText(productNames);
				biz_product_names.setTag(productIds);
				break;
			case 101:
				close(dialog);
				SFToast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/** 关闭dialog **/
	void close(SFProgressDialog dialog) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void removeUser(UserEntity user) {
		// Removes only the first entry whose user id matches, then rebinds the grid so it shows
		// the shortened list.
		for (int i = 0; i < usersList.size(); i++) {
			UserEntity u = usersList.get(i);
			if (u.getUserId() == user.getUserId()) {
				usersList.remove(u);
				break;
			}
		}
		gridViewAdapter.setData(usersList);
	}
}

/*
 * Runs a three-tab file screen whose tab buttons set click_index and ask one of three list
 * adapters to load data, each adapter being handed this fragment as its ResFileInterface. The show
 * and setFileParentId callbacks then switch which list, empty-message layout and folder menu are
 * visible, and record the folder being browsed in file. New, upload, back, delete and reload
 * actions all read that folder's id or parent id. Worker threads report delete and reverse results
 * through handler messages 100 and 110, which the main thread acts on. onAttach must run before
 * onCreateView and onActivityCreated, since file and userId are set there and the listeners need
 * the inflated views.
 */
package com.selvovel.www.proj.v1.res;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.selvovel.www.R;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.proj.v1.res.reverse.ReversePersonSelActivity;
import com.selvovel.www.proj.v1.res.upload.ResFileUploadSelActivity;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.DES;
import com.selvovel.www.util.MyListView;
import com.selvovel.www.util.MyListView.OnRefreshListener;
import com.selvovel.www.util.SFToast;

/**
 * 资源
 * 
 */
public class ResourceFragment extends Fragment implements ResFileInterface {
	private TextView wenjiandongtai;
	private TextView wodewenjian;
	private TextView gongxiangwenjian;
	/**
	 * Last index passed to show; the back button reads it to choose which adapter reloads the
	 * parent folder.
	 */
	private int tagindex = 0;
	private int index = 1;
	private Context context;
	private LinearLayout msg_show_layout;
	private MyListView wenjiandongtai_list;
	private MyListView wodewenjian_list;
	private MyListView gongxiangwenjian_list;

	private TextView titlebar_title;
	/**
	 * Folder currently shown in the lists for index 1 and 2; setFileParentId replaces it.
	 */
	private ResFile file;
	private WenjianDongTaiAdapter dongTaiAdapter;
	private WoDeWenJianApdater woDeWenJianAdapter;
	private GongXiangWenJianAdapter gxwjAdapter;

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	private HttpService httpService;
	/**
	 * Stays 0 when no user_id is stored; read only when building the share link.
	 */
	private int userId = 0;
	private LinearLayout file_opt_menu;// 文件详细操作菜单
	private LinearLayout file_back_layout;// 返回布局
	private LinearLayout file_upload_layout;// 上传布局
	private LinearLayout file_new_layout;// 新建布局
	private TextView file_up;// 上传
	private TextView file_add;// 新建
	private TextView file_back;// 返回
	private AlertDialog.Builder dialogBuilder;
	/**
	 * Most recent options dialog, kept so the handler and the dialog's own listeners can dismiss
	 * it; each showOptDialog call overwrites it.
	 */
	private AlertDialog dialog;
	/**
	 * Each tab has its own progress dialog, so closing one tab's loading never dismisses
	 * another's.
	 */
	private SFProgressDialog dongtaiDialog;
	private SFProgressDialog gongxiangDialog;
	private SFProgressDialog progressDialog;
	// 当前点击的tag
	private int click_index = 0;
	// 是否从新建页面返回的
	private int fromCreateNewFile = 0;
	// 是否从上传页面返回
	private int fromUploadFile = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		// Created here so onResume and the button listeners can call file.getId() before any
		// adapter has called setFileParentId.
		file = new ResFile();
		preferences = activity.getSharedPreferences("_XIN", Context.MODE_PRIVATE);
		userId = preferences.getInt("user_id", 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// All three lists are built and given adapters up front; show later decides which one is
		// visible.
		View view = inflater.inflate(R.layout.res_main, container, false);
		// Created here, so the delete action in showOptDialog depends on the view having been
		// created.
		httpService = new HttpService(this.getActivity());
		wenjiandongtai = (TextView) view.findViewById(R.id.wenjiandongtai);
		wodewenjian = (TextView) view.findViewById(R.id.wodewenjian);
		gongxiangwenjian = (TextView) view.findViewById(R.id.gongxiangwenjian);
		msg_show_layout = (LinearLayout) view
				.findViewById(R.id.msg_show_layout);
		// Hidden until show reports an empty result.
		msg_show_layout.setVisibility(View.GONE);
		wenjiandongtai_list = (MyListView) view
				.findViewById(R.id.wenjiandongtai_list);
		wodewenjian_list = (MyListView) view
				.findViewById(R.id.wodewenjian_list);
		gongxiangwenjian_list = (MyListView) view
				.findViewById(R.id.gongxiangwenjian_list);
		file_opt_menu = (LinearLayout) view.findViewById(R.id.file_opt_menu);
		file_back_layout = (LinearLayout) view
				.findViewById(R.id.file_back_layout);
		file_upload_layout = (LinearLayout) view
				.findViewById(R.id.file_upload_layout);
		file_new_layout = (LinearLayout) view.findViewById(R.id.file_new_layout);
		file_add = (TextView) view.findViewById(R.id.file_new);
		file_up = (TextView) view.findViewById(R.id.file_upload);
		file_back = (TextView) view.findViewById(R.id.file_back);
		titlebar_title = (TextView) view.findViewById(R.id.titlebar_title);
		titlebar_title.setText("资源");

		wenjiandongtai_list.setVisibility(View.VISIBLE);
		file_opt_menu.setVisibility(View.GONE);
		dongTaiAdapter = new WenjianDongTaiAdapter(this.getActivity(), this);
		woDeWenJianAdapter = new WoDeWenJianApdater(this.getActivity(), this);
		gxwjAdapter = new GongXiangWenJianAdapter(this.getActivity(), this);

		wenjiandongtai_list.setAdapter(dongTaiAdapter);
		wodewenjian_list.setAdapter(woDeWenJianAdapter);
		gongxiangwenjian_list.setAdapter(gxwjAdapter);

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads only the tab that was active on leaving. For tab 1, onActivityResult runs first:
		// after creating a folder it reloads and sets fromCreateNewFile to 1, so this check sees 1
		// with fromUploadFile 0 and skips a second load.
		if (click_index == 0) {
			dongTaiAdapter.setFileData();
		} else if (click_index == 1) {
			if (fromCreateNewFile == 0 || fromUploadFile == 1) {
				woDeWenJianAdapter.setFileData(file.getId());
			}
		} else if (click_index == 2) {
			gxwjAdapter.setData(0);
		}
		// Both flags are cleared so the next resume for any other reason reloads normally.
		fromUploadFile = 0;
		fromCreateNewFile = 0;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Resets to tab 0 with no pending flags whenever the activity is created; listeners are
		// attached only now because the views exist only after onCreateView.
		click_index = 0;
		fromCreateNewFile = 0;
		fromUploadFile = 0;
		initView();
		initEvent();
	}

	private void initView() {
		wenjiandongtai.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// click_index is updated before loading so that onResume later reloads this same
				// tab; the three setBackgroundResource calls leave exactly one tab drawn as
				// pressed.
				click_index = 0;
				wenjiandongtai.setBackgroundResource(R.drawable.biz_0press);
				wodewenjian.setBackgroundResource(R.drawable.biz_0normal);
				gongxiangwenjian.setBackgroundResource(R.drawable.biz_0normal);
				dongTaiAdapter.setFileData();
			}
		});

		wodewenjian.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				click_index = 1;
				wenjiandongtai.setBackgroundResource(R.drawable.biz_0normal);
				wodewenjian.setBackgroundResource(R.drawable.biz_0press);
				gongxiangwenjian.setBackgroundResource(R.drawable.biz_0normal);
				woDeWenJianAdapter.setData();
			}
		});

		gongxiangwenjian.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				click_index = 2;
				wenjiandongtai.setBackgroundResource(R.drawable.biz_0normal);
				wodewenjian.setBackgroundResource(R.drawable.biz_0normal);
				gongxiangwenjian.setBackgroundResource(R.drawable.biz_0press);
				gxwjAdapter.setData(0);
			}
		});
		// 新建
		file_new_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The new-file screen receives the current folder id as parentId; request code
				// 1100 is also used by the edit action in showOptDialog.
				Intent intent = new Intent(getActivity(),
						ResFileNewActivity.class);
				intent.putExtra("parentId", file.getId());
				startActivityForResult(intent, 1100);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result that carries data reloads the current folder in tab 1, whichever request
		// returned it; the flag then stops onResume, which runs next, from loading again.
		if (data != null) {
			woDeWenJianAdapter.setFileData(file.getId());
			fromCreateNewFile = 1;
		}
	}

	private void initEvent() {
		// Each list's pull-to-refresh runs its adapter's load in doInBackground and calls
		// onRefreshComplete in onPostExecute, so the refresh header resets only after the load
		// call has returned.
		wenjiandongtai_list.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... arg0) {
						dongTaiAdapter.setFileData();
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						wenjiandongtai_list.onRefreshComplete();
					}
				}.execute(null, null, null);
			}
		});

		wodewenjian_list.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... arg0) {
						// Reloads the folder held in file, so refreshing inside a subfolder stays
						// in that subfolder.
						woDeWenJianAdapter.setFileData(file.getId());
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						wodewenjian_list.onRefreshComplete();
					}
				}.execute(null, null, null);
			}
		});

		gongxiangwenjian_list.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... arg0) {
						gxwjAdapter.setData(0);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						gongxiangwenjian_list.onRefreshComplete();
					}
				}.execute(null, null, null);
			}
		});

		file_back_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// tagindex follows the last list shown; for index 0 nothing happens, and show
				// hides this menu for index 0 anyway.
				if (tagindex == 1) {
					// Loads the parent of the current folder; file itself changes only when
					// setFileParentId is called.
					woDeWenJianAdapter.setFileData(file.getParentId());
				} else if (tagindex == 2) {
					gxwjAdapter.setData(file.getParentId());
				}
			}
		});

		file_upload_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						ResFileUploadSelActivity.class);
				intent.putExtra("parentId", file.getId());
				// Started without a result, so the flag set next is what makes onResume reload tab
				// 1 when the upload screen closes.
				startActivity(intent);
				fromUploadFile = 1;
			}
		});
	}

	@Override
	public void show(int size, int index) {
		// size is the number of loaded entries and index picks the list: 0, 1, or anything else
		// treated as 2. For example, show(0, 1) shows the folder menu with upload and new, shows
		// the empty message and hides wodewenjian_list.
		tagindex = index;
		if (index == 0) {// 文件动态
			closeDongtaiLoading();
			file_opt_menu.setVisibility(View.GONE);
			if (size == 0) {
				msg_show_layout.setVisibility(View.VISIBLE);
				wenjiandongtai_list.setVisibility(View.GONE);
			} else {
				msg_show_layout.setVisibility(View.GONE);
				wenjiandongtai_list.setVisibility(View.VISIBLE);
			}
			wodewenjian_list.setVisibility(View.GONE);
			gongxiangwenjian_list.setVisibility(View.GONE);
		} else if (index == 1) {// 我的文件
			// Unlike the other two close methods, closeLoading also nulls its field.
			closeLoading();
			file_opt_menu.setVisibility(View.VISIBLE);
			wenjiandongtai_list.setVisibility(View.GONE);
			gongxiangwenjian_list.setVisibility(View.GONE);
			file_upload_layout.setVisibility(View.VISIBLE);
			file_new_layout.setVisibility(View.VISIBLE);

			if (size == 0) {
				msg_show_layout.setVisibility(View.VISIBLE);
				wodewenjian_list.setVisibility(View.GONE);
			} else {
				msg_show_layout.setVisibility(View.GONE);
				wodewenjian_list.setVisibility(View.VISIBLE);
			}
		} else {// 共享文件
			closeGongxiangLoading();
			wenjiandongtai_list.setVisibility(View.GONE);
			wodewenjian_list.setVisibility(View.GONE);
			file_opt_menu.setVisibility(View.VISIBLE);
			// For index 2 the menu stays visible for the back button, but upload and new are
			// hidden, so these folders can be browsed but not added to.
			file_upload_layout.setVisibility(View.GONE);
			file_new_layout.setVisibility(View.GONE);
			if (size == 0) {
				msg_show_layout.setVisibility(View.VISIBLE);
				gongxiangwenjian_list.setVisibility(View.GONE);
			} else {
				msg_show_layout.setVisibility(View.GONE);
				gongxiangwenjian_list.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * A Handler built with no looper binds to the looper of the thread that constructs the
	 * fragment; the worker threads below post their UI work to it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent after deleteFile returns without throwing; the current folder in tab 1 is
			// reloaded so the deleted entry disappears.
			case 100:
				SFToast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT)
						.show();
				if (dialog != null) {
					dialog.dismiss();
				}
				woDeWenJianAdapter.setFileData(file.getId());// 重新加载
				break;
			// Carries the file id in the message Bundle under file_id and passes it on to the
			// person selection screen.
			case 110:
				Intent intent = new Intent(getActivity(),
						ReversePersonSelActivity.class);
				Bundle data = msg.getData();
				int fileId = data.getInt("file_id");
				intent.putExtra("file_id", fileId);
				startActivity(intent);
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			}
		};
	};

	/**
	 * file操作对话框
	 * 
	 * @param file
	 */
	public void showOptDialog(final ResFile file) {
		final Context context = getActivity();
		dialogBuilder = new AlertDialog.Builder(context);
		dialog = dialogBuilder.create();
		dialog.setCanceledOnTouchOutside(true);
		// The dialog is shown before setContentView, because an AlertDialog installs its own
		// layout when first shown and would replace content set earlier.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.file_op);

		LinearLayout file_delete_layout = (LinearLayout) window
				.findViewById(R.id.file_delete_layout);
		LinearLayout file_editor_layout = (LinearLayout) window
				.findViewById(R.id.file_editor_layout);
		LinearLayout file_reverse_layout = (LinearLayout) window
				.findViewById(R.id.file_reverse_layout);
		LinearLayout file_friend_layout = (LinearLayout) window
				.findViewById(R.id.file_friend_layout);

		// File type 0 gets only the edit option; any other type gets reverse and share instead;
		// delete is visible for both.
		if (file.getFileType() != 0) {// 非文件夹类型
			file_editor_layout.setVisibility(View.GONE);
			file_reverse_layout.setVisibility(View.VISIBLE);
			file_friend_layout.setVisibility(View.VISIBLE);
		} else {
			file_editor_layout.setVisibility(View.VISIBLE);
			file_reverse_layout.setVisibility(View.GONE);
			file_friend_layout.setVisibility(View.GONE);
		}

		file_friend_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ShareSDK.initSDK(getActivity());
				OnekeyShare oks = new OnekeyShare();
				// 关闭sso授权
				oks.disableSSOWhenAuthorize();
				// The user id is encoded on its own first, then placed as the last field of the
				// joined string, which is encoded again and used as the query string of the share
				// link.
				String userDes = DES.encodeOneKey(userId + "",
						"DES_KEY_PLACEHOLDER");
				// 文件名称|文件id|文件大小|我的id
				String fix = DES.encodeOneKey(file.getFileName() + "|"
						+ file.getId() + "|" + file.getFileSize() + "|"
						+ userDes, "DES_KEY_PLACEHOLDER");
				String url = "http://share.example/proj/res/d.html?" + fix;
				// title标题，微信、QQ和QQ空间等平台使用
				oks.setTitle("我分享的文件:" + file.getFileName());
				// titleUrl QQ和QQ空间跳转链接
				oks.setTitleUrl(url);
				// text是分享文本，所有平台都需要这个字段
				oks.setText(file.getFileName());
				// imageUrl网络图片
				oks.setImageUrl(getFilePath(file));
				// url仅在微信（包括好友和朋友圈）中使用
				oks.setUrl(url);
				// comment是我对这条分享的评论，仅在人人网和QQ空间使用
				oks.setComment(file.getFileName());
				// site是分享此内容的网站名称，仅在QQ空间使用
				oks.setSite(getString(R.string.app_name));
				// siteUrl是分享此内容的网站地址，仅在QQ空间使用
				oks.setSiteUrl(url);
				// 启动分享GUI
				oks.show(getActivity());
				// The options dialog is dismissed once the share screen has been launched.
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

		file_editor_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						ResFileNewActivity.class);
				// The whole ResFile is passed under _file with request code 1100, so on return
				// onActivityResult reloads tab 1 exactly as after creating a folder.
				intent.putExtra("_file", file);
				startActivityForResult(intent, 1100);
				if (dialog != null) {
					dialog.dismiss();
				}
			};
		});

		file_delete_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With no network a toast is shown and no thread or request is started.
				if (!CommUtils.isNetWorkConnected(getActivity())) {
					SFToast.makeText(getActivity(), "当前网络不可用",
							Toast.LENGTH_SHORT).show();
				} else {
					// 删除操作
					new Thread(new Runnable() {
						public void run() {
							// Looper.prepare lets the toast in the catch block be created on this
							// worker thread.
							Looper.prepare();
							try {
								httpService.deleteFile(file.getId());
								handler.sendEmptyMessage(100);
							} catch (Exception e) {
								e.printStackTrace();
								// On failure the exception message is shown and no message is
								// sent, so the list is not reloaded.
								SFToast.makeText(context, e.getMessage(),
										Toast.LENGTH_SHORT).show();
							}
							CommUtils.loopForToasts();
						}
					}).start();
				}
			}
		});

		file_reverse_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new Thread(new Runnable() {
					public void run() {
						Looper.prepare();
						try {
							// Message 110 carries the file id so that the handler opens the next
							// screen on the main thread.
							Message msg = new Message();
							msg.what = 110;
							Bundle data = new Bundle();
							data.putInt("file_id", file.getId());
							msg.setData(data);
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Looper.myLooper().quit();
						Looper.loop();
					}
				}).start();
			};
		});
	}

	@Override
	public void setFileParentId(ResFile sfile) {
		// Id 0 hides the back layout; any other id shows it with the folder name, so for a folder
		// with id 5 named Docs the label ends with (当前目录:Docs).
		if (sfile.getId() == 0) {
			file_back_layout.setVisibility(View.GONE);
		} else {
			file_back_layout.setVisibility(View.VISIBLE);
			String s = sfile.getId() == 0 ? "" : "(当前目录:" + sfile.getFileName()
					+ ")";
			file_back.setText("返回上一级目录" + s);
		}
		// Replaced in both branches, so later new, upload, back and reload actions all act on this
		// folder.
		file = sfile;
	}

	@Override
	public void downLoadFile(ResFile file) {
		// Only hands the ResFile to FileOpenActivity under the key file; nothing is fetched here.
		Intent intent = new Intent(getActivity(), FileOpenActivity.class);
		intent.putExtra("file", file);
		startActivity(intent);
	}

	// 显示加载对话框
	public void showLoading() {
		progressDialog = SFProgressDialog.show(getActivity(), "", "正在请求数据,请稍等...");
	}

	// 关闭加载对话框
	public void closeLoading() {
		// The null check lets this run when no dialog was ever shown, and nulling the field makes
		// a second call do nothing.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private String getFilePath(ResFile file) {
		String imgUrl;
		// Picks the share image by matching the file's drawable resource id against known icons;
		// for example a file showing res_pdf_flash gets res_pdf_flash.png, and any icon not listed
		// falls back to res_normal.png on the same host.
		if (file.getResourceId() == R.drawable.res_file) {
			imgUrl = "/proj/res/img/res_file.png";
		} else if (file.getResourceId() == R.drawable.res_bao) {
			imgUrl = "/proj/res/img/res_bao.png";
		} else if (file.getResourceId() == R.drawable.res_excel) {
			imgUrl = "/proj/res/img/res_excel.png";
		} else if (file.getResourceId() == R.drawable.res_iamge_default) {
			imgUrl = "/proj/res/img/res_iamge_default.png";
		} else if (file.getResourceId() == R.drawable.res_pdf_flash) {
			imgUrl = "/proj/res/img/res_pdf_flash.png";
		} else if (file.getResourceId() == R.drawable.res_ppt) {
			imgUrl = "/proj/res/img/res_ppt.png";
		} else if (file.getResourceId() == R.drawable.res_txt) {
			imgUrl = "/proj/res/img/res_txt.png";
		} else if (file.getResourceId() == R.drawable.res_word) {
			imgUrl = "/proj/res/img/res_word.png";
		} else {
			imgUrl = "/proj/res/img/res_normal.png";
		}
		return "http://share.example" + imgUrl;
	}

	// 显示加载对话框
	public void showDongtaiLoading() {
		dongtaiDialog = SFProgressDialog.show(getActivity(), "",
				"正在请求数据,请稍等...");
	}

	// 关闭加载对话框
	public void closeDongtaiLoading() {
		// The null check covers show being called for index 0 before any loading dialog was
		// opened.
		if (dongtaiDialog != null) {
			dongtaiDialog.dismiss();
		}
	}

	// 显示加载对话框
	public void showGongxiangLoading() {
		gongxiangDialog = SFProgressDialog.show(getActivity(), "",
				"正在请求数据,请稍等...");
	}

	// 关闭加载对话框
	public void closeGongxiangLoading() {
		// The null check covers show being called for the shared list before any loading dialog
		// was opened.
		if (gongxiangDialog != null) {
			gongxiangDialog.dismiss();
		}
	}
}

/*
 * Loading indicator held in one static field. show builds a new dialog from
 * sf_view_custom_progress_dialog, sets its text, displays it and makes it cancelable. The frame
 * animation starts on a window focus change, and hideDialog dismisses the stored dialog and clears
 * the field so the next show starts fresh.
 */
package com.selvovel.www.proj.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.util.CommUtils;

public class SFProgressDialog extends Dialog {

	private static SFProgressDialog m_progrssDialog;

	private SFProgressDialog(Context context,int theme) {
		super(context,theme);
	}

	/**
	 * Dismissing the stored instance first means two calls to show leave only the newer dialog on
	 * screen.
	 */
	private static SFProgressDialog createProgrssDialog(Context context){
		if(m_progrssDialog != null){
			m_progrssDialog.dismiss();
			m_progrssDialog = null;
		}
		m_progrssDialog = new SFProgressDialog(context, R.style.SF_pressDialogCustom);
		m_progrssDialog.setContentView(R.layout.sf_view_custom_progress_dialog);
		// 设置显示
		m_progrssDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return m_progrssDialog;
	}
	
	
	/**
	 * The loading image's background has to be an AnimationDrawable from the layout, since the
	 * cast relies on it. Starting it here, once the window exists, makes the frames run.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(m_progrssDialog != null){
			final ImageView loadingImageView = (ImageView) m_progrssDialog.findViewById(R.id.sf_iv_progress_dialog_loading);
			AnimationDrawable animationDrawable = (AnimationDrawable) loadingImageView.getBackground();
			animationDrawable.start();
		}
	}
	
	/**
	 * Acts on the dialog in the static field, which need not be this instance, and returns it for
	 * chaining. A message that CommUtils.isNull flags gets the default loading text instead.
	 */
	public SFProgressDialog setMessage(String messge){
		TextView loadingTextView = (TextView) m_progrssDialog.findViewById(R.id.sf_tv_progress_dialog_loading);
		if(CommUtils.isNull(messge)){
			loadingTextView.setText("正在请求数据,请稍后...");
		}else{
			loadingTextView.setText(messge);
		}
		
		return m_progrssDialog;
	}
	

	public static final SFProgressDialog show(Context context, String title, String message) {
		m_progrssDialog = createProgrssDialog(context);
		m_progrssDialog.setMessage(message);
		m_progrssDialog.show();
		m_progrssDialog.setCancelable(true);
		return m_progrssDialog;
	}
	

	/**
	 * <b>关闭加载动画</b>
	 * 
	 */
	public final void hideDialog(){
		if(m_progrssDialog != null){
			m_progrssDialog.dismiss();
			m_progrssDialog = null;
		}
	}
	
}

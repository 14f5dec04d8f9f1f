/*
 * Shows the text passed in the "_msg" intent extra in the dialog_main layout and closes when the
 * confirm button is tapped. The tap does not finish directly; it posts code 100 to a handler,
 * which finishes the activity and turns off the exit animation.
 */
package com.selvovel.www.proj;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;

public class AlertMsgDialog extends BaseActivity {
	private TextView msgView,confirm_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String msgTxt = getIntent().getStringExtra("_msg");
		setContentView(R.layout.dialog_main);
		msgView = (TextView) findViewById(R.id.confirm_msg);
		confirm_btn = (TextView) findViewById(R.id.confirm_btn);
		msgView.setText(msgTxt);
		initEvent();
	}
	
	private void initEvent(){
		confirm_btn.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(100);
			}
		});
	}
	
	 /**
	  * Built with the activity on the main thread, so it runs on the main looper; code 100 closes
	  * the screen and any other code is ignored.
	  */
	 private Handler handler = new Handler() {
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	            case 100 :
	            	finish();
	            	AlertMsgDialog.this.overridePendingTransition(0, 0);
	            	break;
	            default:
	                break;
	            }
	        }
	    };
}

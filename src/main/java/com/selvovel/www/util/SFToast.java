/*
 * Builds and shows a centered toast from a custom layout, and keeps the last one in a static field
 * so show() can redisplay it.
 */
package com.selvovel.www.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;

public class SFToast extends Toast {

	private static Toast toast = null;
	private Context context;

	public SFToast(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Shows the toast before returning it, and replaces the stored toast on each call.
	 */
	public static Toast makeText(Context context, CharSequence txt, int duration)  {  
	    
		View layout = LayoutInflater.from(context).inflate(R.layout.toast_self, null);
		
		toast = new Toast(context);  
        toast.setGravity(Gravity.CENTER, 0, 0);  
        toast.setDuration(Toast.LENGTH_SHORT);  
        toast.setView(layout);  
        toast.show();  
        
        TextView text = (TextView) layout.findViewById(R.id.toast_text);
        text.setGravity(Gravity.CENTER);
        text.setText(txt);
        
        return toast;
		
	}  
	
	@Override  
    public void show()  {  
		// Redisplays the most recent toast from makeText, whichever instance calls it; before any
		// makeText call it does nothing.
		if(null != toast)
			toast.show();
    }  

}

/*
 * Shows a short toast in the centre of the screen, drawn from R.layout.toast. The constructor
 * builds the inner toast and finds its text view once, and showMessage reuses them on every call.
 */
package com.bratavik.mycomics;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class CustomToast extends Toast {

	private Context context;
	private Toast toast;
	private LayoutInflater inflater;
	private View view;
	private TextView textView;

	public CustomToast(Context context) {
		super(context);
		this.context = context;
		toast = new Toast(this.context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.toast, null);
		toast.setView(view);
		textView = (TextView)view.findViewById(R.id.toast);
	}
	
    /**
     * Each call replaces the text in the same view and shows the same inner toast again, so a new
     * message takes the place of the last one.
     */
    public void showMessage(String msg) {
    	textView.setText(msg);
    	toast.show();
    }
    
    public void reset() {
    	
    }
}

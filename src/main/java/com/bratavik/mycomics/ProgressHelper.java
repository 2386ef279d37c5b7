/*
 * Wraps a non-cancelable progress dialog: showProgress builds it and keeps its title and message
 * views, the text setters update those views, and showDialog, hideDialog and dismissDialog control
 * whether it is visible.
 */
package com.bratavik.mycomics;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

public class ProgressHelper extends Dialog {
	private Dialog progressDialog;
	private TextView titleView, messageView;
	
	public ProgressHelper(Context context) {
		super(context);

	}
	
	/**
	 * Builds the dialog but does not show it. Type 0 uses progress_l and any other value uses
	 * progress_s. It must run before showDialog or hideDialog, because they use the dialog without
	 * a null check.
	 */
	public void showProgress(Context context, String title, int type) {
		progressDialog = new BackKeyDialog(this, context, R.style.comicsDialog);
		if (type == 0) {
			progressDialog.setContentView(R.layout.progress_l);
		} else {
			progressDialog.setContentView(R.layout.progress_s);
		}
		progressDialog.setCancelable(false);

		titleView = (TextView) progressDialog.findViewById(R.id.tit);
		messageView = (TextView) progressDialog.findViewById(R.id.texto);
		setTitleText(title);
	}

	/**
	 * Does nothing until showProgress has found the views.
	 */
	public void setTitleText(String text) {
		if (titleView != null) {
			titleView.setText(text);
		}
	}

	public void setMessageText(String text) {
		if (messageView != null) {
			messageView.setText(text);
		}
	}

	public void dismissDialog() {
		if (progressDialog != null) progressDialog.dismiss();
	}
	
	public void hideDialog() {
		progressDialog.hide();
	}
	
	public void showDialog() {
		progressDialog.show();
	}
	

}

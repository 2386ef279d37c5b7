/*
 * Handles a tap on the setup screen's left margin plus button: it switches to manual margins and
 * raises leftMargin by 1 px, up to prefs.maxLeftMargin, showing the new value.
 */
package com.bratavik.mycomics;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

class LeftMarginIncrementListener implements View.OnClickListener 
{
	final setupActivity activity;
	
	LeftMarginIncrementListener(setupActivity act)
	{
		activity = act;
	}
	
	public void onClick(View v) 
	{
		//select manual margin radio
		activity.currentRadio = (RadioButton) activity.findViewById(R.id.rbManualMarg);
		// The radio is checked even when the ceiling blocks the change.
		activity.currentRadio.setChecked(true);
		
		if (activity.leftMargin < myComics.prefs.maxLeftMargin)
		{
			activity.leftMargin++;
			activity.infoText = (TextView) activity.findViewById(R.id.mt1);
			activity.infoText.setText(activity.getString(R.string.st39)+" "+activity.leftMargin+" px");
		}
	}
}

package com.bratavik.mycomics;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

class SetupMarginIncrementClickListener implements View.OnClickListener 
{
	final setupActivity activity;
	
	SetupMarginIncrementClickListener(setupActivity act)
	{
		activity = act;
	}
	
	public void onClick(View v) 
	{
		//select manual margin radio
		activity.currentRadio = (RadioButton) activity.findViewById(R.id.rbManualMarg);
		activity.currentRadio.setChecked(true);
		
		if (activity.margin1 < myComics.prefs.maxWidth)
		{
			activity.margin1++;
			activity.infoText = (TextView) activity.findViewById(R.id.mt1);
			activity.infoText.setText(activity.getString(R.string.st39)+" "+activity.margin1+" px");
		}
	}
}

/*
 * Plus button handler that raises the setup page count by one, up to 20, and rewrites the count
 * label.
 */
package com.bratavik.mycomics;

import android.view.View;
import android.widget.TextView;

class SetupCountIncrementClickListener implements View.OnClickListener 
{
	final setupActivity activity;
	
	SetupCountIncrementClickListener(setupActivity act)
	{
		activity = act;
	}
	
	public void onClick(View v) 
	{
		if (activity.pageCount < 20)
		{
			activity.pageCount++;
			activity.infoText = (TextView) activity.findViewById(R.id.stNumber);
			// A count above 1 shows the number followed by a suffix string. A count of exactly 1
			// uses a separate string.
			if (activity.pageCount > 1)
			{
				activity.infoText.setText(activity.pageCount+" "+activity.getString(R.string.st44));
			}
			else
			{
				activity.infoText.setText(activity.getString(R.string.st45));
			}
		}
	}
}

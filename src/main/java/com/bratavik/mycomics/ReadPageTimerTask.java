package com.bratavik.mycomics;

import java.util.TimerTask;

class ReadPageTimerTask extends TimerTask
{
	final readActivity activity;
	
	ReadPageTimerTask(readActivity act)
	{
		super();
		activity = act;
	}

	@Override
	public void run()
	{
		//update clock
		activity.message = activity.handler2.obtainMessage();
		activity.message.arg1 = 1;
		activity.handler2.sendMessage(activity.message);
	}
}

package com.bratavik.mycomics;

import java.util.TimerTask;

class ReadClockTimerTask extends TimerTask
{
	final readActivity activity;
	
	ReadClockTimerTask(readActivity act)
	{
		super();
		activity = act;
	}

	@Override
	public void run()
	{
		//update clock
		// A message of its own: the worker thread fills activity.message at the same time.
		activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(0, 1, 0));
	}
}

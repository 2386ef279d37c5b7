package com.bratavik.mycomics;

import java.util.TimerTask;

class ReadAutoPageTimerTask extends TimerTask
{
	final readActivity activity;
	
	ReadAutoPageTimerTask(readActivity act)
	{
		super();
		activity = act;
	}

	@Override
	public void run()
	{
		// Runs on the Timer thread and only posts arg1 2 to messageHandler, so the page turns on
		// the handler's thread.
		if (!activity.loading)
		{
			// A message of its own: the worker thread fills activity.message at the same time.
			activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(0, 2, 0));
		}
	}
}

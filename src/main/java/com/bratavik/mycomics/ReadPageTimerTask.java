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
		// A message of its own: the worker thread fills activity.message at the same time.
		activity.handler2.sendMessage(activity.handler2.obtainMessage(0, 1, 0));
	}
}

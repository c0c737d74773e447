/*
 * Runnable for a background thread that calls owner.CheckGameCheat at a fixed interval and
 * forwards each non-null Bundle to the handler as a message with what = 2. The loop reads the
 * static flag secondaryStopRequested once per pass, so a stop request takes effect only after the
 * current check and sleep finish. Each pass builds a new Message, because a message already sent
 * belongs to the handler's queue.
 */
package com.nhncorp.mobilesec.litmus;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * The secondary monitor: calls CheckGameCheat repeatedly until secondaryStopRequested is set,
 * posting each non-null result as a message with what = 2.
 */
final class SecondaryCheatMonitorTask implements Runnable {
	private CheckGameCheatClass owner;
	private final Context context;
	private final Handler handler;
	private final int intervalSeconds;
	
	SecondaryCheatMonitorTask(CheckGameCheatClass owner, Context context, Handler handler, int intervalSeconds) {
		this.owner = owner;
		this.context = context;
		this.handler = handler;
		this.intervalSeconds = intervalSeconds;
	}
	
	@Override
	public final void run() {
		while(CheckGameCheatClass.secondaryStopRequested == false) {
			Bundle cheatPackageInfo;
			
			// A null result means nothing was found, and nothing is posted for that pass.
			if ((cheatPackageInfo = owner.CheckGameCheat(context)) != null) {
				Message msg = new Message();
				msg.what = 2;
				msg.setData(cheatPackageInfo);
				handler.sendMessage(msg);
			}
			
			try {
				// An interrupt only cuts this sleep short; the loop continues until secondaryStopRequested.
				Thread.sleep(intervalSeconds * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}

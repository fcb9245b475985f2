/*
 * Background thread that sleeps pollingDelay milliseconds, then drains every due task by calling
 * executePendingTasks until it returns false, repeating until interrupted; errors go to the error
 * handler and polling continues.
 */
package com.ibm.amit.situationManager.runtimeData.scheduler.jdbc;

import com.ibm.amit.dispatcher.IDispatcher;
import com.ibm.amit.situationManager.ICommonUtils;

public class TaskPollerThread extends Thread {
	private TaskPoller poller;
	private ICommonUtils utils = null;
	private int pollingDelay;

	public TaskPollerThread(ICommonUtils utils, IDispatcher dispatcher, int pollingDelay) {
		this.poller = new TaskPoller(utils, dispatcher);
		this.utils = utils;
		this.pollingDelay = pollingDelay;
	}
	
	public void run() {
		while (!this.isInterrupted()) {
			try {
				Thread.sleep(pollingDelay);
				while(poller.executePendingTasks()) {
					//keep execution going until no more tasks could be found
				};			
			} catch (Exception e) {
				utils.getErrorHandler().handleException(e, 4,
						this, "run", "Exception in Task Poller Thread",
						"RuntimeException");
				// Interrupting the sleep clears the interrupted flag, so this break is what ends
				// the loop.
				if (e instanceof InterruptedException) break;
			}
		}
	}
	
}

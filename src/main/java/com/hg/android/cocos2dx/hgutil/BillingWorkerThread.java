package com.hg.android.cocos2dx.hgutil;

import com.android.vending.billing.IInAppBillingService;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Runs queued runnables one at a time, in FIFO order, on its own thread, and only once a service
 * is set.
 */
public class BillingWorkerThread extends Thread {

	private IInAppBillingService mService;
	private Queue<Runnable> workerQueue = new ConcurrentLinkedQueue<Runnable>();
	private boolean isActive = true;

	public BillingWorkerThread() {
		super("BillingWorkerThread");
	}

	public void dispose() {
		isActive = false;
		synchronized (this) {
			this.notify();
		}
	}

	@Override
	public void run() {
		while (isActive) {
			// wait until a service is set and there is work to do
			while (mService == null || workerQueue.size() == 0) {
				synchronized (this) {
					try {
						// checked again under the lock, so a notify since the check above is not lost
						if (isActive && (mService == null || workerQueue.size() == 0)) {
							this.wait();
						}
					} catch (InterruptedException e) {
					}
				}

				// dispose ends the thread here; runnables still queued are not run.
				if (!isActive) {
					return;
				}
			}

			// run all code on the worker thread
			Runnable nextRunnable = workerQueue.poll();
			if (nextRunnable != null) {
				nextRunnable.run();
			}
		}
	}

	public void scheduleRunnable(Runnable runnable) {
		// enqueue the runnable. Will be run by the worker thread
		workerQueue.add(runnable);
		synchronized (this) {
			this.notify();
		}
	}

	public void setService(IInAppBillingService service) {
		mService = service;
	}

}

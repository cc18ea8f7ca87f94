/*
 * Hands the binder from a service connection callback to one waiting caller: onServiceConnected
 * queues it, and a single takeBinder call blocks until it arrives.
 */
package com.brivirel.appmessages.connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

final class BinderConnection implements ServiceConnection {
	boolean taken = false;
	/**
	 * Capacity one, so a second connect callback blocks until the first binder has been taken.
	 */
	private final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		try {
			binders.put(binder);
		} catch (InterruptedException ignored) {
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	public IBinder takeBinder() throws InterruptedException {
		if (taken) {
			throw new IllegalStateException();
		} else {
			taken = true;
		}
		return binders.take();
	}
}

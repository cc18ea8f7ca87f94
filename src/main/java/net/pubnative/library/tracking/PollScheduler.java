package net.pubnative.library.tracking;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.pubnative.library.tracking.PollListener;
import net.pubnative.library.tracking.PollTask;

public class PollScheduler implements PollListener {

	private static final Runnable pollTask = new Runnable() {
		@Override
		public void run() {
			PollScheduler.runTasks();
		}
	};

	private ScheduledExecutorService executor = null;
	private ArrayList<PollTask> tasks;

	private static PollScheduler instance;

	// The app thread adds tasks while the scheduler's thread polls and removes them, so the list,
	// the executor and the instance are only used under the class lock.
	private static synchronized PollScheduler getInstance() {
		if (instance == null) {
			instance = new PollScheduler();
			instance.tasks = new ArrayList<PollTask>();
		}

		return instance;
	}

	// add a task to the scheduler
	static synchronized public void addTask(PollTask task) {

		getInstance().tasks.add(task);

		// start the scheduler if it's not running yet
		schedule(true);
	}

	// starts polling every 250 ms, or stops it
	private static void schedule(boolean start) {
		if (start) {
			if (null == getInstance().executor) {
				getInstance().executor = Executors.newSingleThreadScheduledExecutor();
				// Only one executor exists at a time; the first poll runs 250 ms after it starts,
				// then every 250 ms.
				getInstance().executor.scheduleAtFixedRate(pollTask, 250, 250, TimeUnit.MILLISECONDS);
			}
		} else if (null != getInstance().executor) {
			getInstance().executor.shutdownNow();
			// Clearing the field lets a later addTask start a fresh executor, as a shut-down one
			// cannot be reused.
			getInstance().executor = null;
		}
	}


	static synchronized void runTasks() {
		// A copy, since a task may remove itself from the list while it is polled.
		for (PollTask task : new ArrayList<PollTask>(getInstance().tasks)) {
			// Each task gets the scheduler as its listener, through which it can call removeTask.
			task.poll(getInstance());
		}
	}

	@Override
	public void removeTask(PollTask task) {
		synchronized (PollScheduler.class) {
			getInstance().tasks.remove(task);

			// if no more tasks, shutdown the scheduler
			if (0 == getInstance().tasks.size()) {
				schedule(false);
			}
		}

	}
}

/*
 * Drives PollScheduler through its static addTask with tasks that record their poll times and
 * remove themselves after a set number of polls. The first test checks the fixed 250 ms rate, that
 * one task's removal leaves the other polling, and that the thread stops once none remain. The
 * second test adds many tasks while the scheduler removes others. The third test calls
 * TrackerBeaconListener directly and reads the Robolectric-captured log under the tag "Pubnative".
 */
package net.pubnative.library.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import net.pubnative.library.beacon.Beacon;

/**
 * A task given to the scheduler is polled every 250 ms until it removes itself; beacon
 * results are reported to the tracker.
 */
@RunWith(RobolectricTestRunner.class)
public class PollSchedulerTest {

    /**
     * All poll and add times are milliseconds since this class was loaded.
     */
    private static final long START = System.nanoTime();

    /** Records its poll times and removes itself at its last poll. */
    private static class CountingTask implements PollTask {
        /**
         * Polls add to this list on the scheduler's thread while the test thread reads it, so the
         * list is synchronized.
         */
        final List<Long> pollTimes = Collections.synchronizedList(new ArrayList<Long>());
        final CountDownLatch removed = new CountDownLatch(1);
        final int polls;
        /**
         * The field is volatile so the test thread sees the thread that poll stored.
         */
        volatile Thread pollThread;

        CountingTask(int polls) {
            this.polls = polls;
        }

        @Override
        public void poll(PollListener listener) {
            pollTimes.add(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - START));
            pollThread = Thread.currentThread();
            // Removal happens exactly at the polls-th call, and the latch lets the test wait for
            // it.
            if (pollTimes.size() == polls) {
                listener.removeTask(this);
                removed.countDown();
            }
        }
    }

    @Test
    public void pollsEvery250msUntilEachTaskRemovesItselfThenStopsItsThread() throws Exception {
        CountingTask once = new CountingTask(1);
        CountingTask thrice = new CountingTask(3);
        // The add time is read before addTask, so each measured gap is no shorter than the real
        // one.
        long added = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - START);
        PollScheduler.addTask(thrice);
        PollScheduler.addTask(once);

        // The task that removes itself first must not stop the polling of the other.
        assertTrue("second task polled three times", thrice.removed.await(5, TimeUnit.SECONDS));
        // The join waits up to two seconds for the polling thread to end once its last task has
        // left.
        thrice.pollThread.join(2000);
        assertFalse("scheduler thread ended", thrice.pollThread.isAlive());
        assertEquals(1, once.pollTimes.size());
        assertEquals(3, thrice.pollTimes.size());
        // A fixed-rate poll never runs early: the n-th comes at least n * 250 ms after addTask.
        for (int n = 1; n <= 3; n++) {
            // The three polls must come at least 250, 500 and 750 ms after the add.
            assertTrue("poll " + n, thrice.pollTimes.get(n - 1) - added >= n * 250);
        }
    }

    @Test
    public void tasksAddedWhileOthersRemoveThemselvesAreEachPolled() throws Exception {
        // The app thread adds while the scheduler's thread polls and removes.
        List<CountingTask> tasks = new ArrayList<>();
        // The 20000 adds sleep 1 ms after every twentieth, so the scheduler polls and removes
        // between them.
        for (int i = 0; i < 20000; i++) {
            CountingTask task = new CountingTask(1);
            tasks.add(task);
            PollScheduler.addTask(task);
            if (i % 20 == 0) {
                Thread.sleep(1);
            }
        }
        for (CountingTask task : tasks) {
            // Each task gets up to five seconds, and a task that is never polled fails the test.
            assertTrue("task polled", task.removed.await(5, TimeUnit.SECONDS));
        }
    }

    @Test
    public void beaconResultsReachTheTrackerWithTargetAndTag() {
        Beacon beacon = new Beacon() {
            @Override
            public String getTarget() {
                return "http://127.0.0.1/impression";
            }

            @Override
            public String getTag() {
                return "native";
            }
        };
        TrackerBeaconListener listener = new TrackerBeaconListener();
        // Both results are reported through the same beacon, so each log line carries its target
        // and tag.
        listener.onSuccess(beacon, "ok");
        listener.onError(beacon, new Exception("timeout"));

        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Pubnative")) {
            log.append(item.msg).append('\n');
        }
        // A substring search, so other log text around or between the messages does not matter.
        assertTrue(log.toString(), log.indexOf("report success: http://127.0.0.1/impression [native]") >= 0);
        assertTrue(log.toString(), log.indexOf("report error: http://127.0.0.1/impression [native]") >= 0);
    }
}

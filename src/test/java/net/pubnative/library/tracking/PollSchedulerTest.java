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

/** Job L3: a task given to the scheduler is polled every 250 ms until it removes itself. */
public class PollSchedulerTest {

    @Test
    public void pollsEvery250msUntilTheTaskRemovesItselfThenStopsItsThread() throws Exception {
        final List<Long> pollTimes = Collections.synchronizedList(new ArrayList<Long>());
        final Thread[] pollThread = new Thread[1];
        final CountDownLatch removed = new CountDownLatch(1);
        final long start = System.nanoTime();

        PollScheduler.addTask(new PollTask() {
            @Override
            public void poll(PollListener listener) {
                pollTimes.add(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start));
                pollThread[0] = Thread.currentThread();
                if (pollTimes.size() == 3) {
                    listener.removeTask(this);
                    removed.countDown();
                }
            }
        });

        assertTrue("task polled three times", removed.await(5, TimeUnit.SECONDS));
        pollThread[0].join(2000);
        assertFalse("scheduler thread ended", pollThread[0].isAlive());
        assertEquals(3, pollTimes.size());
        // A fixed-rate poll never runs early: the n-th comes at least n * 250 ms after addTask.
        for (int n = 1; n <= 3; n++) {
            assertTrue("poll " + n + " at " + pollTimes.get(n - 1) + " ms", pollTimes.get(n - 1) >= n * 250);
        }
    }
}

// Stand-in for net.pubnative.library.tracking.PollTask (ad SDK: a task PollScheduler polls).
package net.pubnative.library.tracking;

public interface PollTask {
    void poll(PollListener listener);
}

// Stand-in for net.pubnative.library.tracking.PollListener (ad SDK: a polled task removes itself
// through it).
package net.pubnative.library.tracking;

public interface PollListener {
    void removeTask(PollTask task);
}

// Stand-in for net.pubnative.library.beacon.Beacon (ad SDK: a tracking beacon with its target
// and tag).
package net.pubnative.library.beacon;

public interface Beacon {
    String getTarget();

    String getTag();
}

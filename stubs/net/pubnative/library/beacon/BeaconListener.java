// Stand-in for net.pubnative.library.beacon.BeaconListener (ad SDK: told how a beacon went).
package net.pubnative.library.beacon;

public interface BeaconListener {
    void onSuccess(Beacon beacon, String result);

    void onError(Beacon beacon, Exception e);
}

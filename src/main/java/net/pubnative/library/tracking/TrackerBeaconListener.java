/*
 * Logs each beacon result under the Pubnative tag, then reports it to Tracker by the beacon's
 * target and tag, as a success or as an error.
 */
package net.pubnative.library.tracking;

import android.util.Log;

import net.pubnative.library.beacon.Beacon;
import net.pubnative.library.beacon.BeaconListener;

final class TrackerBeaconListener implements BeaconListener {
	@Override
	public void onSuccess(Beacon beacon, final String result) {

		Log.d("Pubnative", "tracked beacon success: " +result);

		Tracker.reportSuccess(beacon.getTarget(), beacon.getTag());

	}

	@Override
	public void onError(Beacon beacon, Exception e){

		Log.d("Pubnative", "tracked beacon error: " +e);

		Tracker.reportError(beacon.getTarget(), beacon.getTag());
	}
}

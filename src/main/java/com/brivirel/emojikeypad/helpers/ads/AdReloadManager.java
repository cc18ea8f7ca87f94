/*
 * Fetches a small JSON ad configuration at most once a day per process and saves its two intervals
 * to AppPreferences. updateAdReloadInterval applies the day check; when it passes, loadAdConfig
 * runs the HTTP read on a Bolts background task. A continuation then parses and stores the result.
 * Any failure leaves the previously saved intervals in place.
 */
package com.brivirel.emojikeypad.helpers.ads;

import android.text.format.DateUtils;

import bolts.Continuation;
import bolts.Task;

import com.brivirel.emojikeypad.helpers.AppPreferences;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

import timber.log.Timber;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

public class AdReloadManager {

    private static AdReloadManager instance = null;
    /**
     * Zero means never loaded, so the first update call always passes the day check.
     */
    private long lastLoadTime = 0;

    private AdReloadManager() {
    }

    public static AdReloadManager getInstance() {
        if (instance == null) {
            instance = new AdReloadManager();
        }
        return instance;
    }

    public void updateAdReloadInterval() {
        Timber.d("#updateAdReloadInterval");
        // The load runs only when more than a day has passed since lastLoadTime.
        if (System.currentTimeMillis() - lastLoadTime > DateUtils.DAY_IN_MILLIS) {
            // Stamped before the request starts, so a failed fetch is not retried until another
            // day has passed.
            lastLoadTime = System.currentTimeMillis();
            loadAdConfig();
        }
    }

    private void loadAdConfig() {
        Timber.d("#load");
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() {
                String result = null;
                HttpURLConnection urlConnection = null;
                try {
                    URL url = new URL("http://appsettings.example/uploads/24/8cd4f3ff895e724dc4c07987e02b4cff.json");
                    urlConnection = (HttpURLConnection) url.openConnection();
                    // Only a 200 response is read. Any other status leaves result null, and the
                    // continuation then saves nothing.
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        // Only the first line of the body is kept, so the JSON must fit on a
                        // single line to parse.
                        result = in.readLine();
                        in.close();
                        urlConnection.disconnect();
                        Timber.d("#adConfigLoadingTask -> " + result);
                    } else {
                        Timber.d("#adConfigLoadingTask -> null /n response failed");
                    }
                } catch (ClientProtocolException e) {
                    // Log exception
                    Timber.d("ClientProtocolException while trying to get new adInterval: " + e);
                } catch (IOException e) {
                    // Log exception
                    Timber.d("IOException while trying to get new adInterval: " + e);
                } finally {
                    // Releases the connection whatever the status, and after a failed read.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                return result;
            }
        }).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) {
                // A faulted task or a null result skips saving entirely.
                if (!task.isFaulted()) {
                    String result = task.getResult();
                    if (result != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Both keys are read before either is saved. A missing or non-integer
                            // value throws JSONException into the catch below, and then neither
                            // interval changes.
                            int updateInterval = jsonObject.getInt("adinterval");
                            int refreshInterval = jsonObject.getInt("refreshinterval");
                            AppPreferences.getInstance().setAdUpdateInterval(updateInterval);
                            // This is the refresh interval that NativeAdPool.canShowAd reads back
                            // through getAdRefreshInterval and treats as seconds.
                            AppPreferences.getInstance().setAdRefreshInterval(refreshInterval);
                        } catch (Exception e) {
                            Timber.d("#Exception while saving request result: " + e);
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }
        });
    }
}

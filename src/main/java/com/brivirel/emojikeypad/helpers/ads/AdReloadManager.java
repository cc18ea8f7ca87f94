package com.brivirel.emojikeypad.helpers.ads;

import a.h;
import a.i;

import com.brivirel.emojikeypad.helpers.AppPreferences;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

import b.a.a_2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Fetches the ad update and refresh intervals from a remote JSON file and saves them to
 * AppPreferences.
 */
public class AdReloadManager {

    private static AdReloadManager instance = null;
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
        a_2.b("#updateAdReloadInterval");
        // 86,400,000 ms is 24 hours; the load runs only when more time than that has passed since
        // lastLoadTime.
        if (System.currentTimeMillis() - lastLoadTime > 86400000) {
            lastLoadTime = System.currentTimeMillis();
            loadAdConfig();
        }
    }

    private void loadAdConfig() {
        a_2.b("#load");
        // The request result is passed to the continuation below; a non-200 response or an I/O
        // failure yields null.
        i.a(new Callable<String>() {
            @Override
            public String call() {
                String result = null;
                HttpURLConnection urlConnection = null;
                try {
                    URL url = new URL("http://appsettings.example/uploads/24/8cd4f3ff895e724dc4c07987e02b4cff.json");
                    urlConnection = (HttpURLConnection) url.openConnection();
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        // Only the first line of the body is read, so the JSON must be on a single
                        // line.
                        result = in.readLine();
                        in.close();
                        urlConnection.disconnect();
                        a_2.b("#adConfigLoadingTask -> " + result);
                    } else {
                        result = null;
                        a_2.b("#adConfigLoadingTask -> null /n response failed");
                    }
                } catch (ClientProtocolException e) {
                    // Log exception
                    a_2.b("ClientProtocolException while trying to get new adInterval: " + e);
                } catch (IOException e) {
                    // Log exception
                    a_2.b("IOException while trying to get new adInterval: " + e);
                } finally {
                    // Releases the connection whatever the status, and after a failed read.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                return result;
            }
        }).a(new h<String, Object>() {
            @Override
            public Object then(i<String> task) {
                if (task.b()) {
                    String result = task.e();
                    // A null result leaves the stored intervals unchanged.
                    if (result != null) {
                        try {
                            // Both keys must be present and hold integers. If either read fails,
                            // neither value is saved, because both setters run after both reads.
                            JSONObject jsonObject = new JSONObject(result);
                            int updateInterval = jsonObject.getInt("adinterval");
                            int refreshInteval = jsonObject.getInt("refreshinterval");
                            AppPreferences.getInstance().setAdUpdateInterval(updateInterval);
                            AppPreferences.getInstance().setAdRefreshInterval(refreshInteval);
                        } catch (Exception e) {
                            a_2.b("#Exception while saving request result: " + e);
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }
        });
    }
}

/*
 * Shows the app's help page in a web view, choosing the page by the device language. When the view
 * is created it fetches the page over HTTP in a background task. A fetched page is shown and
 * written to a per-language cache file. A failed fetch falls back to that cache file, then to a
 * bundled raw resource, with English as the last choice. currentLanguage carries the language from
 * the fetch to the cache write, and mailto links in the page open a mail chooser instead of
 * loading.
 */
package com.brivirel.emojikeypad.activity.help;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.MailTo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import util.log.Logger;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brivirel.emojikeypad.App;
import com.brivirel.emojikeypad.R;
import com.brivirel.emojikeypad.helpers.DeviceUtils;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HelpFragment extends Fragment {
	/**
	 * Fallback language, "en", used when no bundled page matches the device language.
	 */
	private static final String defaultLanguage = Locale.ENGLISH.getLanguage();
	/**
	 * Static, so it is built when the class is first used; App.getAppContext() must already be set
	 * up by then.
	 */
	private static final File helpCacheDir = new File(App.getAppContext().getCacheDir(), "help_cache");

	/**
	 * Address of the help pages, the language code and ".html" appended; a run may point it at
	 * another server.
	 */
	static String helpUrl = "https://content.example/emoji_keyboard_gp/help_";

	/**
	 * Language of the page last requested or shown; saveToCache names its file after it, so it
	 * must be set before a fetched page is saved.
	 */
	private String currentLanguage;

	@InjectView(R.id.web_view)
	WebView webView;

	@InjectView(R.id.progress_wheel)
	ProgressWheel progressWheel;

	/**
	 * Returns false for any link that is not mailto, so the web view loads it as usual.
	 */
	private WebViewClient webViewClient =
	/**
	 * Adds ability to open links to email
	 */
	new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("mailto:")) {
				MailTo mailTo = MailTo.parse(url);
				final String subject = " (for Android)";
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setType("message/rfc822"); // set mime type
				PackageManager packageManager = App.getAppContext().getPackageManager(); // Getting application context package manager
				List<ResolveInfo> matches = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY); // Getting all matching activities
				// When no activity can handle the mail intent, returning false lets the web view
				// try the mailto URL itself.
				if(!matches.isEmpty()) {
					intent.putExtra(android.content.Intent.EXTRA_EMAIL  , new String[]{mailTo.getTo()});
					// The subject is the app name resolved for the US locale plus " (for
					// Android)", whatever the device language is.
					intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getLocalizedString(R.string.app_name, Locale.US) + subject);
					intent.putExtra(android.content.Intent.EXTRA_CC     , mailTo.getCc());
					String body = DeviceUtils.getDeviceInfo();
					intent.putExtra(Intent.EXTRA_TEXT, body);
					HelpFragment.this.startActivity(Intent.createChooser(intent, null));
				} else {
					return false;
				}
				return true;
			}
			return false;
		}
	};

	/**
	 * Reads a string in another locale by switching the shared Resources configuration to that
	 * locale, reading, and switching back. The restore matters: without it the rest of the app
	 * would keep resolving strings in the swapped locale.
	 */
	final String getLocalizedString(int resId, Locale locale) {
		Resources resources = getResources();
		Configuration config = resources.getConfiguration();
		Locale originalLocale = config.locale;
		config.locale = locale;
		resources.updateConfiguration(config, null);
		String result = resources.getString(resId);
		config.locale = originalLocale;
		resources.updateConfiguration(config, null);
		return result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.help_fragment, container, false);
		ButterKnife.inject(this, root);

		setupWebView();
		// The cache directory must exist before saveToCache opens a file in it; mkdirs does
		// nothing when it is already there.
		helpCacheDir.mkdirs();
		loadFromWeb(getLanguageCode());
		return root;
	}

	private void setupWebView() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setAppCachePath(App.getAppContext().getCacheDir().getAbsolutePath());
		webSettings.setAppCacheEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(webViewClient);
	}

	/**
	 * Builds the page key from the language alone, adding the lowercased country only for Taiwan
	 * and China: zh/TW gives "zh_tw", zh/CN gives "zh_cn", de/DE gives "de".
	 */
	private String getLanguageCode() {
		String country = "";
		if (Locale.getDefault().getCountry().toLowerCase().equals("tw") ||
				Locale.getDefault().getCountry().toLowerCase().equals("cn"))
			country = "_" + Locale.getDefault().getCountry().toLowerCase();
		Logger.debug("getCurrentLocale : " + Locale.getDefault().getLanguage() + country);
		return Locale.getDefault().getLanguage() + country;
	}

	private void setToolbarTitle() {
		Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.help);
	}

	@Override
	public void onStart() {
		super.onStart();
		setToolbarTitle();
	}

	@Override
	public void onDestroyView() {
		// reset nulls webView and progressWheel, which is why showHtml and the progress methods
		// check for null when the task finishes late.
		ButterKnife.reset(this);
		super.onDestroyView();
	}

	/**
	 * Fetches the page off the main thread, and onPostExecute then runs on the main thread. html
	 * stays null on a non-200 status, a missing body or an IOException, and that null sends
	 * onPostExecute to the fallbacks.
	 */
	private void loadFromWeb(final String languageCode) {
		Logger.debug("LOAD FROM WEB " + languageCode);
		currentLanguage = languageCode;
		showProgress();
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			protected String doInBackground(Void... unused) {
				Logger.debug("URL to load:" + helpUrl + languageCode + ".html");
				HttpGet httpGet = new HttpGet(helpUrl + languageCode + ".html");
				String html = null;
				try {
					HttpParams params = new BasicHttpParams();
					// The connection attempt gives up after 500 ms, so a device without network
					// falls back quickly. A stalled read gives up after 20 s.
					HttpConnectionParams.setConnectionTimeout(params, 500);
					HttpConnectionParams.setSoTimeout(params, 20000);
					DefaultHttpClient client = new DefaultHttpClient(params);
					HttpResponse response = client.execute(httpGet);
					HttpEntity entity = response.getEntity();
					int statusCode = response.getStatusLine().getStatusCode();
					if(statusCode == 200 && entity != null) {
						InputStream content = entity.getContent();
						html = readStream(content);
					}
					// Closes the connection, whatever the status.
					client.getConnectionManager().shutdown();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return html;
			}

			protected void onPostExecute(String html) {
				hideProgress();
				if (html != null) {
					showHtml(html);
					saveToCache(html);
				} else {
					loadFromCacheOrResources();
				}
			}
		};
		task.execute();
	}

	final void loadFromCacheOrResources() {
		// The language is recomputed from the device locale rather than taken from the fetch.
		currentLanguage = getLanguageCode();

		// Cache files are keyed by language, e.g. help_cache_de, the same name saveToCache writes.
		File file = new File(helpCacheDir, "help_cache_" + currentLanguage);
		if (file.exists()) {
			try {
				Logger.debug("LOAD FROM CACHE " + currentLanguage);
				InputStream instream = new FileInputStream(file);
				String html = readStream(instream);
				showHtml(html);
			} catch (IOException e) {
				e.printStackTrace();
				// A cache file that exists but cannot be read is treated like a missing one.
				loadFromResources();
			}
		} else {
			loadFromResources();
		}
	}

	private void loadFromResources() {
		currentLanguage = getLanguageCode();
		// getIdentifier returns 0 when no raw resource has the name, e.g. help_zh_tw. The English
		// page is then used and currentLanguage becomes "en".
		int helpId = App.getAppContext().getResources().getIdentifier("help_" + currentLanguage, "raw", App.getAppContext().getPackageName());
		if(helpId == 0) {
			currentLanguage = defaultLanguage;
			helpId = R.raw.help_en;
		}
		Logger.debug("LOAD FROM RES " + currentLanguage);
		InputStream instream = App.getAppContext().getResources().openRawResource(helpId);
		try {
			String html = readStream(instream);
			showHtml(html);
		} catch (IOException e) {
			e.printStackTrace();
			// The bundled page is the last fallback, so a failure here leaves nothing to show and
			// is raised.
			throw new IllegalStateException("Error while loading help from resources");
		}
	}

	/**
	 * Reads all text line by line in the platform default charset and ends every line, the last
	 * included, with "\n". Closing the reader also closes the given stream, even when reading
	 * fails.
	 */
	private String readStream(InputStream instream) throws IOException {
		StringBuilder buffer = new StringBuilder();
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(instream));
			String line;
			while ((line = in.readLine()) != null) {
				buffer.append(line).append("\n");
			}
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e){
					e.printStackTrace();
				}
			}
		}
		return buffer.toString();
	}

	/**
	 * Overwrites the cache file of currentLanguage. A failed write is only logged: the page stays
	 * shown, but a later offline load may find no cache.
	 */
	final void saveToCache(String html) {
		File file = new File(helpCacheDir, "help_cache_" + currentLanguage);
		BufferedWriter writer = null;
		Logger.debug("SAVE CACHE TO FILE " + file.getPath());
		try {
			writer = new BufferedWriter(new FileWriter(file));
			writer.write(html);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	final void showHtml(String html) {
		// Base64, so "%" and "#" in the page are not read as URL escapes or a fragment. The view is
		// gone when the page arrives after onDestroyView.
		if (webView != null) {
			webView.loadData(Base64.encodeToString(html.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP), "text/html; charset=UTF-8", "base64");
		}
	}

	private void showProgress() {
		if (progressWheel != null) {
			progressWheel.setVisibility(View.VISIBLE);
			progressWheel.spin();
		}
	}

	final void hideProgress() {
		if (progressWheel != null) {
			progressWheel.setVisibility(View.GONE);
			progressWheel.stopSpinning();
		}
	}

	/**
	 * Steps back in the web view history when there is any, and returns false when there is none
	 * so the caller can handle back itself. Needs webView bound, which holds between onCreateView
	 * and onDestroyView.
	 */
	public boolean goBackIfPossible() {
		boolean canGoBack = webView.canGoBack();
		if (canGoBack) {
			webView.goBack();
		}
		return canGoBack;
	}
}

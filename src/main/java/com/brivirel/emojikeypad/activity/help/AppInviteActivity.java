package com.brivirel.emojikeypad.activity.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brivirel.emojikeypad.R;

/**
 * Invisible activity started from the keyboard's invite view: offers the app's share text through
 * a chooser and finishes.
 */
public class AppInviteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, null));

        finish();
    }
}

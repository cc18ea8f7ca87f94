package com.brivirel.appmessages;

import android.app.Activity;

/**
 * Base of the library's own screens.
 */
public class BaseActivity extends Activity {
}

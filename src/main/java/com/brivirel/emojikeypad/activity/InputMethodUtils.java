package com.brivirel.emojikeypad.activity;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.brivirel.emojikeypad.App;

/**
 * Checks whether this app's keyboard is enabled and whether it is the default input method.
 */
public class InputMethodUtils {

    public static boolean isKeyboardEnabled() {
        Context context = App.getAppContext();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
            if (info.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isKeyboardDefault() {
        Context context = App.getAppContext();
        // The secure setting holds the default input method's id, a flattened component name.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        ComponentName component = id == null ? null : ComponentName.unflattenFromString(id);
        return component != null && component.getPackageName().equals(context.getPackageName());
    }
}

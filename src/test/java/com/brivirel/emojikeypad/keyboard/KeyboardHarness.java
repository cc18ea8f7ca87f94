package com.brivirel.emojikeypad.keyboard;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brivirel.emojikeypad.R;
import com.brivirel.emojikeypad.activity.TestSupport;
import com.brivirel.emojikeypad.helpers.LanguagesManager;
import com.brivirel.emojikeypad.keyboard.model.keys.layout.KeyboardLayout;
import com.brivirel.emojikeypad.keyboard.model.keys.layout.XmlKey;
import com.brivirel.emojikeypad.keyboard.view.keyboard.regular.KeyboardView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the system's part for the keyboard under Robolectric: creates KeyboardService, makes its input
 * view, starts input on an EditText in a focused host activity and shows the input view below it,
 * and reports the field's selection changes to the service. close() ends input and destroys both,
 * as the system does, so no old service stays on the app's bus.
 */
public final class KeyboardHarness {

    public final ActivityController<Activity> host;
    public final EditText field;
    public final KeyboardService service;
    public View inputView;
    public final EditorInfo info = new EditorInfo();
    private final ServiceController<KeyboardService> serviceController;

    public KeyboardHarness(int inputType, int imeOptions) {
        TestSupport.resetSingletons();
        host = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = host.get();
        serviceController = Robolectric.buildService(KeyboardService.class).create();
        service = serviceController.get();
        field = new ReportingField(activity, service);
        field.setInputType(inputType);
        field.setImeOptions(imeOptions);
        inputView = service.onCreateInputView();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(field);
        activity.setContentView(root);
        field.requestFocus();
        host.windowFocusChanged(true);
        // The system starts the input view before it shows the keyboard window.
        startInput();
        root.addView(inputView);
        // One frame, so the views are measured and laid out.
        later(20);
    }

    /** Starts (or restarts) input on the field, as the system does when the field gains focus. */
    public void startInput() {
        ((InputMethod) service.onCreateInputMethodInterface())
                .startInput(field.onCreateInputConnection(info), info);
        service.onStartInputView(info, false);
        idle();
    }

    /** Shows the service's current input view in place of the old one, as the system does after setInputView. */
    public void showCurrentInputView() {
        ViewGroup root = (ViewGroup) inputView.getParent();
        root.removeView(inputView);
        inputView = service.inputView;
        ((ViewGroup) inputView.getParent()).removeView(inputView);
        root.addView(inputView);
        later(20);
    }

    /** Hides the keyboard, ends input and destroys the service and the host. */
    public void close() {
        service.onFinishInputView(true);
        service.onFinishInput();
        serviceController.destroy();
        host.pause().stop().destroy();
        idle();
    }

    public String text() {
        return field.getText().toString();
    }

    public KeyboardView keyboardView() {
        return (KeyboardView) inputView.findViewById(R.id.keyboard_view);
    }

    /** The layout the keyboard view shows now. */
    public KeyboardLayout layout() {
        try {
            Field model = KeyboardView.class.getDeclaredField("keyboardModel");
            model.setAccessible(true);
            return (KeyboardLayout) model.get(keyboardView());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The first key of the current layout whose code is the given one (or its shifted form), or null. */
    public XmlKey key(int code) {
        for (XmlKey key : layout().getKeys()) {
            if (key.getCode() == code || key.getCode() == LanguagesManager.toUpperCase(code)) {
                return key;
            }
        }
        return null;
    }

    /** Taps the centre of the key with this code; fails when the layout has none. */
    public void tapKey(int code) {
        XmlKey key = key(code);
        if (key == null) {
            throw new AssertionError("no key " + code);
        }
        tap(keyboardView(), key.left + key.width / 2f, key.top + key.height / 2f);
    }

    /** Taps the key with this code as a finger does: through the host window, at the key's place there. */
    public void tapKeyInWindow(int code) {
        XmlKey key = key(code);
        int[] at = new int[2];
        keyboardView().getLocationInWindow(at);
        tap(host.get().getWindow().getDecorView(), at[0] + key.left + key.width / 2f, at[1] + key.top + key.height / 2f);
    }

    public void type(String text) {
        for (int i = 0; i < text.length(); i++) {
            tapKey(text.charAt(i));
        }
    }

    /** Holds the key with this code down for the given time, then lifts the finger. */
    public void holdKey(int code, long millis) {
        XmlKey key = key(code);
        float x = key.left + key.width / 2f;
        float y = key.top + key.height / 2f;
        touch(keyboardView(), MotionEvent.ACTION_DOWN, x, y);
        later(millis);
        touch(keyboardView(), MotionEvent.ACTION_UP, x, y);
    }

    public static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger down and up at (x, y) of the view, in its own coordinates. */
    public static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    /** Reports each settled selection and composing span to the service, as the system does. */
    private static final class ReportingField extends EditText {
        private final KeyboardService service;
        private int lastStart = -1;
        private int lastEnd = -1;
        private boolean pending;

        ReportingField(Context context, KeyboardService service) {
            super(context);
            this.service = service;
        }

        @Override
        protected void onSelectionChanged(int selStart, int selEnd) {
            super.onSelectionChanged(selStart, selEnd);
            if (service == null || pending) {
                return;
            }
            pending = true;
            post(new Runnable() {
                @Override
                public void run() {
                    pending = false;
                    int start = getSelectionStart();
                    int end = getSelectionEnd();
                    service.onUpdateSelection(lastStart, lastEnd, start, end,
                            BaseInputConnection.getComposingSpanStart(getText()),
                            BaseInputConnection.getComposingSpanEnd(getText()));
                    lastStart = start;
                    lastEnd = end;
                }
            });
        }
    }
}

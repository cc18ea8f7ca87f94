// Stand-in for com.google.android.voiceime.j, the obfuscated voice-input trigger of an input
// method: a() whether a speech recogniser is installed, b() starts it, c() is told of each
// onStartInputView.
package com.google.android.voiceime;

import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.speech.RecognizerIntent;
import android.util.Log;

public class j {

    private final InputMethodService service;

    public j(InputMethodService service) {
        this.service = service;
    }

    public boolean a() {
        return !service.getPackageManager()
                .queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).isEmpty();
    }

    public void b() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(intent);
    }

    public void c() {
        Log.d("VoiceIme", "input view started");
    }
}

// Stand-in for com.google.android.voiceime.VoiceRecognitionTrigger, the voice-input trigger of an
// input method: isInstalled() whether a speech recogniser is installed, startVoiceRecognition()
// starts it, onStartInputView() is told of each onStartInputView.
package com.google.android.voiceime;

import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.speech.RecognizerIntent;
import android.util.Log;

public class VoiceRecognitionTrigger {

    private final InputMethodService service;

    public VoiceRecognitionTrigger(InputMethodService service) {
        this.service = service;
    }

    public boolean isInstalled() {
        return !service.getPackageManager()
                .queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).isEmpty();
    }

    public void startVoiceRecognition() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(intent);
    }

    public void onStartInputView() {
        Log.d("VoiceIme", "input view started");
    }
}

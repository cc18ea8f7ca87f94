/*
 * Runs the keyboard as an input method service and ties its views, saved state and ad refresh to
 * the platform's input lifecycle. onCreate binds the service into the shared InputManager,
 * registers on the event bus and loads recent emojis. onCreateInputView inflates and wires the
 * views, and onStartInputView configures prediction, restores saved state and schedules an ad
 * refresh that onFinishInputView cancels. Shift, layout and emoji-panel state saved on a
 * configuration or theme change is consumed once by restoreState. The @Subscribe methods handle
 * bus events that switch views, change language, start voice input and show the dark overlay.
 */
package com.brivirel.emojikeypad.keyboard;

import bolts.Continuation;
import bolts.Task;

import timber.log.Timber;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brivirel.emojikeypad.R;
import com.brivirel.emojikeypad.SupportedApps;
import com.brivirel.emojikeypad.helpers.AppPreferences;
import com.brivirel.emojikeypad.helpers.AppSettings;
import com.brivirel.emojikeypad.helpers.BusHelper;
import com.brivirel.emojikeypad.helpers.FacebookHelper;
import com.brivirel.emojikeypad.helpers.FlurryHelper;
import com.brivirel.emojikeypad.helpers.GoogleAnalyticsHelper;
import com.brivirel.emojikeypad.helpers.Language;
import com.brivirel.emojikeypad.helpers.LanguagesManager;
import com.brivirel.emojikeypad.helpers.ads.AdReloadManager;
import com.brivirel.emojikeypad.helpers.ads.MoPubManager;
import com.brivirel.emojikeypad.helpers.ads.NativeAdPool;
import com.brivirel.emojikeypad.helpers.theming.ImportedTheme;
import com.brivirel.emojikeypad.helpers.theming.ThemeChangedEvent;
import com.brivirel.emojikeypad.helpers.theming.ThemeDrawables;
import com.brivirel.emojikeypad.helpers.theming.ThemeManager;
import com.brivirel.emojikeypad.keyboard.model.emoji.CheckEmojiIntentService;
import com.brivirel.emojikeypad.keyboard.model.keys.layout.ShiftEvent;
import com.brivirel.emojikeypad.keyboard.service_events.DarkOverlayClickEvent;
import com.brivirel.emojikeypad.keyboard.service_events.KeyboardPressedEvent;
import com.brivirel.emojikeypad.keyboard.service_events.NeedHideKeyboardEvent;
import com.brivirel.emojikeypad.keyboard.service_events.RefreshAdEvent;
import com.brivirel.emojikeypad.keyboard.service_events.ShowEmojiKeyboardEvent;
import com.brivirel.emojikeypad.keyboard.service_events.ShowHideDarkOverlayEvent;
import com.brivirel.emojikeypad.keyboard.service_events.ShowRegularKeyboardEvent;
import com.brivirel.emojikeypad.keyboard.service_events.SwitchLanguageEvent;
import com.brivirel.emojikeypad.keyboard.view.emoji.EmojiView;
import com.brivirel.emojikeypad.keyboard.view.keyboard.regular.KeyboardView;
import com.brivirel.emojikeypad.keyboard.view.suggestions.SuggestionsController;
import com.brivirel.emojikeypad.keyboard.view.suggestions.SuggestionsPlaceholder;
import com.brivirel.emojikeypad.keyboard.view.suggestions.TopStripView;
import com.flurry.android.FlurryAgent;
import com.google.android.voiceime.VoiceRecognitionTrigger;
import com.squareup.otto.Subscribe;

import java.util.concurrent.Callable;

public class KeyboardService extends InputMethodService {

    /**
     * Shared input manager
     */
    private InputManager inputManager;

    /**
     * Emoji/symbols keyboard view
     */
    private EmojiView emojiView;

    /**
     * Main keyboard
     */
    private KeyboardView keyboardView;

    private RelativeLayout regularKeyboardLayout;

    /**
     * Controller for top strip logic
     */
    private SuggestionsController suggestionsController;

    private TopStripView suggestionsView;

    /**
     * Delivers message 111 back as a RefreshAdEvent; scheduling and cancelling that message here
     * forms a repeating ad refresh while input is shown.
     */
    private final RefreshAdHandler adRefreshHandler = new RefreshAdHandler();

    /**
     * Null means no shift state was saved, so restoreState falls back to auto-caps; the Boolean
     * type provides that third state.
     */
    private Boolean savedShiftState;

    private boolean savedCapsLock;

    /**
     * -1 means no layout is saved; any other value is a keyboard XML resource that restoreState
     * loads once and then resets.
     */
    private int savedXmlRes = -1;

    /**
     * Whether the emojiView was visible before a configuration change
     */
    private boolean savedEmojiVisible;

    private View darkOverlay;

    private VoiceRecognitionTrigger voiceInputManager;

    /**
     * Root of the current input view tree; it is replaced each time onCreateInputView runs,
     * including on a theme change.
     */
    View inputView;

    public KeyboardService() {
        // The InputManager singleton is taken here, but the service is bound into it only in
        // onCreate.
        inputManager = InputManager.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Timber.d("# onCreate");

        // Bind keyboard service in Input Manager to share the service for other classes
        inputManager.bindKeyboardService(this);

        BusHelper.register(this);

        // Recent emojis must be loaded before any emoji is added or listed, since the store
        // assigns its list only during this load.
        RecentEmojiStore.loadRecentEmojis();

        voiceInputManager = new VoiceRecognitionTrigger(this);

        startService(new Intent(this, CheckEmojiIntentService.class).setAction("CHECK_FORBIDDEN"));
    }

    @Override
    public View onCreateInputView() {
        Timber.d("# onCreateInputView");
        inputView = getLayoutInflater().inflate(R.layout.main_input_view, null);

        keyboardView = (KeyboardView) inputView.findViewById(R.id.keyboard_view);

        suggestionsView = (TopStripView) inputView.findViewById(R.id.suggestions_view);
        // A new SuggestionsController is created on every inflation, so it always wraps the strip
        // of the current tree.
        suggestionsController = new SuggestionsController(suggestionsView);

        darkOverlay = inputView.findViewById(R.id.v_dark_overlay);

        emojiView = (EmojiView) inputView.findViewById(R.id.emoji_view);
        emojiView.setBackgroundColor(ThemeManager.getCurrentTheme().emojiBackgroundColor);

        regularKeyboardLayout = (RelativeLayout) inputView.findViewById(R.id.rl_regular_keyboard);

        // Check for custom theme and apply background
        checkAndSetBackground();

        keyboardView.setService(this);

        // Initialize helpers
        initHelpers();

        return inputView;
    }

    /**
     * Checks current theme.
     * If theme is imported it contains path to the image in private storage
     * Either sets background
     */
    private void checkAndSetBackground() {
        Timber.d("# checkAndSetBackground");
        if (ThemeManager.getCurrentTheme().isImported) {
            loadBackgroundImage();
        } else {
            if (inputView != null) {
                inputView.setBackgroundColor(ThemeManager.getCurrentTheme().keyboardBackgroundColor);
            }
        }
    }

    /**
     * The background changes only when the task has not failed and its result is not null; otherwise the
     * previous background stays. inputView is read when the continuation runs, so it may be a
     * newer tree than the one that started the load.
     */
    private void loadBackgroundImage() {
        Task.callInBackground(new Callable<Drawable>() {
            @Override
            public Drawable call() {
                // Runs off the UI thread; the cast relies on checkAndSetBackground calling this
                // only when the current theme is imported.
                return ThemeDrawables.loadBitmapDrawable(((ImportedTheme)
                        ThemeManager.getCurrentTheme()).getMainBackgroundPath());
            }
        }).continueWith(new Continuation<Drawable, Object>() {
            @Override
            public Object then(Task<Drawable> task) {
                if (!task.isFaulted() && task.getResult() != null) {
                    Timber.d("# Bitmap successfully loaded from disk.");
                    // This continuation runs on UI_THREAD_EXECUTOR, which the view change
                    // requires.
                    inputView.setBackground(task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Runs on each inflation, so the MoPub manager and the native ad pool are initialized again
     * whenever the view is rebuilt.
     */
    public void initHelpers() {
        MoPubManager.getInstance().initWithContext(this);
        NativeAdPool.getInstance()
                .setAdLoader(MoPubManager.getInstance())
                .init();
    }

    // Called on view creation and after each keyboard invoke
    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);

        Timber.d("onStartInputView");

        SupportedApps.swipeLogPending = true;

        FlurryHelper.logKeyboardLaunch();

        // The same decision feeds both InputManager and the suggestion strip, so a password field
        // disables prediction in both.
        boolean enablePrediction = EditorInfoHelper.shouldEnablePrediction(info);

        inputManager.setPredictionMode(enablePrediction);

        suggestionsController.setSuggestionsAllowed(enablePrediction);

        suggestionsController.onStartInputView();

        // Restore saved keyboard state
        restoreState();

        // On a restart within the same editor, the view keeps the EditorInfo it already has.
        if (!restarting) {
            keyboardView.setEditorInfo(info);
        }

        voiceInputManager.onStartInputView();

        // Schedule ads refresh; a restart without onFinishInputView drops the pending one first.
        adRefreshHandler.removeMessages(111);
        // The interval is read in seconds and converted to milliseconds, so an interval of 30
        // gives a first refresh after 30000 ms.
        adRefreshHandler.sendEmptyMessageDelayed(111, AppPreferences.getInstance()
                .getAdRefreshInterval() * 1000);

        Timber.d("#mAdRefreshTimer.sendEmptyMessageDelayed");

        FlurryHelper.startKeyboardUsage();

        AdReloadManager.getInstance().updateAdReloadInterval();
    }

    /**
     * Consumes the one-shot state from saveKeyboardViewState: each saved value is applied and then
     * reset, so later starts use the defaults of current language layout, auto-caps and regular
     * keyboard.
     */
    private void restoreState() {
        Timber.d("# restoreState");

        // Set keyboard mode
        if (savedXmlRes == -1) {
            keyboardView.setKeyboard(LanguagesManager.getCurrentLanguage().mainKeyboardXml);
        } else {
            keyboardView.setKeyboard(savedXmlRes);
            savedXmlRes = -1;
        }

        // The letter keyboard is shown again only when the emoji panel is not covering it; after a
        // theme rebuild, this line makes the hidden keyboardView visible again.
        if (emojiView.getVisibility() != View.VISIBLE) {
            keyboardView.setVisibility(View.VISIBLE);
        }
        // Set shift state if it was saved (eg. for orientations change)
        if (savedShiftState != null) {
            keyboardView.setShiftAndCapsLock(savedShiftState, savedCapsLock);
            savedShiftState = null;
            savedCapsLock = false;
        } else {
            // Set new auto caps state
            keyboardView.setEditorExpectsShift(isAutoCapsEnabled());
        }

        // Show emoji keyboard if it was shown before
        if (savedEmojiVisible) {
            // showEmojiKeyboard also hides the regular layout, so the saved panel choice is fully
            // restored.
            showEmojiKeyboard();
            savedEmojiVisible = false;
        }
    }

    @Override
    public boolean onEvaluateFullscreenMode() {
        // No fullscreen mode at all
        return false;
    }

    @Override
    public void onUpdateExtractingVisibility(EditorInfo info) {
        // No extracting at all
        setExtractViewShown(false);
    }

    /**
     * Called when view is about to begin input. Called every time.
     */
    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        Timber.d("# onStartInput");

        // Each onStartInput opens an analytics session, and onFinishInput closes it.
        FlurryAgent.onStartSession(this);
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                  int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart,
                candidatesEnd);

        // Every cursor or selection move is broadcast to bus listeners as a key press.
        BusHelper.post(new KeyboardPressedEvent());
        Timber.d("# onUpdateSelection");
        // Only the new selection bounds and the composing end are passed on; the old bounds and
        // the composing start are dropped.
        inputManager.onUpdateSelection(newSelStart, newSelEnd, candidatesEnd);

        // keyboardView stays null until onCreateInputView runs, so the auto-caps update is skipped
        // before that.
        if (keyboardView != null) {
            keyboardView.setEditorExpectsShift(isAutoCapsEnabled());
        }
    }

    @Override
    public void onFinishInput() {
        Timber.d("# onFinishInput");
        super.onFinishInput();

        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        Timber.d("# onFinishInputView");
        suggestionsController.dismissSuggestionPicker();

        inputManager.onFinishInputView();
        Timber.d("# mAdRefreshTimer.removeMessages(1)");
        // Cancels the pending refresh so no RefreshAdEvent fires while the keyboard is hidden;
        // onStartInputView schedules a new one.
        adRefreshHandler.removeMessages(111);

        FlurryHelper.endKeyboardUsage();
        // The finished session's impression counts go to both analytics helpers and are then
        // reset, so the next session starts at zero.
        FlurryHelper.logAdsShown(SupportedApps.predictionAdImpressions, SupportedApps.emojiAdImpressions);
        FacebookHelper.logAdsShown(SupportedApps.predictionAdImpressions, SupportedApps.emojiAdImpressions);

        SupportedApps.resetCounters();

        super.onFinishInputView(finishingInput);
    }

    /**
     * If setting is switched on checks that we really need to capitalize first
     * letter
     */
    private boolean isAutoCapsEnabled() {
        // getCursorCapsMode returns non-zero only when the editor's inputType asks for
        // capitalization at the cursor, for example at the start of a sentence with the
        // cap-sentences flag set.
        if (AppSettings.isAutoCapitalization()) {
            InputConnection ic = getCurrentInputConnection();
            EditorInfo ei = getCurrentInputEditorInfo();
            // Without a connection or editor info, auto-caps is off.
            return ic != null && ei != null
                    && (ic.getCursorCapsMode(ei.inputType) != 0);
        }
        return false;
    }

    /**
     * Reload keyboard
     */
    void reloadKeyboard() {
        keyboardView.releaseShift();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // State is captured before super.onConfigurationChanged so it reflects the views as they
        // were; restoreState applies it on the next onStartInputView.
        saveKeyboardViewState();
        super.onConfigurationChanged(newConfig);
    }

    private void saveKeyboardViewState() {
        Timber.d("# saveKeyboardViewState");
        if (keyboardView != null) {
            // Shift and layout are saved only when a keyboard is loaded; emoji visibility and
            // pending suggestions are saved whenever the view exists.
            if (keyboardView.hasKeyboard()) {
                savedShiftState = keyboardView.getShiftState();
                savedCapsLock = keyboardView.getCapsLock();
                savedXmlRes = keyboardView.getXmlRes();
            }
            savedEmojiVisible = emojiView.getVisibility() == View.VISIBLE;

            suggestionsController.savePendingSuggestions();
        }
    }

    @Override
    public void onDestroy() {
        Timber.d("onDestroy");
        // Unregistering from the bus stops any @Subscribe method from running after the service is
        // destroyed.
        BusHelper.unregister(this);
        super.onDestroy();
    }

    /////////////////////////////////////////////////////////////////////////////////

    private void showEmojiKeyboard() {
        Timber.d("showEmojiKeyboard");
        emojiView.setVisibility(View.VISIBLE);
        regularKeyboardLayout.setVisibility(View.GONE);
        // InputManager is notified after the visibility swap, as the language switch does after
        // loading a new layout.
        InputManager.notifyKeyboardChanged();
    }

    @Subscribe
    public void onThemeChangedEvent(ThemeChangedEvent event) {
        // Saving first lets restoreState carry shift, layout and emoji visibility over to the
        // rebuilt tree, because onCreateInputView replaces every view field and setInputView
        // installs the new root.
        saveKeyboardViewState(); // Have to save current keyboard state
        setInputView(onCreateInputView());
        // The rebuilt letter keyboard stays hidden until restoreState runs again.
        keyboardView.setVisibility(View.GONE);

        FlurryHelper.logKeyboardColorChange();
        GoogleAnalyticsHelper.keyboardColorChangeEvent();
    }

    @Subscribe
    public void onShowEmojiKeyboardEvent(ShowEmojiKeyboardEvent event) {
        showEmojiKeyboard();
    }

    @Subscribe
    public void onNeedHideEvent(NeedHideKeyboardEvent event) {
        Timber.d("NeedHideKeyboardEvent!");
        // Flag 0 asks the platform to hide the keyboard with no extra conditions.
        requestHideSelf(0);
    }

    @Subscribe
    public void onShowRegularKeyboardEvent(ShowRegularKeyboardEvent event) {
        // Reverses the visibility swap done by showEmojiKeyboard.
        emojiView.setVisibility(View.GONE);
        regularKeyboardLayout.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void onSwitchLanguageEvent(SwitchLanguageEvent event) {
        // The language is switched first so that getCurrentLanguage returns the new one; its main
        // layout is then loaded and its name is shown on the keyboard.
        LanguagesManager.switchLanguage();
        Language language = LanguagesManager.getCurrentLanguage();
        keyboardView.setKeyboard(language.mainKeyboardXml);
        keyboardView.showLanguageLabel(language.name);
        InputManager.notifyKeyboardChanged();
    }

    @Subscribe
    public void onStartVoiceInputEvent(SuggestionsPlaceholder event) {
        // When no recognizer is installed, the user gets a short toast instead.
        if (voiceInputManager.isInstalled()) {
            voiceInputManager.startVoiceRecognition();
        } else {
            Toast.makeText(this, R.string.not_installed, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onShowHideDarkOverlayEvent(ShowHideDarkOverlayEvent event) {
        // event.visible controls whether the overlay is shown, and event.clickable controls
        // whether taps on it are reported as a DarkOverlayClickEvent.
        darkOverlay.setVisibility(event.visible ? View.VISIBLE : View.GONE);
        if (event.clickable) {
            darkOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BusHelper.post(new DarkOverlayClickEvent());
                }
            });
        } else {
            // setOnClickListener makes the view clickable, so the non-clickable case turns that
            // off explicitly and the overlay no longer reacts to taps.
            darkOverlay.setClickable(false);
        }
    }

    @Subscribe
    public void onShiftStateChanged(ShiftEvent event) {
        suggestionsController.onShiftChanged(event.shifted);
    }

    @Subscribe
    public void onRefreshAdEvent(final RefreshAdEvent event) {
        // Ads load in the suggestion strip only while the emoji panel is hidden. The next refresh
        // is scheduled either way, which keeps the cycle alive until onFinishInputView cancels it.
        if (emojiView.getVisibility() != View.VISIBLE) {
            suggestionsController.loadAd();
        }

        adRefreshHandler.sendEmptyMessageDelayed(111, AppPreferences.getInstance()
                .getAdRefreshInterval() * 1000);
    }

    @Override
    public void startActivity(Intent intent) {
        Timber.d("## Emoji: FLAG_ACTIVITY_NEW_TASK");
        // An input method service is not an activity context, so activities started from it need a
        // new task; setFlags replaces any flags the caller had set.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        super.startActivity(intent);
    }
}

/*
 * Keyboard top strip that shows up to three word suggestions, a voice icon, and either a native ad
 * or a promo view that shares space with the suggestions. Bus events drive it:
 * UpdateSuggestionsEvent carries typed text, which is merged with WordDictionary matches, and a
 * key press moves the ad from full width into the list area. visibleSuggestionsNum is the state
 * every display path sets, 3 when suggestions stand alone and 2 while llContainer holds an ad or
 * promo view; refreshSuggestionViews must run after it or the list changes. The strip listens for
 * bus events only while attached, and it releases the dictionary on detach.
 */
package com.brivirel.emojikeypad.keyboard.view.suggestions;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.InjectViews;
import butterknife.OnClick;

import com.brivirel.emojikeypad.R;
import com.brivirel.emojikeypad.activity.help.AppInviteActivity;
import com.brivirel.emojikeypad.activity.help.GPlusActivity;
import com.brivirel.emojikeypad.helpers.AppPreferences;
import com.brivirel.emojikeypad.helpers.AppSettings;
import com.brivirel.emojikeypad.helpers.BusHelper;
import com.brivirel.emojikeypad.helpers.FlurryHelper;
import com.brivirel.emojikeypad.helpers.LanguagesManager;
import com.brivirel.emojikeypad.helpers.ads.MoPubManager;
import com.brivirel.emojikeypad.helpers.theming.CommonTheme;
import com.brivirel.emojikeypad.helpers.theming.ThemeManager;
import com.brivirel.emojikeypad.keyboard.InputManager;
import com.brivirel.emojikeypad.keyboard.service_events.DarkOverlayClickEvent;
import com.brivirel.emojikeypad.keyboard.service_events.KeyboardPressedEvent;
import com.brivirel.emojikeypad.keyboard.service_events.ShowHideVoiceInputEvent;
import com.google.android.gms.plus.PlusOneButton;
import com.mopub.nativeads.NativeAd;
import com.squareup.otto.Subscribe;

import logging.internal.Logger;

import java.util.List;

/**
 * This view shows entire top strip, including suggestions and ad.
 * It is responding for everything over there, clicks, etc.
 */
public class TopStripView extends RelativeLayout {

    @InjectView(R.id.fl_central_slot)
    FrameLayout flCentralSlot;
    /**
     * Suggestion slots in order; slot i shows suggestions.get(i) only while i is below
     * visibleSuggestionsNum.
     */
    @InjectViews({R.id.tv_suggestion_1, R.id.tv_suggestion_2, R.id.tv_suggestion_3})
    TextView[] tvSuggestions;
    /**
     * Colored by the theme, and shown or hidden together whenever suggestion permission changes.
     */
    @InjectViews({R.id.v_divider1, R.id.v_divider2, R.id.v_divider3, R.id.v_divider4})
    View[] vDividers;

    @InjectView(R.id.iv_voice)
    ImageView ivVoice;
    @InjectView(R.id.tv_extra_indicator)
    TextView tvExtraIndicator;

    @InjectView(R.id.ll_container)
    RelativeLayout llContainer;
    /**
     * Holds the ad only in full mode; in list mode the ad, or a promo view, sits in llContainer
     * instead.
     */
    @InjectView(R.id.rl_ad_and_suggestion)
    FrameLayout flAdContainer;

    private Service keyboardService;

    /**
     * Popup that lists the full suggestion list; it opens on a long press of a slot when there are
     * more words than slots.
     */
    SuggestionPopup suggestionPicker;
    /**
     * False hides the whole strip and blocks event-driven updates, the rate and invite views, and
     * the long-press popup.
     */
    boolean suggestionsAllowed;
    /**
     * True when the list holds more words than visible slots; it drives the extra indicator and
     * gates the long-press popup.
     */
    boolean hasExtraSuggestions;
    int visibleSuggestionsNum = 3;
    private boolean shifted;
    private boolean attachedToWindow = false;
    /**
     * True while the list is the language's frequent words rather than a dictionary lookup; only
     * in that case do shift changes recase it.
     */
    private boolean showingFrequentWords;
    /**
     * True while the ad is in full mode with its call-to-action button visible; showAdInList sets
     * it false.
     */
    public boolean ctaAdShown = true;

    /**
     * Current ordered word list; it may be longer than the number of slots, and it may be null.
     */
    List<String> suggestions;
    /**
     * Ad view currently placed in one of the containers; it becomes null when a promo view
     * replaces it.
     */
    private View currentAdView;

    public TopStripView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Inflate, then inject, then theme and attach listeners: theming and the listeners use the
     * injected fields.
     */
    private void initView() {
        Logger.debug("init");
        inflate(getContext(), R.layout.top_strip_view, this);
        ButterKnife.inject(this);
        applyTheme();

        ivVoice.setVisibility(AppSettings.isVoiceInput() ? View.VISIBLE : GONE);

        for (TextView tv : tvSuggestions) {
            tv.setOnClickListener(suggestionClickListener);
            tv.setOnLongClickListener(suggestionLongClickListener);
        }

        // Built once and kept for the view's lifetime; several paths call hide on it.
        suggestionPicker = new SuggestionPopup(this);
    }

    private void applyTheme() {
        CommonTheme theme = ThemeManager.getCurrentTheme();

        setBackgroundColor(theme.suggestionsBackgroundColor);

        int dividerColor = theme.dividerColor;
        for (View view : vDividers)
            view.setBackgroundColor(dividerColor);

        for (TextView view : tvSuggestions)
            view.setTextColor(theme.suggestionsTextColor);

        ivVoice.setImageResource(theme.microIcon);
        tvExtraIndicator.setTextColor(theme.suggestionsTextColor);
    }

    @Override
    protected void onAttachedToWindow() {
        Logger.debug("onAttachedToWindow");
        super.onAttachedToWindow();
        // Bus subscriptions are active only while attached; onDetachedFromWindow unregisters them.
        BusHelper.register(this);
        attachedToWindow = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        Logger.debug("onDetachedFromWindow");
        BusHelper.unregister(this);
        // Closes the shared dictionary Realm; the next lookup or add opens it again.
        WordDictionary.release();
        suggestionPicker.hide();
        super.onDetachedFromWindow();
        attachedToWindow = false;

        // Removes the inflated children, but the injected fields still point at them, so later
        // calls don't throw even though nothing is shown.
        removeAllViews();

        // Removing the containers from this view leaves their own children attached, so the ad or
        // promo view is cleared from them separately.
        flAdContainer.removeAllViews();
        llContainer.removeAllViews();
    }

    public void setShifted(boolean shifted) {
        this.shifted = shifted;
        // Only frequent words are recased here; dictionary results already take their case from
        // the typed word's first letter.
        if (showingFrequentWords) {
            applyShiftCase();
            refreshSuggestionViews();
        }
    }

    public void showAd(NativeAd nativeAd, boolean fullAd) {
        Logger.debug("###TopStripView.showAd");

        // Without suggestion permission the ad always goes full width. Otherwise one slot is given
        // up first, so list mode shows 2 words beside the ad; in full mode with permission, the
        // count still drops to 2.
        if (!suggestionsAllowed){
            fullAd = true;
        }else{
            visibleSuggestionsNum = 2;
            refreshSuggestionViews();
        }
        setVisibility(VISIBLE);
        llContainer.setVisibility(VISIBLE);
        llContainer.removeAllViews();
        // The ad view is built from the native ad and replaces any earlier one in currentAdView.
        currentAdView = MoPubManager.getFilledAdView(nativeAd);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        MoPubManager.applyAdNotifierIcon(currentAdView);

        currentAdView.setLayoutParams(lp);
        currentAdView.setPadding(0, 0, 0, 0);


        //apply theme
        TextView tvAdTitle = (TextView) currentAdView.findViewById(R.id.tv_ad_title);
        TextView tvAdNotifier = (TextView) currentAdView.findViewById(R.id.tv_ad_notifier);
        CommonTheme theme = ThemeManager.getCurrentTheme();
        tvAdTitle.setTextColor(theme.suggestionsTextColor);
        tvAdNotifier.setTextColor(theme.adNotifierTextColor);
        // Both notifier views are forced visible, whatever state the filled ad view arrived in.
        currentAdView.findViewById(R.id.tv_ad_notifier).setVisibility(View.VISIBLE);
        currentAdView.findViewById(R.id.lv_ad_notifier).setVisibility(View.VISIBLE);
        // Full mode puts the ad alone in flAdContainer with its CTA button; list mode puts it in
        // llContainer beside the slots, with the CTA hidden.
        if (fullAd){
            showFullAd();
        }else {
            showAdInList();
        }
    }

    private void showFullAd() {
        ctaAdShown = true;
        currentAdView.findViewById(R.id.btn_cta_full_action).setVisibility(View.VISIBLE);
        currentAdView.setBackgroundColor(ThemeManager.getCurrentTheme().suggestionsBackgroundColor);

        // A view can have only one parent, so the ad is removed from the list container before it
        // is added to the full container.
        llContainer.removeAllViews();

        if (currentAdView != null) {
            flAdContainer.removeAllViews();
            flAdContainer.addView(currentAdView);
        }
    }

    private void showAdInList() {
        ctaAdShown = false;
        // The same single-parent rule applies: the ad is detached from the full container first.
        // When there is no ad, only the full container is cleared.
        flAdContainer.removeAllViews();
        if (currentAdView != null) {
            currentAdView.findViewById(R.id.btn_cta_full_action).setVisibility(View.GONE);
            llContainer.removeAllViews();
            llContainer.addView(currentAdView);
        }
    }

    /**
     * Builds the rate row, whose click opens the rating flow. It also cuts the slots to two and
     * shows the strip, and showCustomView repeats both steps.
     */
    private View getRateView() {
        ViewGroup contentView = (ViewGroup) inflate(getContext(), R.layout.rate_app_item, null);
        TextView tvRate = (TextView) contentView.findViewById(R.id.tv_rate_title);
        ImageView imRate = (ImageView) contentView.findViewById(R.id.iv_rate_icon);
        tvRate.setText(R.string.rate_app);
        imRate.setImageResource(R.mipmap.ic_launcher);
        contentView.setOnClickListener(rateClickListener);
        contentView.setVisibility(VISIBLE);
        tvRate.setTextColor(ThemeManager.getCurrentTheme().suggestionsTextColor);
        visibleSuggestionsNum = 2;
        refreshSuggestionViews();
        setVisibility(VISIBLE);
        return contentView;
    }

    private View getAppInviteView() {
        ViewGroup contentView = (ViewGroup) inflate(getContext(), R.layout.appinvite_view, null);
        Button inviteButton = (Button) contentView.findViewById(R.id.invite_button);
        inviteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // NEW_TASK lets startActivity work from a context that is not an activity, such as
                // a keyboard service's.
                Intent i = new Intent(getContext(), AppInviteActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("com.brivirel.emojikeypad.INVISIBLE_ACTIVITY_FLAG", true);
                getContext().startActivity(i);
            }
        });
        visibleSuggestionsNum = 2;
        refreshSuggestionViews();
        setVisibility(View.VISIBLE);
        return contentView;
    }

    private View getLikeView() {
        ViewGroup contentView = (ViewGroup) inflate(getContext(),
                R.layout.g_plus_view, null);
        // On click, the button marks the click in preferences, logs it, and opens GPlusActivity in
        // a new task.
        final PlusOneButton btn = (PlusOneButton) contentView.findViewById(R.id.plus_one_button);
        btn.initialize("https://play.google.com/store/apps/details?id=com.brivirel.emojikeypad", new PlusOneButton.OnPlusOneClickListener() {

            @Override
            public void onPlusOneClick(Intent intent) {
                AppPreferences.getInstance().markLikeAppClicked();
                FlurryHelper.logMenuUsed("like_app");
                Intent i = new Intent(getContext(), GPlusActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("com.brivirel.emojikeypad.INVISIBLE_ACTIVITY_FLAG", true);
                getContext().startActivity(i);
            }
        });
        return contentView;

    }

    /**
     * Builds the same view and click handling as getLikeView.
     */
    private View getStaticAdView(){
        ViewGroup contentView = (ViewGroup) inflate(getContext(), R.layout.g_plus_view, null);
        final PlusOneButton btn = (PlusOneButton) contentView.findViewById(R.id.plus_one_button);
        btn.initialize("https://play.google.com/store/apps/details?id=com.brivirel.emojikeypad", new PlusOneButton.OnPlusOneClickListener() {

            @Override
            public void onPlusOneClick(Intent intent) {
                AppPreferences.getInstance().markLikeAppClicked();
                FlurryHelper.logMenuUsed("like_app");
                Intent i = new Intent(getContext(), GPlusActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("com.brivirel.emojikeypad.INVISIBLE_ACTIVITY_FLAG", true);
                getContext().startActivity(i);
            }
        });
        return contentView;
    }

    @SuppressWarnings("UnusedDeclaration")
    public int getVisibleSuggestionsNum() {
        return visibleSuggestionsNum;
    }

    public void showRateView(){
        if (suggestionsAllowed)
            showCustomView(getRateView());
    }

    /**
     * Unlike rate and invite, the like view is built even when suggestions are disallowed;
     * showCustomView then drops it, and building it changes no strip state.
     */
    public void showLikeView(){
        showCustomView(getLikeView());
    }

    public void showAppInviteView(){
        if (suggestionsAllowed)
            showCustomView(getAppInviteView());
    }

    /**
     * Does nothing when suggestions are disallowed; the rate and invite views are then not even
     * built, so they set no slots. The view replaces the ad, which is dropped.
     */
    private void showCustomView(View contentView){
        if (suggestionsAllowed){
            Logger.debug(" Set appInvite UI");
            flAdContainer.removeAllViews();
            currentAdView = null;
            llContainer.setVisibility(View.VISIBLE);
            llContainer.removeAllViews();
            llContainer.addView(contentView);
            visibleSuggestionsNum = 2;
            refreshSuggestionViews();
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null while the frequent words are shown, so callers see only words looked up for
     * typed text.
     */
    public List<String> getSuggestionsIfNotFrequentWords(){
        return showingFrequentWords ? null : suggestions;
    }

    /**
     * @param allowed whether suggestions may be shown
     * @param suggestedWords words to show, or null to show the frequent words
     */
    public void setSuggestionsAllowed(boolean allowed, List<String> suggestedWords) {
        Logger.debug("#setSuggestionsAllowed");
        suggestionsAllowed = allowed;
        setDividersVisibility(allowed ? View.VISIBLE : View.INVISIBLE);
        if (allowed) {
            setVisibility(View.VISIBLE);
            ivVoice.setVisibility(AppSettings.isVoiceInput() ? View.VISIBLE : View.GONE);

            if(null == suggestedWords) {
                updateSuggestions(null);
            }else{
                // The caller's list is kept as is, and later merges insert into and remove from
                // it.
                suggestions = suggestedWords;
                refreshSuggestionViews();
            }
        } else {
            // Disallowing resets the list and the frequent-word flag, so the next allowed call
            // starts from empty state.
            setVisibility(GONE);
            showingFrequentWords = false;
            suggestions = null;

            for (TextView tv : tvSuggestions)
                tv.setVisibility(INVISIBLE);

            tvExtraIndicator.setVisibility(INVISIBLE);
            ivVoice.setVisibility(GONE);
        }
    }

    private void setDividersVisibility(int visibility) {
        for (View view : vDividers) {
            view.setVisibility(visibility);
        }
    }

    public void dismissSuggestionPicker(){
        suggestionPicker.hide();
    }

    @Subscribe
    public void onKeyboardPressed(KeyboardPressedEvent event) {
        if (suggestionsAllowed) {
            // Any key press moves the ad from full width into the list area and hides its CTA
            // button.
            showAdInList();
        }
    }

    @Subscribe
    public void onUpdateSuggestionsEvent(InputManager.UpdateSuggestionsEvent event) {
        if (suggestionsAllowed)
            updateSuggestions(event.typed);
    }

    /**
     * Null typed text switches the list to frequent words; non-null text merges dictionary matches
     * into the current list.
     */
    private void updateSuggestions(String typed) {
        if(typed != null) {
            showingFrequentWords = false;
            mergeSuggestions(typed);
        }else{
            showingFrequentWords = true;
            suggestions = LanguagesManager.getCurrentLanguage().getFrequentWords();
            // Frequent words keep their stored case unless shifted, in which case their first
            // letters are uppercased.
            if(shifted)
                applyShiftCase();
        }
        refreshSuggestionViews();
    }

    /**
     * Merge suggested words into the current suggestions (if suggestedWords.size < visibleSuggestionsNum)
     * But suggestedWords must have a priority
     */
    private void mergeSuggestions(String typed) {
        // Null when the language has no dictionary, which leaves the current list untouched.
        List<String> suggestedWords  = WordDictionary.lookupWords(typed);
        if(suggestedWords != null) {
            // Example: 3 visible slots, a current list of [the, to, and] and a lookup of [to].
            // 'to' is removed from the current list and the lookup is prepended, giving [to, the,
            // and].
            if (suggestedWords.size() < visibleSuggestionsNum) {
                // merge suggestedWords with current suggestions. Prior is suggestedWords
                for (int i = 0; i < suggestions.size(); i++)
                    if (suggestedWords.contains(suggestions.get(i))) {
                        suggestions.remove(i);
                        // Steps back so the element that shifted into the removed index is also
                        // checked.
                        i--;
                    }
                // Inserting at index 0 gives the lookup results the visible slots; older words
                // stay behind them.
                suggestions.addAll(0, suggestedWords);
            } else
                //otherwise just take the suggested words
                suggestions = suggestedWords;
        }
    }

    private void applyShiftCase(){
        for(int i=0,size=suggestions.size();i<size;i++) {
            String word = suggestions.get(i);
            String wordCased;
            // Shifted uppercases only the first character, so 'hello' becomes 'Hello'; unshifted
            // lowercases the whole word.
            if (shifted)
                wordCased = (char) LanguagesManager.toUpperCase(word.charAt(0)) + word.substring(1);
            else
                wordCased = LanguagesManager.toLowerCase(word);
            // Writes back in place, so the list must be modifiable.
            suggestions.set(i, wordCased);
        }
    }


    public void showSuggestionsOnly() {
        Logger.debug("###TopStripView.showSuggestionsOnly");
        visibleSuggestionsNum = 3;
        // INVISIBLE keeps the container's space, and any ad or promo view stays inside it.
        llContainer.setVisibility(INVISIBLE);
        refreshSuggestionViews();
    }

    private void refreshSuggestionViews() {
        for (int i = 0; i < tvSuggestions.length; i++) {
            // Example: 5 suggestions and 2 visible slots. Slots 0 and 1 show words, slot 2 is
            // blanked and made INVISIBLE, and hasExtraSuggestions becomes true because 5 > 2.
            if (suggestions != null && suggestions.size()>i && i< visibleSuggestionsNum) {
                tvSuggestions[i].setText(suggestions.get(i));
                tvSuggestions[i].setVisibility(VISIBLE);
            } else {
                tvSuggestions[i].setText(null);
                tvSuggestions[i].setVisibility(INVISIBLE);
            }
        }
        hasExtraSuggestions = suggestions != null && suggestions.size() > visibleSuggestionsNum;
        updateExtraIndicator();
    }

    private void updateExtraIndicator() {
        tvExtraIndicator.setVisibility(hasExtraSuggestions ? VISIBLE : GONE);
    }

    @OnClick(R.id.iv_voice)
    void onVoiceClick() {
        // Voice input is requested by posting an event on the bus; the strip itself does no
        // recognition.
        BusHelper.post(new SuggestionsPlaceholder());
    }

    @Subscribe
    public void onShowHideVoiceInputEvent(ShowHideVoiceInputEvent event) {
        // Hiding here uses INVISIBLE, so the icon keeps its space, while disallowing suggestions
        // uses GONE.
        ivVoice.setVisibility(event.show ? VISIBLE : INVISIBLE);
    }

    @Subscribe
    public void onDarkOverlayClickEvent(DarkOverlayClickEvent event) {
        suggestionPicker.hide();
    }

    void pickSuggestion(String text){
        // Slot taps and popup taps both end here: the word goes to InputManager, and the popup
        // closes.
        InputManager.sendPickedSuggestion(text);
        suggestionPicker.hide();
    }

    private OnClickListener suggestionClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            pickSuggestion(((TextView) v).getText().toString());
        }
    };

    private OnLongClickListener suggestionLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Passes the whole list and the visible count to the popup. Returning true consumes
            // the long press either way, so no click follows it.
            if (suggestionsAllowed && hasExtraSuggestions) {
                suggestionPicker.show(suggestions, visibleSuggestionsNum);
            }
            return true;
        }
    };

    private OnClickListener rateClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            SuggestionsController.rateApp(getContext(), true);
        }
    };

    public void setKeyboardService(Service keyboardService) {
        this.keyboardService = keyboardService;
        // Initializes the shared ad manager with the service as its context.
        MoPubManager.getInstance().initWithContext(keyboardService);
    }

    public boolean isSuggestionsAllowed(){
        return suggestionsAllowed;
    }

}

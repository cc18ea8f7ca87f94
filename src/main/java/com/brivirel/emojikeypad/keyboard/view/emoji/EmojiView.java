/*
 * Shows an emoji input panel: a ViewPager holding either palettes of one emoji set (recent plus
 * top, new, or one category) or the list of categories, with a tab strip, space, delete and
 * keyboard keys. Construction inflates the layout, injects views, starts native ad loading,
 * applies the theme, wires listeners, restores the saved tab and binds the page indicator. The
 * tab, the open state of the category list, the chosen category and the pager page are kept in the
 * "last_place" preferences. showTopCategory, showNewCategory and showCategory each set
 * selectedTab, build a new ad-aware adapter around the one ad placer and update visibility. Ad
 * load and removal callbacks refresh whichever palette adapter is current.
 */
package com.brivirel.emojikeypad.keyboard.view.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.InjectViews;
import butterknife.OnClick;

import com.brivirel.emojikeypad.App;
import com.brivirel.emojikeypad.R;
import com.brivirel.emojikeypad.SupportedApps;
import com.brivirel.emojikeypad.helpers.BusHelper;
import com.brivirel.emojikeypad.helpers.FlurryHelper;
import com.brivirel.emojikeypad.helpers.LanguagesManager;
import com.brivirel.emojikeypad.helpers.theming.CommonTheme;
import com.brivirel.emojikeypad.helpers.theming.ThemeManager;
import com.brivirel.emojikeypad.keyboard.InputManager;
import com.brivirel.emojikeypad.keyboard.KeyboardFeedback;
import com.brivirel.emojikeypad.keyboard.RecentEmojiStore;
import com.brivirel.emojikeypad.keyboard.model.emoji.EmojiCategories;
import com.brivirel.emojikeypad.keyboard.model.emoji.EmojiPalette;
import com.brivirel.emojikeypad.keyboard.model.emoji.EmojiRepository;
import com.brivirel.emojikeypad.keyboard.service_events.ShowRegularKeyboardEvent;
import com.brivirel.emojikeypad.keyboard.view.emoji.indicator.UnderlinePageIndicator;
import com.mopub.nativeads.MoPubNativeAdLoadedListener;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MoPubStreamAdPlacer;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.RequestParameters.NativeAdAsset;
import com.mopub.nativeads.ViewBinder;

import java.util.EnumSet;
import java.util.List;

/**
 * Emoji keyboard panel. Tabs are 1 (top), 2 (showNewCategory, loading category_new) and 3 (a
 * single category); these numbers are saved under "state".
 */
public class EmojiView extends LinearLayout implements MoPubNativeAdLoadedListener {
	@InjectView(R.id.tv_left) TextView tvLeft;
	@InjectView(R.id.tv_center) TextView tvCenter;
	@InjectView(R.id.tv_right) TextView tvRight;
	@InjectView(R.id.view_pager) ViewPager viewPager;
    @InjectView(R.id.progress) UnderlinePageIndicator progress;
	@InjectView(R.id.tv_space) TextView tvSpace;
	@InjectView(R.id.iv_delete) ImageView ivDelete;
	@InjectView(R.id.tv_keyboard) TextView tvKeyboard;
	@InjectView(R.id.tv_recent_placeholder) TextView tvRecentPlaceholder;
	@InjectViews({R.id.v_divider1, R.id.v_divider2, R.id.v_divider3, R.id.v_divider4}) List<View> dividersTop;
	@InjectViews({R.id.v_divider5, R.id.v_divider6, R.id.v_divider7}) List<View> dividersBottom;
    private MoPubStreamAdPlacer adPlacer;
    private EmojiAdPagerAdapter pagerAdapter;
    private RequestParameters adRequestParameters;

	private BackspaceRepeatHandler deleteTouchListener = new BackspaceRepeatHandler();

	/**
	 * MIN_VALUE matches no tab number. restoreState replaces it with 1, 2 or 3 when the saved
	 * state is -1 or one of those values.
	 */
	private int selectedTab = Integer.MIN_VALUE;

	private EmojiRepository emojiRepository = EmojiRepository.getInstance();

	/**
	 * 13 while the top tab is shown, 12 for the new tab,
	 * otherwise the index of the selected category.
	 */
	private static int currentCategoryIndex;
	/**
	 * True while the pager shows the category list; selectedTab still holds the tab to return to
	 * when the list closes.
	 */
	boolean categoriesOpened;

	/**
	 * Keys used in this file: "state", "categories_opened", "category" and "page".
	 */
	SharedPreferences prefs = App.getAppContext().getSharedPreferences("last_place", Context.MODE_PRIVATE);

	public EmojiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * The field is static, so this returns the value set by whichever EmojiView instance last
	 * showed a set.
	 */
	public static int getCurrentCategoryIndex() {
		return currentCategoryIndex;
	}

	/**
	 * The order matters: the injected fields exist only after inflate, and restoreState's show
	 * methods hand adPlacer to their adapters, so setupAds must run before it.
	 */
	private void initView() {
		setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		inflate(getContext(), R.layout.emoji_view, this);
		ButterKnife.inject(this);

        setupAds();

		applyTheme();
		setupListeners();
		restoreState();
        bindPageIndicator();
	}

    private void setupAds() {
        final EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(NativeAdAsset.TITLE,
                NativeAdAsset.TEXT, NativeAdAsset.ICON_IMAGE,
                NativeAdAsset.MAIN_IMAGE, NativeAdAsset.CALL_TO_ACTION_TEXT);

        // The placer is created before the key check, so adapters receive it even when ads are
        // never loaded.
        adPlacer = new MoPubStreamAdPlacer(getContext());

        adRequestParameters = new RequestParameters.Builder()
                .desiredAssets(desiredAssets)
                .build();

        final MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(
                new ViewBinder.Builder(R.layout.emoji_ad)
                        .titleId(R.id.tv_emoji_ad_title)
                        .mainImageId(R.id.iv_emoji_ad_main)
                        .iconImageId(R.id.iv_emoji_ad_icon)
                        .callToActionId(R.id.btn_emoji_ad_cta)
                        .build());

        String adKey = getContext().getString(R.string.mopub_big_key);
        // With an empty key, no renderer is registered and no ads are requested.
        if (adPlacer == null || TextUtils.isEmpty(adKey))
            return;

        adPlacer.registerAdRenderer(adRenderer);
        // Registering this view as listener routes onAdLoaded and onAdRemoved back to refresh the
        // pager.
        adPlacer.setAdLoadedListener(this);
        adPlacer.loadAds(adKey, adRequestParameters);
    }

    private void bindPageIndicator() {
        progress.setViewPager(viewPager);
    }

    private void applyTheme() {
		CommonTheme theme = ThemeManager.getCurrentTheme();

		int emojiCategoriesDividerColor =
				theme.emojiCategoriesDividerColor;
		// The top dividers use the category divider colour and the bottom dividers use the palette
		// divider colour.
		for (View v : dividersTop) {
			v.setBackgroundColor(emojiCategoriesDividerColor);
		}

		int emojiPaletteViewDividerColor =
				theme.emojiPaletteViewDividerColor;
		for (View v : dividersBottom) {
			v.setBackgroundColor(emojiPaletteViewDividerColor);
		}

		ivDelete.setImageResource(theme.backspaceIconOnEmoji);

		int emojiViewTextEditControlsTextColor =
				theme.emojiViewTextEditControlsTextColor;
		tvKeyboard.setTextColor(emojiViewTextEditControlsTextColor);
		tvSpace.setTextColor(emojiViewTextEditControlsTextColor);

		ThemeManager.getCurrentTheme().getEmojiViewNavigationControlsTextColorList();
		tvLeft.setTextColor(theme.emojiViewTopStripCategoriesTextColor);
		tvCenter.setTextColor(theme.emojiViewTopStripCategoriesTextColor);
		tvRight.setTextColor(theme.emojiViewTopStripCategoriesTextColor);
		tvRecentPlaceholder.setTextColor(theme.emojiTextColor);
		ThemeManager.getCurrentTheme().applyEmojiViewTopStripCategoryBackground(tvLeft);
		ThemeManager.getCurrentTheme().applyEmojiViewTopStripCategoryBackground(tvCenter);
		ThemeManager.getCurrentTheme().applyEmojiViewTopStripCategoryBackground(tvRight);

		ThemeManager.getCurrentTheme().applyEmojiViewCategoryBackground(tvKeyboard);
		ThemeManager.getCurrentTheme().applyEmojiViewCategoryBackground(tvSpace);
		ThemeManager.getCurrentTheme().applyEmojiViewCategoryBackground(ivDelete);
	}

	private void setupListeners() {
		tvKeyboard.setOnTouchListener(keyboardTouchListener);
		tvSpace.setOnTouchListener(keyboardTouchListener);
		// Long-pressing space opens the system input method picker; returning true consumes the
		// long press.
		tvSpace.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				InputMethodManager imeManager = (InputMethodManager) getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imeManager.showInputMethodPicker();
				return true;
			}
		});
		// The delete key has no click handler; only deleteTouchListener handles it, and
		// onDetachedFromWindow resets it.
		ivDelete.setOnTouchListener(deleteTouchListener);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
                // Written synchronously on every swipe of a tab's palettes; swipes through the
                // category list leave the tab's page as it was.
                if (!categoriesOpened)
                    prefs.edit().putInt("page", position).commit();

                // The flag is cleared after one log, so only the first swipe after it is set gets
                // reported.
                if (SupportedApps.swipeLogPending) {
                    FlurryHelper.logSwipeUsed();
                    SupportedApps.swipeLogPending = false;
                }
			}
		});
	}

	private void restoreState() {
		// -1 means no state has been saved yet, so the top tab is shown.
		int state = prefs.getInt("state", -1);
		if (state == -1)
			showTopCategory();
		else
			restoreTab(state);
		// The list is reopened over the restored tab. For example, with state 3, category 5 and
		// categories_opened true, category 5 is loaded first and then replaced by the list, so
		// closing the list returns to category 5.
		if (prefs.getBoolean("categories_opened", false)) {
			categoriesOpened = true;
			showCategoriesList();
		}
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Labels are set again each time the panel becomes visible, so a language change made
		// since the last showing appears.
		if (visibility == VISIBLE) {
			tvSpace.setText(LanguagesManager.getCurrentLanguage().getSpaceLabel());
			tvKeyboard.setText(LanguagesManager.getCurrentLanguage().firstLetters);
		}
	}

	/**
	 * Also used when the category list closes. For a tab other than 1, 2 or 3 the adapter is left
	 * as it is, but the saved page is still applied.
	 */
	private void restoreTab(int tab) {
		switch (tab) {
			case 1:
				showTopCategory();
				break;
			case 2:
				showNewCategory();
				break;
			case 3:
				showCategory(prefs.getInt("category", 0));
				break;
		}

		// Swipes inside the category list do not write "page". Closing the list after viewing page
		// 2 of a category therefore returns to page 2.
		int page = prefs.getInt("page", 0);
		viewPager.setCurrentItem(page, false);
	}

	@OnClick(R.id.tv_keyboard)
	void onKeyboardClick() {
		BusHelper.post(new ShowRegularKeyboardEvent());
	}

	@OnClick(R.id.tv_space)
	void onSpaceClick() {
		InputManager.sendCode(' ');
	}

	@OnClick(R.id.tv_left)
	void onLeftCellClick() {
		// Tapping the active top tab while the list is closed does nothing and keeps the current
		// page. Otherwise the saved page becomes 0 before the tab loads.
		if (selectedTab != 1 || categoriesOpened) {
			categoriesOpened = false;
			resetPage();
			showTopCategory();
		}
	}

	@OnClick(R.id.tv_center)
	void onCenterCellClick() {
		if (selectedTab != 2 || categoriesOpened) {
			categoriesOpened = false;
			resetPage();
			showNewCategory();
		}
	}

	@OnClick(R.id.tv_right)
	void onRightCellClick() {
		// Toggles the list. categoriesOpened is set before showCategoriesList so that
		// updateTabStyles and updateVisibility see the list as open.
		if (!categoriesOpened) {
			categoriesOpened = true;
			showCategoriesList();
		} else {
			categoriesOpened = false;
			restoreTab(selectedTab);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Tab and list state are saved only here, with a synchronous commit. "category" and "page"
		// are saved as they change.
		deleteTouchListener.reset();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("state", selectedTab);
		editor.putBoolean("categories_opened", categoriesOpened);
		editor.commit();
		super.onDetachedFromWindow();
	}

	/**
	 * Returns false so the touch still goes on to click handling; the listener only adds a
	 * vibration on press.
	 */
	private OnTouchListener keyboardTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				KeyboardFeedback.vibrate();
			}
			return false;
		}
	};

	private void showTopCategory() {
		setSelectedTab(1);

		// Recent emojis are placed before the top set, so they fill the first palettes.
		List<String> emojiList = EmojiCategories.loadEmojis(R.raw.category_top);
        List<String> recentEmojis = RecentEmojiStore.getRecentEmojis();
        recentEmojis.addAll(emojiList);
		List<EmojiPalette> emojiPalettes = emojiRepository.createPalettes(recentEmojis);
		pagerAdapter = new EmojiAdPagerAdapter(getContext(), emojiPalettes, adPlacer);

		viewPager.setAdapter(pagerAdapter);
		updateVisibility();
		// 13 marks the top tab, as described on the field.
		currentCategoryIndex = 13;
	}

	private void showNewCategory() {
		setSelectedTab(2);

		List<String> emojiList = EmojiCategories.loadEmojis(R.raw.category_new);
		List<EmojiPalette> newEmojiPalettes = emojiRepository.createPalettes(emojiList);
		pagerAdapter = new EmojiAdPagerAdapter(getContext(), newEmojiPalettes, adPlacer);

		viewPager.setAdapter(pagerAdapter);
		updateVisibility();
		currentCategoryIndex = 12;
	}

	private void showCategoriesList() {
		updateTabStyles();
		// selectedTab is not changed here, so the tab strip and a later restoreTab still refer to
		// the tab that was open before the list.
		viewPager.setAdapter(new EmojiPagerAdapter(
				getContext(), EmojiCategory.CATEGORIES, categorySelectListener));
		updateVisibility();
	}

	/**
	 * categoryIndex indexes EmojiCategory.CATEGORIES, and an index outside it throws. The category
	 * is saved with apply, which is asynchronous, unlike the page writes.
	 */
	final void showCategory(int categoryIndex) {
		setSelectedTab(3);
		prefs.edit().putInt("category", categoryIndex).apply();

		List<String> emojiList = EmojiCategories.loadEmojis(
				EmojiCategory.CATEGORIES[categoryIndex].rawResId);
		List<EmojiPalette> categoryEmojiPalette = emojiRepository.createPalettes(emojiList);

        pagerAdapter = new EmojiAdPagerAdapter(getContext(), categoryEmojiPalette, adPlacer);

		viewPager.setAdapter(pagerAdapter);
		updateVisibility();
		currentCategoryIndex = categoryIndex;
	}

	private OnCategoryClickListener categorySelectListener = new OnCategoryClickListener() {
		@Override
		public void onCategoryClick(int newSelectedCategoryIndex) {
			// Choosing a category closes the list and starts that category at page 0.
			categoriesOpened = false;
			resetPage();
			showCategory(newSelectedCategoryIndex);
		}
	};

	private void setSelectedTab(int tabIndex) {
		this.selectedTab = tabIndex;
		updateTabStyles();
	}

	private void updateVisibility() {
		// The placeholder appears only on tab 2, and only when the adapter reports no pages.
		if (selectedTab == 2 && viewPager.getAdapter().getCount() == 0) {
			tvRecentPlaceholder.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.GONE);
		} else {
			tvRecentPlaceholder.setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
		}

		// The indicator is hidden only when the list is open over tab 3; a list open over tab 1 or
		// 2 keeps it visible.
		if (selectedTab == 3 && categoriesOpened)
			progress.setVisibility(View.GONE);
		else
			progress.setVisibility(View.VISIBLE);
	}

	final void resetPage() {
		// The commit is synchronous, so page 0 is stored before the following show call returns.
		prefs.edit().putInt("page", 0).commit();
	}

	private void updateTabStyles() {
		// All three tabs are cleared first, so no more than one ends up styled.
		tvRight.setSelected(false);
		tvRight.setTypeface(null, Typeface.NORMAL);

		tvCenter.setSelected(false);
		tvCenter.setTypeface(null, Typeface.NORMAL);

		tvLeft.setSelected(false);
		tvLeft.setTypeface(null, Typeface.NORMAL);

		if (categoriesOpened) {
			// With the list open, the right tab is bold but not selected.
			tvRight.setTypeface(null, Typeface.BOLD);
		} else {
			switch (selectedTab) {
				case 1:
					tvLeft.setSelected(true);
					tvLeft.setTypeface(null, Typeface.BOLD);
					break;
				case 2:
					tvCenter.setSelected(true);
					tvCenter.setTypeface(null, Typeface.BOLD);
					break;
				case 3:
					tvRight.setSelected(true);
					tvRight.setTypeface(null, Typeface.BOLD);
					break;
			}
		}
	}

    /**
     * The placer inserts or removes ad pages, so the current adapter is told to recount and
     * redraw.
     */
    @Override public void onAdLoaded(int position) {
        viewPager.invalidate();
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAdRemoved(int position) {
        viewPager.invalidate();
        pagerAdapter.notifyDataSetChanged();
    }
}

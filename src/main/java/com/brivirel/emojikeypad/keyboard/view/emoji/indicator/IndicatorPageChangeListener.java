/*
 * Page-change callback type that page indicators register with a pager.
 */
package com.brivirel.emojikeypad.keyboard.view.emoji.indicator;

import android.support.v4.view.ViewPager;

public interface IndicatorPageChangeListener extends ViewPager.OnPageChangeListener {
}

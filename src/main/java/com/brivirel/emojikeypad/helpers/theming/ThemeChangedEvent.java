/*
 * Carries no data; ThemeManager.selectTheme posts it when switching themes.
 */
package com.brivirel.emojikeypad.helpers.theming;

public class ThemeChangedEvent {

}

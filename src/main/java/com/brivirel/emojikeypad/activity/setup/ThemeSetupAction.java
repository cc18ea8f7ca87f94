/*
 * Empty marker event that SetupFragment posts when the button on the done screen is pressed.
 */
package com.brivirel.emojikeypad.activity.setup;

public class ThemeSetupAction {
}

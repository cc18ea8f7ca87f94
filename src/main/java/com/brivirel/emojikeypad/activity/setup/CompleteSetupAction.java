/*
 * Empty marker event that SetupFragment posts when the done screen's instruction text is clicked.
 */
package com.brivirel.emojikeypad.activity.setup;

public class CompleteSetupAction {
}

/*
 * Declares an empty class; it has no fields or methods of its own.
 */
package com.brivirel.emojikeypad.keyboard.view.suggestions;

public class SuggestionsPlaceholder {
}

/*
 * Declares an empty final class with no fields or methods.
 */
package com.brivirel.emojikeypad;

public final class EmojiConstants {
}

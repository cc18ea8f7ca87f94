/*
 * A fixed set of four-char entries, filled once at class load, that setCellSpan keeps in a single
 * cell even though they are longer than three chars.
 */
package com.brivirel.emojikeypad.keyboard.model.emoji;

import java.util.HashSet;

public class FlagEmojis {

    /**
     * Public and mutable, so entries added from elsewhere also change how setCellSpan sizes keys.
     */
    public static HashSet<String> flags = new HashSet<>();

    static {
        flags.add("\uD83C\uDDFA\uD83C\uDDF8");
        flags.add("\uD83D\uDE4B\uD83C\uDFFF");
        flags.add("\uD83C\uDDEB\uD83C\uDDF7");
        flags.add("\uD83C\uDDEE\uD83C\uDDF9");
        flags.add("\uD83C\uDDEC\uD83C\uDDE7");
        flags.add("\uD83C\uDDE9\uD83C\uDDEA");
        flags.add("\uD83C\uDDEA\uD83C\uDDF8");
        flags.add("\uD83C\uDDEF\uD83C\uDDF5");
        flags.add("\uD83C\uDDF7\uD83C\uDDFA");
        flags.add("\uD83C\uDDF0\uD83C\uDDF7");
        flags.add("\uD83C\uDDE8\uD83C\uDDF3");

    }

}

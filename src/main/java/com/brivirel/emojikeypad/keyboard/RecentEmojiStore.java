/*
 * Keeps a most-recent-first list of emoji ids, capped at 42 entries, in a single static instance.
 * loadRecentEmojis must run before the other calls, since the list is assigned only when it is
 * read from shared preferences. Each addRecentEmoji then moves or inserts an id at the head and
 * writes the whole list back as JSON.
 */
package com.brivirel.emojikeypad.keyboard;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivirel.emojikeypad.App;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RecentEmojiStore {

    private static RecentEmojiStore instance;

    private Gson gson;

    private LinkedList<String> recentEmojis;

    static {
        instance = new RecentEmojiStore();
    }

    private RecentEmojiStore() {
        gson = new Gson();
    }

    public static void addRecentEmoji(String emojiId) {
        instance.pushRecentEmoji(emojiId);
    }

    public static List<String> getRecentEmojis() {
        // Returns a copy, so callers cannot change the stored order.
        return new ArrayList<String>(instance.recentEmojis);
    }

    public static void loadRecentEmojis() {
        instance.readRecentEmojis();
    }

    /**
     * Example: pushing b onto [a, b, c] gives [b, a, c], and a 43rd distinct id drops the oldest
     * entry from the tail.
     */
    private void pushRecentEmoji(String emojiIdStr) {
        // remove same emoji from head
        if (recentEmojis.contains(emojiIdStr)) {
            recentEmojis.remove(emojiIdStr);
        }
        // put new emoji
        recentEmojis.push(emojiIdStr);

        // remove last element
        if (recentEmojis.size() > 42) {
            recentEmojis.pollLast();
        }
        instance.saveRecentEmojis();
    }

    private void saveRecentEmojis() {
        String json = gson.toJson(recentEmojis);
        // apply writes asynchronously, so the whole list is stored under the key list without
        // blocking the caller.
        App.getAppContext().getSharedPreferences("recent_emoji_prefs", Context.MODE_PRIVATE).edit().putString("list", json).apply();
    }

    private void readRecentEmojis() {
        SharedPreferences prefs = App.getAppContext().getSharedPreferences("recent_emoji_prefs", Context.MODE_PRIVATE);
        String json = prefs.getString("list", null);
        if (json != null) {
            // The TypeToken keeps the generic type so that Gson rebuilds a LinkedList of strings;
            // when nothing is saved, an empty list is used instead.
            Type type = new TypeToken<LinkedList<String>>() {
            }.getType();
            recentEmojis = gson.fromJson(json, type);
        } else {
            recentEmojis = new LinkedList<String>();
        }
    }
}

/*
 * Realm-stored dictionary row pairing a word with an integer rank; WordDictionary finds rows by
 * word prefix and sorts them by rank, highest first.
 */
package com.brivirel.emojikeypad.keyboard.view.suggestions;

import io.realm.RealmObject;
import io.realm.annotations.Index;

public class DictEntry extends RealmObject{
    /**
     * Query keys for Realm lookups; they must equal the field names declared below.
     */
    public static final String FIELD_WORD = "word";
    public static final String FIELD_RANK = "rank";

    @Index private String word;
    private int rank;

    public String getWord() {
        return word;
    }

    public int getRank() {
        return rank;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}

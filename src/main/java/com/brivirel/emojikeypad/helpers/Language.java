package com.brivirel.emojikeypad.helpers;

import android.content.res.Resources;

import com.brivirel.emojikeypad.App;
import com.brivirel.emojikeypad.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the supported keyboard languages, each bound to a display name, a first-letters label, a
 * keyboard layout, a dictionary and two string arrays. Each constant's constructor reads its name
 * and arrays from App's resources, so the enum must not be touched before App's context is
 * available. The label getters read the key-label array at fixed positions.
 */
public enum Language {
    /**
     * Constant names such as en and ru are what toString returns. LanguagesManager matches them
     * against the start of the default locale.
     */
    en(R.string.english, "ABC", R.xml.en_main, R.raw.dict_en, R.array.key_labels_en, R.array.first_words_en),
    fr(R.string.french, "ABC", R.xml.fr_main, R.raw.dict_fr, R.array.key_labels_fr, R.array.first_words_fr),
    it(R.string.italian, "ABC", R.xml.it_main, R.raw.dict_it, R.array.key_labels_it, R.array.first_words_it),
    de(R.string.german, "ABC", R.xml.de_main, R.raw.dict_de, R.array.key_labels_de, R.array.first_words_de),
    es(R.string.spanish, "ABC", R.xml.es_main, R.raw.dict_es, R.array.key_labels_es, R.array.first_words_es),
    pt(R.string.portuguese, "ABC", R.xml.pt_main, R.raw.dict_pt, R.array.key_labels_pt, R.array.first_words_pt),
    ru(R.string.russian, "\u0410\u0411\u0412", R.xml.ru_main, R.raw.dict_ru, R.array.key_labels_ru, R.array.first_words_ru),
    tr(R.string.turkish, "ABC", R.xml.tr_main, R.raw.dict_tr, R.array.key_labels_tr, R.array.first_words_tr),
    pl(R.string.polish, "ABC", R.xml.pl_main, R.raw.dict_pl, R.array.key_labels_pl, R.array.first_words_pl),
    gr(R.string.greek, "AB\u0413", R.xml.gr_main, R.raw.dict_gr, R.array.key_labels_gr, R.array.first_words_gr);

    /**
     * Positions in each key-labels array. Every array must hold at least eight entries in this
     * order, or the getters throw ArrayIndexOutOfBoundsException.
     */
    private static final int INDEX_NEXT = 0;
    private static final int INDEX_PREV = 1;
    private static final int INDEX_SEARCH = 2;
    private static final int INDEX_GO = 3;
    private static final int INDEX_SEND = 4;
    private static final int INDEX_DONE = 5;
    private static final int INDEX_ENTER = 6;
    private static final int INDEX_SPACE = 7;

    /**
     * Resolved to text once when the enum loads, so a later locale change does not update it.
     */
    public final String name;
    public final String firstLetters;
    public final int mainKeyboardXml;
    public final int dictionaryRaw;
    private final String[] keyLabels;
    private final List<String> frequentWords;

    private Language(int nameRes, String firstLetters, int xmlId, int dictionaryRes, int keyLabelsId, int firstWordsId) {
        this.name = App.getStringRes(nameRes);
        this.firstLetters = firstLetters;
        this.mainKeyboardXml = xmlId;
        this.dictionaryRaw = dictionaryRes;
        Resources resources = App.getAppContext().getResources();
        this.keyLabels = resources.getStringArray(keyLabelsId);
        // Arrays.asList gives a fixed-size list backed by the array. It stays private, and only
        // copies of it leave the enum.
        this.frequentWords = Arrays.asList(resources.getStringArray(firstWordsId));
    }

    public ArrayList<String> getFrequentWords() {
        // Returns a fresh copy on each call, so callers may add or remove words without changing
        // the stored list.
        return new ArrayList<>(frequentWords);
    }

    public String getNextLabel() {
        return keyLabels[INDEX_NEXT];
    }

    public String getPrevLabel() {
        return keyLabels[INDEX_PREV];
    }

    public String getSearchLabel() {
        return keyLabels[INDEX_SEARCH];
    }

    public String getGoLabel() {
        return keyLabels[INDEX_GO];
    }

    public String getSendLabel() {
        return keyLabels[INDEX_SEND];
    }

    public String getDoneLabel() {
        return keyLabels[INDEX_DONE];
    }

    public String getEnterLabel() {
        return keyLabels[INDEX_ENTER];
    }

    public String getSpaceLabel() {
        return keyLabels[INDEX_SPACE];
    }
}

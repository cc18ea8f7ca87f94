/*
 * Per-language word dictionary stored as a Realm file in a dicts folder under the app's files
 * directory, seeded from a raw resource the first time it is opened. A single static instance
 * holds the open Realm and the language it belongs to. Each lookup or add first checks whether the
 * current language has changed and reopens the Realm if it has, while release closes it. A
 * language whose dictionaryRaw is -1 has no dictionary: lookups return null and adds do nothing.
 */
package com.brivirel.emojikeypad.keyboard.view.suggestions;

import com.brivirel.emojikeypad.App;
import com.brivirel.emojikeypad.helpers.Language;
import com.brivirel.emojikeypad.helpers.LanguagesManager;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class WordDictionary {

    private static WordDictionary instance = new WordDictionary();
    /**
     * Evaluated at class load, so App's context must already be available when this class is first
     * used.
     */
    private static final File dictDir = new File(App.getAppContext().getFilesDir(), "dicts");

    private Realm realm;
    private Language currentLanguage;

    public static List<String> lookupWords(String word) {
        List<String> result = null;

        // Must run before the dictionaryRaw check, because it sets currentLanguage, which is null
        // before the first call.
        boolean languageChanged = instance.languageChanged();

        if (instance.currentLanguage.dictionaryRaw != -1) { // if rawId is invalid, then dict is invalid too

            // realm is null on first use and after release, so the file is opened lazily here.
            if (languageChanged || instance.realm == null) {
                instance.openRealm();
            }

            // The word must be non-empty, or charAt(0) throws. Case is taken from the first
            // character only, while the query uses the lowercased word.
            boolean capitalized = Character.isUpperCase(word.charAt(0));
            String lowerCaseWord = LanguagesManager.toLowerCase(word);

            // Prefix match without case sensitivity (the false flag), sorted by rank in descending
            // order.
            RealmResults<DictEntry> matches = instance.realm.where(DictEntry.class).beginsWith(DictEntry.FIELD_WORD, lowerCaseWord, false).findAllSorted(DictEntry.FIELD_RANK, false);
            // At most 12 matches are returned, highest rank first; typing 'Th' returns up to 12
            // words starting with 'th', each with its first letter uppercased.
            int max = 12;
            result = new ArrayList<>();
            for (int i = 0; i < matches.size() && i < max; i++) {
                String match = matches.get(i).getWord();
                if (capitalized)
                    match = (char) LanguagesManager.toUpperCase(match.charAt(0)) + match.substring(1);
                result.add(match);
            }
        }
        return result;
    }

    public static void addWord(String word) {
        boolean languageChanged = instance.languageChanged();
        if (instance.currentLanguage.dictionaryRaw != -1) {
            if (languageChanged || instance.realm == null) {
                instance.openRealm();
            }

            //to lower
            String lowerCaseWord = LanguagesManager.toLowerCase(word);
            // Words already stored are skipped, so each word has one entry; new words get rank 0.
            if (!instance.containsWord(lowerCaseWord)) {
                instance.insertWord(lowerCaseWord);
            }
        }
    }

    public static void release() {
        instance.closeRealm();
    }

    private boolean containsWord(String word) {
        return realm.where(DictEntry.class).equalTo(DictEntry.FIELD_WORD, word).findFirst() != null;
    }

    private void insertWord(String word) {
        realm.beginTransaction();
        DictEntry dictEntry = instance.realm.createObject(DictEntry.class);
        dictEntry.setWord(word);
        dictEntry.setRank(0);
        realm.commitTransaction();
    }

    /**
     * @return if language changed since the last call, update current
     */
    private boolean languageChanged() {
        Language newLang = LanguagesManager.getCurrentLanguage();
        // Compares by reference, so a different Language object counts as a change.
        if (newLang != currentLanguage) {
            currentLanguage = newLang;
            return true;
        } else
            return false;
    }

    /**
     * Copies the dict file to the dicts directory if missing and then opens it.
     */
    private void openRealm() {
        // Closes the previous language's Realm before opening another.
        if (realm != null)
            realm.close();

        // The dictionary file is named after the raw resource's entry name.
        String dictName = App.getAppContext().getResources().getResourceEntryName(currentLanguage.dictionaryRaw);
        File dictFile = new File(dictDir, dictName);
        // The raw dictionary is copied only once; an existing file is reused, so words added later
        // survive reopening. A failed copy is printed and its partial file deleted, so the next
        // open copies again, and the Realm is opened anyway.
        if (!dictFile.exists()) {
            dictDir.mkdirs();
            try {
                copyRawResource(currentLanguage.dictionaryRaw, dictFile);
            } catch (IOException e) {
                e.printStackTrace();
                dictFile.delete();
            }
        }

        realm = Realm.getInstance(dictDir, dictName);
    }

    private void copyRawResource(int resId, File outputFile) throws IOException{
        InputStream inputStream = App.getAppContext().getResources().openRawResource(resId);
        FileOutputStream outputStream = null;
        byte[] buffer = new byte[1024];
        int length;
        try {
            outputStream = new FileOutputStream(outputFile);
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            while ((length = inputStream.read(buffer)) > 0)
                outputStream.write(buffer, 0, length);
        }finally {
            inputStream.close();
            if (outputStream != null)
                outputStream.close();
        }
    }

    private void closeRealm() {
        if (realm != null) {
            realm.close();
            // Nulling the field makes the next lookup or add reopen the file.
            realm = null;
        }
    }
}

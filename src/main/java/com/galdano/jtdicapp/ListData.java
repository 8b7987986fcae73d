package com.galdano.jtdicapp;

import java.io.Serializable;

/**
 * One dictionary word as read from the kotoba table with its note; passed to DetailActivity as an
 * Intent extra.
 */
public class ListData implements Serializable {
    /**
     * Note rows refer to this as kotoba_id.
     */
    public int japanese_id;
    public String kanji;
    public String yomikata;
    public String thai;
    public String english;
    public String word_type;
    public String romanji;
    /**
     * Null when the word has no note.
     */
    public String note;
}

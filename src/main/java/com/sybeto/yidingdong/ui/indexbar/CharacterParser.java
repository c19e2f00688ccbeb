/*
 * Turns Chinese characters into lower-case, toneless pinyin with pinyin4j, through one lazily
 * created instance. The output format is fixed once in the constructor.
 */
package com.sybeto.yidingdong.ui.indexbar;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Locale;

/**
 * Spells Chinese text in pinyin, for searching and sorting names.
 */
public class CharacterParser {
    /**
     * Created on the first getInstance call; the synchronized accessor stops two threads from each
     * creating one.
     */
    private static CharacterParser characterParser;
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // ü is written as the letter v.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static synchronized CharacterParser getInstance() {
        if (characterParser == null) {
            characterParser = new CharacterParser();
        }
        return characterParser;
    }

    /**
     * Each Chinese character becomes its (first) pinyin without tone, other characters stay; all in
     * lower case. For example "张san" gives "zhangsan".
     */
    public String getSelling(String chs) {
        StringBuilder buffer = new StringBuilder();
        for (char c : chs.toCharArray()) {
            String[] pinyins = null;
            try {
                // Returns null for a character with no reading, such as a Latin letter or a digit.
                // For a character with several readings it returns all of them, and only the first
                // is kept.
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // On a format error, pinyins stays null and the character is kept as it is.
                e.printStackTrace();
            }
            // Characters without pinyin pass through unchanged, and the whole result is then
            // lower-cased, so "AB张" gives "abzhang".
            buffer.append(pinyins == null || pinyins.length == 0 ? String.valueOf(c) : pinyins[0]);
        }
        return buffer.toString().toLowerCase(Locale.ROOT);
    }
}

/*
 * Turns a label into a sort key by replacing each Chinese character with its first pinyin reading,
 * using one pinyin4j output format set up in the constructor.
 */
package com.example.xf.negativeonescreen.pro.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * Sort key for labels: each Chinese character becomes its first pinyin reading in lower case
 * without tones ("微信" gives "weixin"), any other character stays as it is. Callers take the
 * first character, so an empty or null label gives "#".
 */
public class PinyinSorter {
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public PinyinSorter() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // ü is written as v, so a reading such as lü comes out as lv.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public String toPinyin(String text) {
        if (text == null || text.isEmpty()) return "#";
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] readings = null;
            try {
                // An exception from pinyin4j counts as no reading, so the character is kept as it
                // is.
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception ignore) {
            }
            // null or empty for characters that are not Chinese
            if (readings != null && readings.length > 0) {
                // Characters with several readings use the first one. Example: "A微" gives "A" then
                // "wei", so the key is "Awei".
                builder.append(readings[0]);
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}

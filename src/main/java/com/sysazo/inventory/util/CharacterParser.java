package com.sysazo.inventory.util;

/**
 * 汉字转拼音，用于排序字母
 */
public class CharacterParser {

    private static CharacterParser characterParser = new CharacterParser();

    public static CharacterParser getInstance() {
        return characterParser;
    }

    /**
     * 全拼（小写），非汉字原样保留
     */
    public String getSelling(String chs) {
        return Util.getFullPinYin(chs);
    }
}

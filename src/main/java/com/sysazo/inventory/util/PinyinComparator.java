package com.sysazo.inventory.util;

import com.sysazo.inventory.sqlite.TableClient;

import java.util.Comparator;

/**
 * 客户按排序字母排列：a-z 在前，"#" 等其他字符其次，"*"（未知用户）最后
 */
public class PinyinComparator implements Comparator<TableClient> {

    @Override
    public int compare(TableClient o1, TableClient o2) {
        return compareLetters(o1.getSortLetters(), o2.getSortLetters());
    }

    static int compareLetters(String l1, String l2) {
        l1 = l1 == null ? "" : l1.toLowerCase();
        l2 = l2 == null ? "" : l2.toLowerCase();
        int r1 = rank(l1), r2 = rank(l2);
        return r1 != r2 ? r1 - r2 : l1.compareTo(l2);
    }

    private static int rank(String letter) {
        if (Util.isAToZ(letter)) {
            return 0;
        }
        return "*".equals(letter) ? 2 : 1;
    }
}

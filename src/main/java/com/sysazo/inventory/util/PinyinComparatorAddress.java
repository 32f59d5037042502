package com.sysazo.inventory.util;

import com.sysazo.inventory.sqlite.TableAddress;

import java.util.Comparator;

/**
 * 收货地址按排序字母排列，规则同 PinyinComparator
 */
public class PinyinComparatorAddress implements Comparator<TableAddress> {

    @Override
    public int compare(TableAddress o1, TableAddress o2) {
        return PinyinComparator.compareLetters(o1.getSortLetters(), o2.getSortLetters());
    }
}

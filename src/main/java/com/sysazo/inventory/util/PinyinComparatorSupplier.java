package com.sysazo.inventory.util;

import com.sysazo.inventory.sqlite.TableSupplier;

import java.util.Comparator;

/**
 * 供应商按排序字母排列，规则同 PinyinComparator
 */
public class PinyinComparatorSupplier implements Comparator<TableSupplier> {

    @Override
    public int compare(TableSupplier o1, TableSupplier o2) {
        return PinyinComparator.compareLetters(o1.getSortLetters(), o2.getSortLetters());
    }
}

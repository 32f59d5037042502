/*
 * Checks of shared helpers: SPUtils values round-tripped through preferences, the day, month and
 * year bounds DateUtil builds for the report screens, and the ordering of the two pinyin
 * comparators.
 */
package com.sysazo.inventory.util;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.sysazo.inventory.sqlite.TableClient;
import com.sysazo.inventory.sqlite.TableSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void spUtilsGivesBackEachTypeItWasGivenAndTheDefaultForAnyOther() {
        Context app = RuntimeEnvironment.getApplication();
        // One value of each supported type, plus a CharSequence that is not a String.
        SPUtils.put(app, "是否是贵宾", 1);
        SPUtils.put(app, "是否登录", true);
        SPUtils.put(app, "backupTime", 1500000000000L);
        SPUtils.put(app, "ratio", 2.5f);
        SPUtils.put(app, "shopName", new SpannableStringBuilder("小店"));

        assertEquals(1, (int) SPUtils.get(app, "是否是贵宾", 0));
        assertEquals(true, (boolean) SPUtils.get(app, "是否登录", false));
        assertEquals(1500000000000L, (long) SPUtils.get(app, "backupTime", 0L));
        assertEquals(2.5f, (float) SPUtils.get(app, "ratio", 0f), 0f);
        // The SpannableStringBuilder comes back as the plain String 小店.
        assertEquals("小店", SPUtils.get(app, "shopName", ""));
        // A key that was never stored gives back the default.
        assertEquals(1, (int) SPUtils.get(app, "isFirstBackup", 1));
        // Asking with a String default for a key stored as an int gives the default, not the
        // stored 1.
        assertEquals("100", SPUtils.get(app, "是否是贵宾", "100"));
    }

    /** The bounds the main, order list, invoicing and expense screens query, as they build them. */
    private static List<String> bounds(int type, int number) throws Exception {
        // getDate stores the period chosen by type (0 day, 1 month, 2 year) and the offset number,
        // which getYear, getMonth and getDay then read, so it must be called first.
        DateUtil.getDate(type, number);
        String y = DateUtil.getYear(), m = DateUtil.getMonth(), d = DateUtil.getDay();
        if (type == 0) {
            return Arrays.asList(y + "-" + m + "-" + d + " 00:00:00", y + "-" + m + "-" + d + " 23:59:59");
        }
        if (type == 1) {
            SimpleDateFormat month = new SimpleDateFormat("yyyy-MM");
            // The month is parsed back to a Date so getFirstDay and getLastDay can give its
            // 00:00:00 and 23:59:59 bounds.
            return Arrays.asList(DateUtil.getFirstDay(month.parse(y + "-" + m)), DateUtil.getLastDay(month.parse(y + "-" + m)));
        }
        return Arrays.asList(y + "-01-01 00:00:00", y + "-12-31 23:59:59");
    }

    private static List<String> expected(LocalDate first, LocalDate last) {
        // LocalDate prints as yyyy-MM-dd, the same shape as the strings DateUtil writes.
        return Arrays.asList(first + " 00:00:00", last + " 23:59:59");
    }

    @Test
    public void dateUtilStepsDaysMonthsAndYearsFromTodayAndBack() throws Exception {
        LocalDate today = LocalDate.now();
        assertEquals(expected(today, today), bounds(0, 0));
        assertEquals(expected(today.minusDays(1), today.minusDays(1)), bounds(0, -1));
        // Thirteen months back always crosses into an earlier year; from March 2025 it lands on
        // February 2024.
        YearMonth month = YearMonth.from(today).minusMonths(13);
        assertEquals(expected(month.atDay(1), month.atEndOfMonth()), bounds(1, -13));
        assertEquals(expected(LocalDate.of(today.getYear() - 2, 1, 1), LocalDate.of(today.getYear() - 2, 12, 31)), bounds(2, -2));
        // each step is counted from today, not from the period shown before
        assertEquals(expected(today, today), bounds(0, 0));

        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // February's last day in a leap year and a common year; getFirstDay of December 31 is
        // December 1.
        assertEquals("2024-02-29 23:59:59", DateUtil.getLastDay(day.parse("2024-02-10")));
        assertEquals("2023-02-28 23:59:59", DateUtil.getLastDay(day.parse("2023-02-10")));
        assertEquals("2023-12-01 00:00:00", DateUtil.getFirstDay(day.parse("2023-12-31")));
    }

    @Test
    public void pinyinSortPutsLettersFirstThenTheHashGroupThenThePlaceholders() {
        List<TableClient> clients = new ArrayList<>();
        // Letters come first in alphabetical order, then every "#", then "*", which gives
        // aablz##*.
        for (String letters : new String[]{"*", "z", "#", "a", "l", "#", "b", "a"}) {
            TableClient client = new TableClient();
            client.setSortLetters(letters);
            clients.add(client);
        }
        Collections.sort(clients, new PinyinComparator());
        StringBuilder order = new StringBuilder();
        for (TableClient client : clients) {
            order.append(client.getSortLetters());
        }
        assertEquals("aablz##*", order.toString());

        // suppliers: an unnamed one has no letters, and the order must hold whichever pair is compared
        String[] letters = {null, "", "#", "*", "1", "A", "a", "z"};
        // The supplier letters include null, an empty string, a digit, and both an upper and a
        // lower case letter.
        PinyinComparatorSupplier comparator = new PinyinComparatorSupplier();
        TableSupplier[] suppliers = new TableSupplier[letters.length];
        for (int i = 0; i < letters.length; i++) {
            suppliers[i] = new TableSupplier();
            suppliers[i].setSortLetters(letters[i]);
        }
        for (TableSupplier a : suppliers) {
            for (TableSupplier b : suppliers) {
                // Antisymmetry is checked for every pair and transitivity for every triple, 8 × 8
                // × 8 = 512 triples; Collections.sort can throw IllegalArgumentException on a
                // comparator that breaks these rules.
                assertEquals(Integer.signum(comparator.compare(a, b)), -Integer.signum(comparator.compare(b, a)));
                for (TableSupplier c : suppliers) {
                    if (comparator.compare(a, b) <= 0 && comparator.compare(b, c) <= 0) {
                        assertEquals(true, comparator.compare(a, c) <= 0);
                    }
                }
            }
        }
        List<TableSupplier> sorted = new ArrayList<>(Arrays.asList(suppliers));
        // Reversing first keeps the result from simply reflecting the input order.
        Collections.reverse(sorted);
        Collections.sort(sorted, comparator);
        // "*" sorts last, and the first entry is a letter, so its letters are not null when
        // toLowerCase is called.
        assertEquals("*", sorted.get(sorted.size() - 1).getSortLetters());
        assertEquals(true, Util.isAToZ(sorted.get(0).getSortLetters().toLowerCase()));
    }
}

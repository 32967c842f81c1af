/*
 * Checks Helper.BirthDateToAge around a birthday, using dates built relative to today, and checks
 * an input that cannot be parsed.
 */
package com.obvevo.cougardatingsite;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

public class HelperTest {

    /**
     * Takes today minus the given years, then shifts it by the given days. For example,
     * yearsAgo(50, 1) is tomorrow's date 50 years back, a birthday not yet reached, so the age is
     * 49.
     */
    private static String yearsAgo(int years, int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -years);
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    @Test
    public void birthDateToAgeCountsOnlyBirthdaysReached() {
        assertEquals("50", Helper.BirthDateToAge(yearsAgo(50, 0)));
        assertEquals("50", Helper.BirthDateToAge(yearsAgo(50, -1)));
        assertEquals("49", Helper.BirthDateToAge(yearsAgo(50, 1)));
        assertEquals("", Helper.BirthDateToAge("not a date"));
    }
}

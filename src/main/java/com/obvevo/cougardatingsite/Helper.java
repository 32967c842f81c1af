/*
 * Turns a yyyy-MM-dd birth date into an age in whole years, returned as a string.
 */
package com.obvevo.cougardatingsite;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Helper {

    // birth_date comes from the servers as yyyy-MM-dd
    public static String BirthDateToAge(String birth_date) {
        Calendar birth = Calendar.getInstance();
        try {
            birth.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(birth_date));
        } catch (ParseException e) {
            return "";
        }

        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Month times 100 plus day orders two dates within a year. For example, today 5 March
        // gives 2*100+5=205 and a 6 March birthday gives 206, so the birthday is still ahead and
        // one year comes off.
        if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.MONTH) * 100 + birth.get(Calendar.DAY_OF_MONTH))
            age--;

        return String.valueOf(age);
    }
}

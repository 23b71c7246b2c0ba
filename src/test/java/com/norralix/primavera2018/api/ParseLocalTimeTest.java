/*
 * Checks that ParseLocalTime's day titles follow the JVM default locale, which is switched between
 * assertions, and that input it cannot parse gives null. The default locale is read when the test
 * object is built and put back after each test, so no other test inherits Spanish or US.
 */
package com.norralix.primavera2018.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The agenda's date tabs are titled by these helpers; they follow the app's language. */
@RunWith(RobolectricTestRunner.class)
public class ParseLocalTimeTest {

    private final Locale saved = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(saved);
    }

    @Test
    public void dayTitleFollowsLanguageAndBadDatesGiveNull() {
        Locale.setDefault(new Locale("es", "ES"));
        assertEquals("Viernes 01 de junio", ParseLocalTime.getStyleDate("2018-06-01"));
        Locale.setDefault(Locale.US);
        assertEquals("Friday , June 01", ParseLocalTime.getStyleDate("2018-06-01"));
        assertNull(ParseLocalTime.getStyleDate("not a date"));
        // The year variant gives null for this plain yyyy-MM-dd string.
        assertNull(ParseLocalTime.getStyleDateYear("2018-06-01"));
    }
}

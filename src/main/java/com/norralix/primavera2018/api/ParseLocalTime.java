/*
 * Static helpers that turn server timestamp strings ("yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss") into
 * display text, and shift wall-clock times between the Europe/Madrid zone and the device zone. The
 * formatting methods parse the input once and then format single fields (day name, day number,
 * month, hour) with separate SimpleDateFormat objects. They pick the word order from the default
 * locale's language code: "en", "es" or "ca", with some methods falling back to the English order.
 * No state is shared between calls. Parse failures print a stack trace and return the method's
 * initial value, which is null or an empty string.
 */
package com.norralix.primavera2018.api;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class ParseLocalTime {

    /**
     * Expects a date-only string. The day name is capitalised, the day number is zero-padded
     * ("dd") and the month is written out in full, all in the default locale. There is no default
     * branch, so any language other than en, es or ca returns null even when parsing succeeds. For
     * a Thursday the 7th of May, en gives "Thursday , May 07" (with a space before the comma) and
     * es gives "Jueves 07 de mayo".
     */
    public static String getStyleDate(String date){
        String parseDate = null;
        SimpleDateFormat simpleAux = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date dateAux1 = simpleAux.parse(date);
            SimpleDateFormat simpDayName =new SimpleDateFormat("EEEE");
            String day = simpDayName.format(dateAux1);
            // Uppercases only the first character, because day names in some locales, such as
            // Spanish, are formatted in lowercase.
            day = day.substring(0,1).toUpperCase() + day.substring(1);
            SimpleDateFormat simpDayNumb =new SimpleDateFormat("dd");
            String dayNumber = simpDayNumb.format(dateAux1);
            SimpleDateFormat simpMonth =new SimpleDateFormat("MMMM");
            String month = simpMonth.format(dateAux1);
            // Reads the default locale at call time, so a change made through
            // PreferencesApp.setLocale takes effect on the next call.
            switch (String.valueOf(Locale.getDefault().getLanguage())) {
                case "en":
                    parseDate =  day + " , " +month + " " + dayNumber;
                    break;
                case "es":
                    parseDate =  day + " " + dayNumber + " de " + month;
                    break;
                case "ca":
                    parseDate =  day + " " + dayNumber + " " + month;
                    break;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parseDate;
    }

    /**
     * Needs the full "yyyy-MM-dd HH:mm:ss" form: a date-only string throws ParseException and the
     * method returns null. The day number is unpadded ("d"), and unknown languages fall back to
     * the English layout, so a Thursday the 7th of May gives "Thursday, May 7".
     */
    public static String getStyleDateYear(String date){
        String parseDate = null;
        SimpleDateFormat simpleAux = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date dateAux1 = simpleAux.parse(date);
            SimpleDateFormat simpYear =new SimpleDateFormat("yyyy");
            String year = simpYear.format(dateAux1);
            SimpleDateFormat simpDayNumb =new SimpleDateFormat("d");
            String dayNumber = simpDayNumb.format(dateAux1);
            SimpleDateFormat simpMonth =new SimpleDateFormat("MMMM");
            String month = simpMonth.format(dateAux1);
            SimpleDateFormat simpDayName =new SimpleDateFormat("EEEE");
            String day = simpDayName.format(dateAux1);
            day = day.substring(0,1).toUpperCase() + day.substring(1);
            switch (String.valueOf(Locale.getDefault().getLanguage())) {
                case "en":
                    parseDate =  day + ", " + month + " " + dayNumber;
                    break;
                case "es":
                    parseDate =  day + " " + dayNumber + " de " + month;
                    break;
                case "ca":
                    parseDate =  day + " " + dayNumber + " " + month;
                    break;
                default:
                    parseDate =  day + ", " + month + " " + dayNumber;
                    break;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parseDate;
    }

    /**
     * Produces day, full month and year with no weekday in the output. For the 7th of May 2018, en
     * gives "May 7, 2018", es gives "7 de mayo de 2018" and ca gives "7 maig de 2018"; other
     * languages use the English form.
     */
    public static String getNewsDate(String date){
        String parseDate = null;
        SimpleDateFormat simpleAux = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date dateAux1 = simpleAux.parse(date);
            SimpleDateFormat simpYear =new SimpleDateFormat("yyyy");
            String year = simpYear.format(dateAux1);
            SimpleDateFormat simpDayNumb =new SimpleDateFormat("d");
            String dayNumber = simpDayNumb.format(dateAux1);
            SimpleDateFormat simpMonth =new SimpleDateFormat("MMMM");
            String month = simpMonth.format(dateAux1);SimpleDateFormat simpDayName =new SimpleDateFormat("EE");
            String day = simpDayName.format(dateAux1);
            day = day.substring(0,1).toUpperCase() + day.substring(1);
            switch (String.valueOf(Locale.getDefault().getLanguage())) {
                case "en":
                    parseDate =  month + " " + dayNumber + ", " + year;
                    break;
                case "es":
                    parseDate =  dayNumber + " de " + month + " de " + year;
                    break;
                case "ca":
                    parseDate =  dayNumber + " " + month + " de " + year;
                    break;
                default:
                    parseDate =  month + " " + dayNumber + ", " + year;
                    break;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parseDate;
    }

    /**
     * Treats the input as device-local time and returns the same instant as Madrid wall-clock
     * time, in the same pattern. The parsed instant is read field by field in a Madrid calendar,
     * and those fields are then set on a device-zone calendar that the formatter prints. Example
     * with the device on UTC while Madrid is UTC+2: "10:00:00" parses as 10:00 UTC, Madrid reads
     * 12:00, and the result shows 12:00:00.
     */
    public static String getCurrentDate(String strDate){
        String currentData = null;

        try {
            String madridZoneId = "Europe/Madrid";
            // This is your current time zone
            TimeZone currentTZ = TimeZone.getDefault();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date myDate = sdf.parse(strDate);

            Calendar madridCalendar = Calendar.getInstance(TimeZone.getTimeZone(madridZoneId));
            madridCalendar.setTime(myDate);
            int dayOfMonth = madridCalendar.get(Calendar.DAY_OF_MONTH);
            int month = madridCalendar.get(Calendar.MONTH);
            int year = madridCalendar.get(Calendar.YEAR);
            int hour = madridCalendar.get(Calendar.HOUR_OF_DAY);
            int minute = madridCalendar.get(Calendar.MINUTE);
            int second = madridCalendar.get(Calendar.SECOND);

            // Starts at the current moment. Every field down to seconds is overwritten, so the
            // leftover milliseconds cannot reach the seconds-precision output.
            Calendar deviceCalendar = new GregorianCalendar(currentTZ);

            deviceCalendar.set(Calendar.YEAR, year);
            deviceCalendar.set(Calendar.MONTH, month);
            deviceCalendar.set(Calendar.DATE, dayOfMonth);
            deviceCalendar.set(Calendar.HOUR_OF_DAY, hour);
            deviceCalendar.set(Calendar.MINUTE, minute);
            deviceCalendar.set(Calendar.SECOND, second);

            currentData = sdf.format(deviceCalendar.getTime());

        } catch (ParseException e){
            e.printStackTrace();
        }
        return  currentData;
    }

    /**
     * The inverse of getCurrentDate: the input is taken as Madrid wall-clock time and returned as
     * device-local time. The fields read back in the device zone equal the input text; setting
     * them on a Madrid calendar fixes the instant, and sdf prints it in the device zone. With the
     * device on UTC and Madrid on UTC+2, "12:00:00" becomes "10:00:00".
     */
    public static String parseDateTime(String strDate){
        String currentData = null;

        try {

            String madridZoneId = "Europe/Madrid";
            // These two log calls only print zone descriptions and do not affect the returned
            // value.
            Log.e("knokinzone", "parseDateTime: " + TimeZone.getTimeZone("1"));
            Log.e("knokinzone1", "parseDateTime: " + TimeZone.getTimeZone(madridZoneId));
            TimeZone currentTZ = TimeZone.getTimeZone(madridZoneId);

            // This is your current time zone
            TimeZone desiredTZ = TimeZone.getDefault();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date myDate = sdf.parse(strDate);

            Calendar deviceCalendar = Calendar.getInstance(desiredTZ);
            deviceCalendar.setTime(myDate);
            int dayOfMonth = deviceCalendar.get(Calendar.DAY_OF_MONTH);
            int month = deviceCalendar.get(Calendar.MONTH);
            int year = deviceCalendar.get(Calendar.YEAR);
            int hour = deviceCalendar.get(Calendar.HOUR_OF_DAY);
            int minute = deviceCalendar.get(Calendar.MINUTE);
            int second = deviceCalendar.get(Calendar.SECOND);

            Calendar madridCalendar = new GregorianCalendar(currentTZ);

            madridCalendar.set(Calendar.YEAR, year);
            madridCalendar.set(Calendar.MONTH, month);
            madridCalendar.set(Calendar.DATE, dayOfMonth);
            madridCalendar.set(Calendar.HOUR_OF_DAY, hour);
            madridCalendar.set(Calendar.MINUTE, minute);
            madridCalendar.set(Calendar.SECOND, second);

            currentData = sdf.format(madridCalendar.getTime());

        } catch (ParseException e){
            e.printStackTrace();
        }
        return  currentData;
    }

    /**
     * Takes the part after the first space and keeps hours and minutes, so "2018-05-31 12:34:56"
     * gives "12:34". A string without a space throws ArrayIndexOutOfBoundsException, and a null
     * input throws NullPointerException.
     */
    public static String parseHour(String currentDate){
        String[] separated = currentDate.split(" ");
        separated = separated[1].split(":");
        String hour = separated[0] + ":" + separated[1];
        return hour;
    }

    /**
     * Returns the full weekday name in the default locale without capitalising it, unlike
     * getStyleDate. Returns "" if parsing fails.
     */
    public static String parseDateAgenda(String date){
        String parseDate = "";
        SimpleDateFormat simpleAux = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat simpDayName;
        try {
            Date dateAux1 = simpleAux.parse(date);
            simpDayName =new SimpleDateFormat("EEEE");
            parseDate = simpDayName.format(dateAux1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parseDate;
    }

    /**
     * Builds a compact "day month · time" label with two spaces before the middle dot. The month
     * is abbreviated ("MMM") and the time uses a 24-hour clock. English, and any unlisted
     * language, puts the month first and adds an ordinal through parseDay: 18:30 on the 1st of May
     * gives "May 1st  · 18:30".
     */
    public static String parseDayHour(String currentDate){
        String result = "";
        SimpleDateFormat simpleAux = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat format;
        try {
            Date dateAux1 = simpleAux.parse(currentDate);
            format =new SimpleDateFormat("d");
            String day = format.format(dateAux1);
            format =new SimpleDateFormat("MMM");
            String month = format.format(dateAux1);
            format =new SimpleDateFormat("HH:mm");
            String hourSimple = format.format(dateAux1);
            switch (String.valueOf(Locale.getDefault().getLanguage())) {
                case "en":
                    // The unpadded "d" pattern matters here because parseDay matches exact strings
                    // such as "1" and "21".
                    result = month + " " + parseDay(day) + "  \u00B7 " + hourSimple;
                    break;
                case "es":
                    result = day + " " + month + "  \u00B7 " + hourSimple;
                    break;
                case "ca":
                    result = day + " " + month + "  \u00B7 " + hourSimple;
                    break;
                default:
                    result = month + " " + parseDay(day) + "  \u00B7 " + hourSimple;
                    break;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Appends an English ordinal suffix to an unpadded day number. Only the exact strings listed
     * get "st", "nd" or "rd", so "11", "12" and "13" fall through to "th" ("11th"). A padded "01"
     * would also get "th".
     */
    public static String parseDay(String day){
        String finalDay;
        switch (day){
            case "1":
            case "21":
            case "31": finalDay = day + "st";break;
            case "2":
            case "22": finalDay = day + "nd";break;
            case "3" :
            case "23": finalDay = day + "rd";break;
            default: finalDay = day + "th";break;
        }
        return finalDay;
    }

    /**
     * Forces the English locale for both parsing and formatting, so the output ignores the device
     * language: "2018-05-07" gives "7 May " with a trailing space.
     */
    public static String parseDateDayMonth(String date){
        String parseDate = "";
        Locale locale = new Locale("en");
        SimpleDateFormat simpleAux = new SimpleDateFormat("yyyy-MM-dd", locale);
        try {
            Date dateAux1 = simpleAux.parse(date);
            SimpleDateFormat simpDayName = new SimpleDateFormat("d", locale);
            String day = simpDayName.format(dateAux1);
            SimpleDateFormat simpDayMonth = new SimpleDateFormat("MMMM", locale);
            String month = simpDayMonth.format(dateAux1);
            parseDate = day + " " + month + " ";
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parseDate;
    }
}

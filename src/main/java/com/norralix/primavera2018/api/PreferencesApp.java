/*
 * Helpers built around one private SharedPreferences file of boolean flags, one per app section,
 * each read with a default of false and written through addValue. The remaining methods are
 * Context and UI utilities. They open links in a Custom Tab, switch the app locale, label a
 * TextView with the server UTC offset, and compute the server clock. The server offset string
 * comes from PreferencesNorralix. getOffSet turns it, and the device offset, into milliseconds,
 * and getServerDate and getServerDateDate subtract one from the other to shift the current time.
 */
package com.norralix.primavera2018.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import cl.jesualex.stooltip.Position;
import cl.jesualex.stooltip.Tooltip;

import com.norralix.primavera2018.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PreferencesApp {

    /**
     * Name of the preferences file that holds the flags below. Renaming it or any key string makes
     * stored values unreachable, and reads then return false.
     */
    private static String PREF_FILE_OPEN = "menuOpen";
    private static String KEY_MEETINGS = "meet";
    private static String KEY_MEETING_SLOTS = "meet_slots";
    private static String KEY_NOTIS = "notis";
    private static String KEY_TICKETS = "tickets";
    private static String KEY_AGENDA = "agenda";
    private static String KEY_DOCS = "docs";
    private static String KEY_SURVEYS = "surveys";
    private static String KEY_ESURVEYS = "esurveys";

    private static SharedPreferences getSettings(Context context) {
        return context.getSharedPreferences(PREF_FILE_OPEN, Context.MODE_PRIVATE);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * getter called right after sees the new value.
     */
    private static void addValue(String key, boolean value, Context context) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Clears all eight section flags. Each setter commits its own apply, so the resets are not one
     * atomic write.
     */
    public static void resetOpen(Context context){
        PreferencesApp.setAgendaOpen(context,false);
        PreferencesApp.setDocsOpen(context,false);
        PreferencesApp.setSurveysOpen(context,false);
        PreferencesApp.setESurveysOpen(context,false);
        PreferencesApp.setMeetsOpen(context,false);
        PreferencesApp.setMeetSlotsOpen(context,false);
        PreferencesApp.setNotisOpen(context,false);
        PreferencesApp.setTicketsOpen(context,false);
    }

    public static boolean getAgendaOpen(Context context){
        return PreferencesApp.getSettings(context).getBoolean(KEY_AGENDA,false);
    }

    public static void setAgendaOpen(Context context, boolean agendaOpen){
        PreferencesApp.addValue(KEY_AGENDA,agendaOpen,context);
    }

    public static boolean getDocsOpen(Context context){
        return PreferencesApp.getSettings(context).getBoolean(KEY_DOCS,false);
    }

    public static void setDocsOpen(Context context, boolean docsOpen){
        PreferencesApp.addValue(KEY_DOCS,docsOpen,context);
    }

    public static boolean getSurveysOpen(Context context){
        return PreferencesApp.getSettings(context).getBoolean(KEY_SURVEYS,false);
    }

    public static void setSurveysOpen(Context context, boolean surveysOpen){
        PreferencesApp.addValue(KEY_SURVEYS,surveysOpen,context);
    }

    public static boolean getESurveysOpen(Context context){
        return PreferencesApp.getSettings(context).getBoolean(KEY_ESURVEYS,false);
    }

    public static void setESurveysOpen(Context context, boolean eSurveysOpen){
        PreferencesApp.addValue(KEY_ESURVEYS,eSurveysOpen,context);
    }

    public static boolean getMeetsOpen(Context context){
        return PreferencesApp.getSettings(context).getBoolean(KEY_MEETINGS,false);
    }

    public static void setMeetsOpen(Context context, boolean meetingsOpen){
        PreferencesApp.addValue(KEY_MEETINGS,meetingsOpen,context);
    }

    public static boolean getMeetSlotsOpen(Context context){
        return PreferencesApp.getSettings(context).getBoolean(KEY_MEETING_SLOTS,false);
    }

    public static void setMeetSlotsOpen(Context context, boolean meetingSlotsOpen){
        PreferencesApp.addValue(KEY_MEETING_SLOTS,meetingSlotsOpen,context);
    }

    public static boolean getNotisOpen(Context context){
        return PreferencesApp.getSettings(context).getBoolean(KEY_NOTIS,false);
    }

    public static void setNotisOpen(Context context, boolean notisOpen){
        PreferencesApp.addValue(KEY_NOTIS,notisOpen,context);
    }

    public static boolean getTicketsOpen(Context context){
        return PreferencesApp.getSettings(context).getBoolean(KEY_TICKETS,false);
    }

    public static void setTicketsOpen(Context context, boolean ticketsOpen){
        PreferencesApp.addValue(KEY_TICKETS,ticketsOpen,context);
    }

    /**
     * An empty URL returns early, and a URL that URLUtil rejects is dropped without notice.
     * FLAG_ACTIVITY_NEW_TASK lets the tab start from a non-Activity Context.
     */
    public static void openUrl(String url, Context context){
        if (url.equals(""))
            return;
         if (URLUtil.isValidUrl(url)) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(PreferencesNorralix.getColor(context));
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            customTabsIntent.launchUrl(context, Uri.parse(url));
        }
    }

    /**
     * Sets both the JVM default locale, which ParseLocalTime and the API classes read, and the
     * Resources configuration. An empty code is a no-op.
     */
    public static void setLocale(Context context, String lang){
        if (lang.equals("")) {
            return;
        }
        Locale myLocale = new Locale(lang);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        Locale.setDefault(myLocale);
        config.setLocale(myLocale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /**
     * Shortens the server offset before appending it. Offsets containing "30" or "00:00" stay as
     * they are ("+05:30", "+00:00"). "10:00" drops only "00" and ":" so "+10:00" becomes "+10"
     * instead of "+1". Other offsets lose every zero and colon, so "+02:00" becomes "+2".
     */
    public static void showDateTooltip(TextView textView, final Context context){
        String sUTC = PreferencesNorralix.getServerUTC(context);
        if (sUTC.contains("30") || sUTC.contains("00:00")){}
        else if(sUTC.contains("10:00"))
            sUTC = sUTC.replace("00", "").replace(":", "");
        else sUTC = sUTC.replace("0", "").replace(":", "");
        // Appends to the current text, so calling this twice on the same view adds the suffix
        // twice.
        String textDate = textView.getText().toString().trim() + " (UTC" + sUTC + ")";
        textView.setText(textDate);
        // The tooltip listener is attached only when the UTC feature flag equals 1 and a tooltip
        // text is stored. Otherwise the view keeps whatever listener it had.
        if (PreferencesNorralix.getUTCActivated(context) == 1 && !PreferencesNorralix.getUTCText(context).equals(""))
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tooltip.on(v)
                            .text(PreferencesNorralix.getUTCText(context))
                            .color(context.getResources().getColor(R.color.colorPrimary))
                            .border(Color.BLACK, 1)
                            .clickToHide(true)
                            .corner(8)
                            .position(Position.TOP)
                            .show(2500);
            }
        });
    }

    /**
     * Offset of the device's default zone at the current moment, so it follows daylight-saving
     * changes.
     */
    public static String getLocalUTC(){
        DateFormat dateFormat = new SimpleDateFormat("ZZZZZ");
        return dateFormat.format(new Date());
    }

    /**
     * Shifts the current instant by (server offset minus device offset) and formats it as HH:mm in
     * the device zone, which shows the server's wall-clock time. Example: server "+02:00"
     * (7,200,000 ms) and device "+00:00" (0) move a 10:15 device time to "12:15 UTC+2". The label
     * is shortened with the same rules as showDateTooltip.
     */
    public static String getServerDate(Context context){
        String serverUTC = PreferencesNorralix.getServerUTC(context);
        Date date = new Date();
        DateFormat dateFormat = new SimpleDateFormat("ZZZZZ");
        String local = dateFormat.format(date);
        int sOffset = getOffSet(serverUTC);
        int myOffset = getOffSet(local);
        long totalOffset = (sOffset) - (myOffset);
        long finalTime = date.getTime() + totalOffset;
        dateFormat = new SimpleDateFormat("HH:mm");
        local = dateFormat.format(new Date(finalTime));
        if (serverUTC.contains("30") || serverUTC.contains("00:00")){}
        else if(serverUTC.contains("10:00"))
            serverUTC = serverUTC.replace("00", "").replace(":", "");
        else serverUTC = serverUTC.replace("0", "").replace(":", "");
        return local + " UTC" + serverUTC;
    }

    /**
     * Converts an offset like "+05:30" to milliseconds: 5×3600 + 30×60 = 19,800 s, so 19,800,000.
     * Any string containing "00:00" returns 0 early. The sign is taken from whether a "-" appears
     * anywhere, so "-03:00" gives -10,800,000. Non-numeric parts throw NumberFormatException.
     */
    public static int getOffSet(String sOffSet){
        if (sOffSet.contains("00:00"))
            return 0;
        String[] separated = sOffSet.split(":");
        int mult = Integer.parseInt(separated[0].replace(":","").replace("-","").replace("+",""))*60*60;
        if (separated.length > 1)
            mult += Integer.parseInt(separated[1].trim()) * 60;
        if (sOffSet.contains("-"))
            return (0 - mult) * 1000;
        else
            return mult * 1000;
    }

    /**
     * Same shift as getServerDate, returned as a Date. Its instant is moved so that formatting it
     * in the device zone shows the server's wall-clock time.
     */
    public static Date getServerDateDate(Context context){
        String serverUTC = PreferencesNorralix.getServerUTC(context);
        Date date = new Date();
        DateFormat dateFormat = new SimpleDateFormat("ZZZZZ");
        String local = dateFormat.format(date);
        int sOffset = getOffSet(serverUTC);
        int myOffset = getOffSet(local);
        long totalOffset = (sOffset) - (myOffset);
        return new Date(date.getTime() + totalOffset);
    }

    public static boolean isTablet(Context c) {
        return c.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * True when the stored event id is above the threshold or equals one of the listed ids. Any
     * other id, including one at or below the threshold, gives false.
     */
    public static boolean getMulti(Context c){
        int[] vs = new int[]{5888, 5653, 6198, 6153, 5916};
        int id = PreferencesNorralix.getIdEvent(c);
        boolean responce = false;
        if (id > 6540) responce = true;
        for (int v : vs){
            if (v == id){
                responce = true;
                break;
            }
        }
        return responce;
    }
}

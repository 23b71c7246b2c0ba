/*
 * Robolectric tests of the profile edit form. Each test logs a seed account into the hub, opens
 * the edit form from the hub's menu, fills its rows and taps save. It then polls the backend's
 * attendee listing until the saved values appear. Rows are reached by their position in the form's
 * RecyclerView, so the rows are laid out again after each screen or dialog changes the form.
 * Selector screens that a field starts are built with Host.next, and their result is handed back
 * with Host.result.
 */
package com.norralix.primavera2018.DynamicJoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.Backend;
import com.norralix.primavera2018.Host;
import com.norralix.primavera2018.Hub;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.Rows;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Editing one's own profile ("edit_profile" in the hub's menu). */
@RunWith(RobolectricTestRunner.class)
public class EditProfileJobTest {

    /**
     * One backend serves both tests. The test that swaps its seed restarts it with the plain seed
     * in a finally block, so the other test still sees the plain seed.
     */
    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stop() {
        Backend.stop();
    }

    /** The edit form, each row laid out; rows by the field's title order of the event. */
    private static RecyclerView form(MapNorralixActivity hub) {
        // Hub.show taps the menu entry and waits for its loading, so the recycler already holds
        // the account's stored values.
        RecyclerView form = Rows.list(Hub.show(hub, "edit_profile"), R.id.recycler_view_dynamic_profile);
        // Reading the row texts lays the rows out, so getChildAt returns a row for each position
        // used below.
        Rows.texts(form, R.id.dynamic_join_text);
        return form;
    }

    /** Taps the option (or country) with this text in the selector screen that a field opened. */
    private static void choose(Activity selector, String option) {
        RecyclerView options = selector.findViewById(R.id.recycler_filter_tag);
        // The option's position in this list of texts is used as its child index. An option that
        // is not shown gives -1, getChildAt returns null, and the test fails with an exception.
        List<String> texts = Rows.texts(options, R.id.joinOptionFilter);
        options.getChildAt(texts.indexOf(option)).findViewById(R.id.layoutFilterJoin).performClick();
    }

    /**
     * Job 3: Ana edits a text, a text area, a country (CountrySelectorActivity), a single and a
     * multiple choice (OptionSelectorActivity), a date, a checkbox and her photo, and saves;
     * field_update stores them and the form shows them when opened again.
     */
    @Test
    public void everyFieldTypeIsSavedAndShown() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        RecyclerView form = form(hub);
        ((EditText) form.getChildAt(3).findViewById(R.id.dynamic_join_text)).setText("Primavera Events");
        ((EditText) form.getChildAt(5).findViewById(R.id.dynamic_join_text_area)).setText("Events and venues.");

        // Tapping the country row starts the country selector for a result; Host.next waits for
        // that start and builds the screen.
        form.getChildAt(6).findViewById(R.id.dynamic_join_text).performClick();
        CountrySelectorActivity countries = Host.next(CountrySelectorActivity.class);
        choose(countries, "Andorra");
        // The chosen country goes back to the hub through a Parcel, as between screens on a
        // device.
        Host.result(hub, countries);

        // The returned result changes the form, so its rows are laid out again before the next row
        // is reached by index.
        Rows.texts(form, R.id.dynamic_join_text);
        // The tag list of the single-choice row is laid out too, so its first chip exists for the
        // tap below.
        Rows.texts(form.getChildAt(8).findViewById(R.id.dynamic_join_tag_recycler), R.id.joinOptionFilter);
        ((RecyclerView) form.getChildAt(8).findViewById(R.id.dynamic_join_tag_recycler)).getChildAt(0).performClick();
        OptionSelectorActivity sector = Host.next(OptionSelectorActivity.class);
        choose(sector, "Finance");
        Host.result(hub, sector);

        Rows.texts(form, R.id.dynamic_join_text);
        RecyclerView interestTags = form.getChildAt(9).findViewById(R.id.dynamic_join_tag_recycler);
        Rows.texts(interestTags, R.id.joinOptionFilter);
        interestTags.getChildAt(0).performClick();
        OptionSelectorActivity interests = Host.next(OptionSelectorActivity.class);
        choose(interests, "AI");
        // The multiple-choice screen is closed through its menu item after the tap. The single
        // choice above is handed back straight after choosing.
        shadowOf(interests).clickMenuItem(R.id.filter_attendee);
        Host.result(hub, interests);

        Rows.texts(form, R.id.dynamic_join_text);
        form.getChildAt(10).findViewById(R.id.dynamic_join_selectable).performClick();
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so year 1990, month 4, day 17 is the date checked
        // below as 1990-05-17.
        shadowOf(birthday).getOnDateSetListenerCallback().onDateSet(birthday.getDatePicker(), 1990, 4, 17);
        birthday.dismiss();
        // The rows are laid out again after the date dialog; the checkbox unchecked here is
        // checked below as "0".
        Rows.texts(form, R.id.dynamic_join_text);
        ((CheckBox) form.getChildAt(11).findViewById(R.id.dynamic_join_checkbox)).setChecked(false);

        // A real 60 by 60 PNG in the app's cache is the file that the photo pick returns.
        File photo = new File(hub.getCacheDir(), "ana.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(hub.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        form.getChildAt(4).findViewById(R.id.dynamic_join_photo).performClick();
        // The photo row's tap shows a dialog of choices; its second entry, index 1, starts a pick
        // for a result, which is answered with the file's URI.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        Intent pick = shadowOf(hub).getNextStartedActivityForResult().intent;
        shadowOf(hub).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // Saving sends the form in the background, so the checks below poll the backend rather
        // than read it once.
        shadowOf(hub).clickMenuItem(R.id.menu_save_edit_profile);
        String token = PreferencesNorralix.getToken(hub);
        // The company value shows that the save has reached the backend; the other values are read
        // from the same listing afterwards.
        assertTrue(Backend.await(() -> ana(token).optString("company").equals("Primavera Events")));
        JSONObject ana = ana(token);
        // The listing gives custom fields as an array of id and value objects, and keying them by
        // id makes the check independent of their order.
        Map<Integer, String> fields = new HashMap<>();
        JSONArray values = ana.getJSONArray("fields");
        for (int i = 0; i < values.length(); i++) {
            fields.put(values.getJSONObject(i).getInt("id"), values.getJSONObject(i).getString("value"));
        }
        // Name and description come from the profile's own keys; the other five values come from
        // field ids 7, 9, 10, 11 and 12.
        assertEquals(Arrays.asList("Ana", "Events and venues.", "Andorra", "22", "31,32,33", "1990-05-17", "0"),
                Arrays.asList(ana.getString("name"), ana.getString("description"), fields.get(7), fields.get(9),
                        fields.get(10), fields.get(11), fields.get(12)));
        // The uploaded photo is checked by the prefix of its URL alone.
        assertTrue(ana.getString("img").startsWith("https://files.example/6578/1_5_"));

        // The app keeps the join fields in its local database too. Polling the fourth entry until
        // it holds the company makes sure the local copy is updated before the form is opened
        // again.
        JoinDAOImplem joins = new JoinDAOImplem();
        EventDatabase db = EventDatabase.getInstance(hub);
        assertTrue(Backend.await(() -> joins.selectAtEditProfile(db).get(3).getValue().equals("Primavera Events")));
        // Reopening the form reads the stored values, so these asserts check what the form shows
        // after saving, not what was typed.
        RecyclerView again = form(hub);
        assertEquals("Primavera Events", ((EditText) again.getChildAt(3).findViewById(R.id.dynamic_join_text)).getText().toString());
        assertEquals("Andorra", ((EditText) again.getChildAt(6).findViewById(R.id.dynamic_join_text)).getText().toString());
        assertEquals(Arrays.asList("Finance"), Rows.texts(again.getChildAt(8).findViewById(R.id.dynamic_join_tag_recycler),
                R.id.joinOptionFilter));
    }

    /** A required file field with no file stored yet: the file that Ana picks for it is saved. */
    @Test
    public void aPickedFileFillsARequiredFileField() throws Exception {
        // The plain seed's fields are read from the stubs file, resolved against the
        // project.basedir property, or the working directory when it is unset.
        JSONArray seedFields = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("project.basedir", "."),
                "stubs/backend/seed_6578.json")), "UTF-8")).getJSONArray("fields");
        // The field at index 13 of the seed's list is made required before the backend starts with
        // this seed.
        seedFields.getJSONObject(13).put("required", 1);
        // Restarting the backend with this seed replaces the one the class started.
        Backend.start(new JSONObject().put("fields", seedFields).toString());
        try {
            MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
            RecyclerView form = form(hub);
            File cv = new File(hub.getCacheDir(), "cv.pdf");
            // The picked file holds just a PDF header line.
            Files.write(cv.toPath(), "%PDF-1.4".getBytes("UTF-8"));
            form.getChildAt(13).findViewById(R.id.dynamic_join_pdf_upload).performClick();
            Intent pick = shadowOf(hub).getNextStartedActivityForResult().intent;
            shadowOf(hub).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cv)));

            shadowOf(hub).clickMenuItem(R.id.menu_save_edit_profile);
            String token = PreferencesNorralix.getToken(hub);
            // The save runs in the background, so the listing's fields text is polled until it
            // contains the fragment asserted here.
            assertTrue(Backend.await(() -> ana(token).optJSONArray("fields").toString().contains("1_14_")));
        } finally {
            // Restarting with the plain seed in finally keeps the changed seed from reaching the
            // other test, even when an assertion above fails.
            Backend.start();
        }
    }

    /** Ana as the backend lists her. */
    private static JSONObject ana(String token) {
        // Any failure of the request or of parsing becomes an AssertionError, so the polling
        // lambdas above can call this method without handling checked exceptions.
        try {
            JSONArray all = Hub.post("attendee_get_event", "event", "6578", "token", token).getJSONArray("results");
            for (int i = 0; i < all.length(); i++) {
                // The seed account used by these tests has id 1 in the listing.
                if (all.getJSONObject(i).getInt("id") == 1) {
                    return all.getJSONObject(i);
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // When id 1 is missing, an empty object comes back, so optString("company") yields an
        // empty string and the company poll keeps waiting.
        return new JSONObject();
    }
}

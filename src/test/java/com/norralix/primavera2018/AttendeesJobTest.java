package com.norralix.primavera2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dynamicFilter.FilterAttendeeTags;
import com.norralix.primavera2018.dynamicFilter.FilterOptionSelectionActivity;
import com.norralix.primavera2018.gallery.DetailPhotoZoomActivity;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Delegates, their tag filter and an attendee's detail, opened from the hub's menu. */
@RunWith(RobolectricTestRunner.class)
public class AttendeesJobTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stop() {
        Backend.stop();
    }

    /**
     * The list fills only after the network reply, so the helper polls until rows exist and fails
     * once Backend.await gives up after its 30 second limit.
     */
    private static RecyclerView delegates(MapNorralixActivity hub) throws Exception {
        RecyclerView list = Rows.list(Hub.show(hub, "delegates"), R.id.listMapDelegate);
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() > 0));
        return list;
    }

    /** Job 1: the delegates in the saved order (the hub saves "order": highest first), deactivated ones left out. */
    @Test
    public void delegatesListInSavedOrder() throws Exception {
        RecyclerView list = delegates(Hub.open("ana@primavera.example", "ana2018"));
        assertEquals(Arrays.asList("Laura Pérez", "Kenji Sato", "Irene Bauer", "Hugo Álvarez", "Grace Liu", "Félix Ortega",
                "Elena Martín", "Carla Núñez", "Bruno Costa", "Ana García"), Rows.texts(list, R.id.itemNameContactAttendee));
    }

    /**
     * The tag filter: each join's options are chosen in FilterOptionSelectionActivity; an active
     * attendee stays only with every chosen option (Finance: Grace, Kenji; and English: Grace),
     * VIPs never; the chosen sort applies and the delegates list shows the result under a banner.
     */
    @Test
    public void tagFilterKeepsAttendeesWithEveryChosenOption() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        RecyclerView list = delegates(hub);
        shadowOf(hub).clickMenuItem(R.id.meu_delegates_filter);
        FilterAttendeeTags filter = Host.next(FilterAttendeeTags.class);
        RecyclerView joins = filter.findViewById(R.id.filterSubroles);
        assertEquals(Arrays.asList("Sector", "Interests", "Languages I speak"), Rows.texts(joins, R.id.filter_option_title));
        TextView show = filter.findViewById(R.id.agenda_filter_show);

        // The result of each await is not asserted; the assertEquals that follows it reports the
        // label actually shown. Finance alone leaves Grace and Kenji (2), and adding English
        // leaves only Grace (1).
        choose(filter, joins, 0, "Finance");
        Backend.await(() -> show.getText().toString().equals("Mostrar (2)"));
        assertEquals("Mostrar (2)", show.getText().toString());
        choose(filter, joins, 2, "English");
        Backend.await(() -> show.getText().toString().equals("Mostrar (1)"));
        assertEquals("Mostrar (1)", show.getText().toString());
        // The join's row now shows the option chosen for it instead of an empty value.
        assertEquals("Finance", Rows.texts(joins, R.id.filter_option).get(0));

        RecyclerView sort = filter.findViewById(R.id.attendee_sort_recycler_view);
        Rows.texts(sort, R.id.item_recycler_video_filter_name);
        // The second sort chip stores 2 as the attendee sort preference, which the next line
        // checks.
        sort.getChildAt(1).performClick();
        assertEquals(2, PreferencesNorralix.getFilterAttendees(filter));
        show.performClick();
        // Delivers the filter screen's result to the hub, which then filters the list and shows
        // the banner.
        Host.result(hub, filter);
        assertEquals(Arrays.asList("Grace Liu"), Rows.texts(list, R.id.itemNameContactAttendee));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.layoutFilterListDelegate).getVisibility());
    }

    /** Taps the row of a join, then the option in the screen that it opens. */
    private static void choose(FilterAttendeeTags filter, RecyclerView joins, int row, String option) throws Exception {
        Rows.texts(joins, R.id.filter_option_title);
        joins.getChildAt(row).performClick();
        FilterOptionSelectionActivity options = Host.next(FilterOptionSelectionActivity.class);
        RecyclerView tags = options.findViewById(R.id.recycler_filter_tag);
        List<String> values = Rows.texts(tags, R.id.item_recycler_video_filter_name);
        // An option missing from the tags makes indexOf return -1 and getChildAt return null, so
        // the click fails with a NullPointerException rather than a clear assertion.
        tags.getChildAt(values.indexOf(option)).performClick();
        // Tapping a tag finishes the selection screen by itself; its result still has to be handed
        // back to the filter by Host.result.
        assertTrue(options.isFinishing());
        Host.result(filter, options);
    }

    /**
     * Job 2: a delegate's page: photo, fields, suggested attendees; the favourite and the private
     * note reach the backend; a swipe to another delegate's page, whose link opens.
     */
    @Test
    public void attendeeDetailShowsProfileAndKeepsFavouriteAndNote() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        RecyclerView list = delegates(hub);
        // The row to click is found by the position of the name among the names listed.
        list.getChildAt(Rows.texts(list, R.id.itemNameContactAttendee).indexOf("Elena Martín")).performClick();
        DetailAttendeeActivity detail = Host.next(DetailAttendeeActivity.class);
        View page = page(detail);
        assertEquals("Elena Martín", ((TextView) page.findViewById(R.id.name_profile)).getText().toString());
        assertEquals("Technology", ((TextView) page.findViewById(R.id.position_profile)).getText().toString());
        List<String> fields = Rows.texts(page.findViewById(R.id.layout_joins_profile), R.id.join_text_fill);
        assertTrue(fields.toString(), fields.containsAll(Arrays.asList("Spain", "AI, Marketing")));
        RecyclerView suggested = page.findViewById(R.id.recycler_suggested);
        assertEquals("Bruno Costa", Rows.texts(suggested, R.id.suggested_layout_name).get(0));
        assertEquals(2, suggested.getAdapter().getItemCount());

        page.findViewById(R.id.ic_img_profile).performClick();
        // The photo tap starts the zoom screen, and its intent carries the photo address under
        // url_photo.
        Intent zoom = Host.settle(2000);
        assertEquals(DetailPhotoZoomActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals("https://img.example/6578/att5.jpg", zoom.getStringExtra("url_photo"));

        // Read from the hub's preferences so that seen queries the backend as the same logged-in
        // user.
        String token = PreferencesNorralix.getToken(hub);
        page.findViewById(R.id.ic_fav_profile).performClick();
        // optInt defaults to 1, so a missing field counts as still a favourite; the await passes
        // only once the backend reports 0 for attendee 5.
        assertTrue(Backend.await(() -> seen(token, 5).optInt("is_favorite", 1) == 0));

        page.findViewById(R.id.ic_note_profile).performClick();
        // The note icon opens a dialog prefilled with the note already stored on the backend.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText note = dialog.findViewById(R.id.custom_dialog_note_et);
        assertEquals("Met at the welcome coffee", note.getText().toString());
        note.setText("Wants a storage quote");
        // The positive button sends the note; the await polls until the backend returns the new
        // text.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Backend.await(() -> seen(token, 5).optString("note").equals("Wants a storage quote")));

        // The pager is static; moving two pages from Elena lands on Bruno, following the list
        // order Elena, Carla, Bruno.
        DetailAttendeeActivity.viewPagerDetail.setCurrentItem(DetailAttendeeActivity.viewPagerDetail.getCurrentItem() + 2);
        View bruno = page(detail);
        assertEquals("Bruno Costa", ((TextView) bruno.findViewById(R.id.name_profile)).getText().toString());
        RecyclerView links = bruno.findViewById(R.id.layout_joins_profile);
        // The links list gets its adapter only after loading, so clicking before then would find
        // no rows.
        assertTrue(Backend.await(() -> links.getAdapter() != null));
        Rows.click(links, "LinkedIn");
        // The link opens as a started activity whose data is the profile URL.
        Intent link = shadowOf(detail.getApplication()).getNextStartedActivity();
        assertEquals("https://www.linkedin.example/bruno", link.getDataString());

        // Opened again once the app's process has been restarted (the delegates list is gone), it closes.
        MapDelegates2Fragment.attendesView = null;
        // Relaunching the same intent with no list data present makes the detail screen finish at
        // once.
        assertTrue(Host.launch(detail.getIntent()).isFinishing());
    }

    /** The first delegates list (the hub's when NEW_DELEGATES is off) opens the delegate tapped. */
    @Test
    public void oldDelegatesListOpensTheTappedDelegate() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        // The static flag is switched back in finally, so later tests see the new delegates list
        // even if this one fails.
        SplashScreenActivity.NEW_DELEGATES = false;
        try {
            RecyclerView list = Rows.list(Hub.show(hub, "delegates"), R.id.recycler_delegates);
            assertTrue(Backend.await(() -> list.getAdapter().getItemCount() > 0));
            list.getChildAt(Rows.texts(list, R.id.itemNameContactAttendee).indexOf("Irene Bauer")).performClick();
        } finally {
            SplashScreenActivity.NEW_DELEGATES = true;
        }
        View page = page(Host.next(DetailAttendeeActivity.class));
        assertEquals("Irene Bauer", ((TextView) page.findViewById(R.id.name_profile)).getText().toString());
    }

    /** The page that the detail screen shows. */
    static View page(DetailAttendeeActivity detail) {
        // Running the main looper lets the pager create its fragments, so the current page has a
        // view before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment page = ((DetailAttendeeActivity.MyPagerAdapter) DetailAttendeeActivity.viewPagerDetail.getAdapter())
                .getItem(DetailAttendeeActivity.viewPagerDetail.getCurrentItem());
        return page.getView();
    }

    /** The attendee as the backend lists it to the user of the token. */
    static JSONObject seen(String token, int id) {
        try {
            // Fetches the attendees of event 6578 as seen with this token and scans the results
            // for the id.
            JSONArray all = Hub.post("attendee_get_event", "event", "6578", "token", token).getJSONArray("results");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getInt("id") == id) {
                    return all.getJSONObject(i);
                }
            }
        } catch (Exception e) {
            // A failed request or malformed JSON fails the calling test instead of being
            // swallowed.
            throw new AssertionError(e);
        }
        // An id that is not found yields an empty object, so the opt getters return their defaults
        // and an await keeps polling until it times out.
        return new JSONObject();
    }
}

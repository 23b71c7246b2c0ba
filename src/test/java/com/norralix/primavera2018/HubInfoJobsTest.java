/*
 * Robolectric tests of the hub's information screens. Each test logs in a seed account, opens one
 * or more menu entries with Hub.show, polls until the backend's data has loaded, and compares the
 * texts the screen shows with the seed. Lists are read through their adapters or the Rows helpers.
 * Detail views are read through the latest dialog or the activity that a tap starts. One test adds
 * attendees straight to the local database to check how company headers group, and the badge test
 * decodes the shown QR image back to text.
 */
package com.norralix.primavera2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.sqlite.EventDatabase;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** News, notes, notifications, companies, event info, contact and badge, opened from the hub's menu. */
@RunWith(RobolectricTestRunner.class)
public class HubInfoJobsTest {

    /**
     * One backend serves every test in the class. A test that changes backend state, such as
     * reading notifications, leaves it changed for the tests that follow.
     */
    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stop() {
        Backend.stop();
    }

    /** The visible texts under view, HTML's closing line breaks left out. */
    private static List<String> shown(View view) {
        return Rows.shown(view).stream().map(String::trim).collect(Collectors.toList());
    }

    private static View dialog() {
        // Idling first lets a dialog opened by the last tap show before its decor view is read, so
        // all its texts can be collected.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void newsListWithImagesOpensOne() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        RecyclerView list = Rows.list(Hub.show(hub, "news"), R.id.recycler_news);
        // The list fills asynchronously from the backend, so its count is polled until all three
        // items are there.
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() == 3));

        assertEquals(List.of("Closing party moved to the Terrace", "Day one in pictures", "Registration is open"),
                Rows.texts(list, R.id.news_title));
        // An item with pictures shows its image view; an item without pictures shows the empty
        // placeholder instead.
        assertEquals(View.VISIBLE, Rows.row(list, "Day one in pictures").findViewById(R.id.item_news_image).getVisibility());
        assertEquals(View.VISIBLE, Rows.row(list, "Registration is open").findViewById(R.id.empty_news_image).getVisibility());

        Rows.click(list, "Day one in pictures");
        View dialog = dialog();
        // The detail dialog shows title, formatted date, body and its OK button, in that order.
        assertEquals(List.of("Day one in pictures", "April 19, 2030", "Over 600 attendees joined the first day.", "OK"), shown(dialog));
        // The detail holds one child view per picture, two for this item.
        assertEquals(2, ((ViewGroup) dialog.findViewById(R.id.news_detail_images)).getChildCount());
    }

    @Test
    public void notesListTheAnnotatedAttendeesAndOpenOne() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        ListView list = Hub.show(hub, "notes").getView().findViewById(R.id.list_notes);
        // In the seed, this account has a note on only one attendee.
        assertTrue(Backend.await(() -> list.getAdapter().getCount() == 1));
        // getView builds the row straight from the adapter, so its texts can be read without
        // laying out the list.
        assertEquals(List.of("Elena Martín", "Met at the welcome coffee"), shown(list.getAdapter().getView(0, null, list)));

        // Tapping the row starts the attendee's detail screen.
        shadowOf(list).performItemClick(0);
        DetailAttendeeActivity detail = Host.next(DetailAttendeeActivity.class);
        assertTrue(shown(detail.getWindow().getDecorView()).contains("Elena Martín"));
    }

    /** Newest first, those the user had not read marked; reading them clears the hub's badge. */
    @Test
    public void notificationsNewestFirstNewMarkedBadgeCleared() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        // Advancing the paused main looper by a second runs delayed work posted during start-up,
        // before the badge count is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Before the list is opened, the badge shows three unread notifications.
        assertTrue(Backend.await(() -> "3".contentEquals(MapNorralixActivity.textViewNotis.getText())));

        ListView list = Hub.show(hub, "notifications").getView().findViewById(R.id.list_notifications);
        // Opening the list marks the notifications as read, so both the five rows and a stored
        // unread count of zero are polled for.
        assertTrue(Backend.await(() -> list.getAdapter().getCount() == 5 && PreferencesNorralix.getNotisNoRead(hub) == 0));
        List<String> messages = new ArrayList<>();
        List<Boolean> marked = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            View row = list.getAdapter().getView(i, null, list);
            messages.add(((TextView) row.findViewById(R.id.notification_message)).getText().toString());
            marked.add(row.findViewById(R.id.notification_new).getVisibility() == View.VISIBLE);
        }
        assertEquals(List.of("Do not miss the welcome party at 20:00.", "Lunch is served in Hall 8.",
                "The keynote starts in 10 minutes on the main stage.", "Registration opens at 8:30 in Hall 8.",
                "Welcome to Primavera Forum 2018!"), messages);
        // Only the three newest rows carry the new mark, matching the badge's count of three.
        assertEquals(List.of(true, true, true, false, false), marked);
        // After reading, the badge text is empty rather than "0".
        assertEquals("", MapNorralixActivity.textViewNotis.getText().toString());
        // The backend also reports zero new notifications for the account, so the reading reached
        // the server and not just the device.
        assertEquals(0, Hub.post("noti_get_event", "event", "6578", "token", PreferencesNorralix.getToken(hub)).getInt("news"));
    }

    @Test
    public void companiesAToZWithHeadersOneListsItsAttendees() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        RecyclerView list = Rows.list(Hub.show(hub, "companies"), R.id.recycler_companies);
        // The count is polled until the companies load; header rows count as items too.
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() > 0));
        // Reading the names lays out the rows, so shown collects every header and company.
        Rows.texts(list, R.id.item_companies_name);
        // Each letter header precedes the companies that start with it, sorted from A to Z.
        assertEquals(List.of("A", "Aurora Energy", "B", "Brisa Bank", "G", "Generalitat", "N", "Nube Cloud", "O", "Olivo Foods",
                "P", "Primavera Forum", "S", "Sakura Ventures", "U", "Universitat de Barcelona"), shown(list));

        // Tapping a company opens a dialog with its name and its attendees.
        Rows.click(list, "Brisa Bank");
        assertEquals(List.of("Brisa Bank", "Grace Liu"), shown(dialog()));
    }

    /** A letter heads its first company only; case variants are one company; an accent sorts and heads with its letter. */
    @Test
    public void companyHeadersGroupByLetterAcrossCaseAndAccents() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        // The start-up loading finishes first, so the attendees inserted below are added after it.
        Hub.idle();
        EventDatabase db = EventDatabase.getInstance(hub);
        AttendeeDAOImplem attendees = new AttendeeDAOImplem();
        int id = 100;
        for (String company : new String[] {"aurora energy", "Apex", "Éter Labs", "Ebro Foods"}) {
            // Each extra attendee copies attendee 11 from the local database, then gets a new id
            // from 100 upward, its own company and empty custom fields.
            Attendee attendee = attendees.selectAttendee(db, 11);
            attendee.setId(id++);
            attendee.setCompany(company);
            attendee.setFields("");
            attendees.insert(attendee, db);
        }
        RecyclerView list = Rows.list(Hub.show(hub, "companies"), R.id.recycler_companies);
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() > 0));
        Rows.texts(list, R.id.item_companies_name);
        // The lower-case variant merges into "Aurora Energy" with no second row, and "Apex" sorts
        // before it. "Éter Labs" falls under E, after "Ebro Foods". Only the first ten rows are
        // compared.
        assertEquals(List.of("A", "Apex", "Aurora Energy", "B", "Brisa Bank", "E", "Ebro Foods", "Éter Labs", "G", "Generalitat"),
                shown(list).subList(0, 10));
    }

    @Test
    public void eventInfoContactAndBadgeShowWhatIsStored() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        View info = Hub.show(hub, "info").getView();
        RecyclerView cells = info.findViewById(R.id.recycler_event_info);
        // Tapping the cell with the Wi-Fi password copies it to the clipboard, which is checked
        // after the texts.
        Rows.click(cells, "spring2018");
        assertEquals(List.of("Primavera Forum 2018", "Two days of talks, workshops and networking on business and technology.",
                "Date", "April 19, 2030 - April 20, 2030", "Fira Montjuic, Hall 8", "Av. Reina Maria Cristina s/n, 08004 Barcelona",
                "Fira Montjuic, Hall 8", "Av. Reina Maria Cristina s/n", "Welcome party", "Passeig de Colom 1",
                "Website", "https://primavera.example", "Wi-Fi Primavera-Guest", "spring2018"), shown(info));
        ClipboardManager clipboard = (ClipboardManager) hub.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("spring2018", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The contact screen shows a single text.
        assertEquals(List.of("Questions? Write to info@primavera.example or call +34 930 000 018."),
                shown(Hub.show(hub, "contact").getView()));
        View badge = Hub.show(hub, "badge").getView();
        TextView code = badge.findViewById(R.id.badge_qr_code);
        // The badge code arrives asynchronously, so its text is polled until it is non-empty.
        assertTrue(Backend.await(() -> code.getText().length() > 0));
        assertEquals(List.of("Primavera Forum 2018", "Ana García", "Event director", "Primavera Forum",
                "Show this code at the entrance", "T6578-0001"), shown(badge));
        // The QR image is read back as pixels and decoded with ZXing, which checks that the image
        // encodes the same code the badge shows as text.
        Bitmap qr = ((BitmapDrawable) ((ImageView) badge.findViewById(R.id.badge_qr)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals("T6578-0001", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
    }
}

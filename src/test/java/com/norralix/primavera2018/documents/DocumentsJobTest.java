/*
 * Robolectric tests that drive the app's documents screens against a stub backend, which is
 * started once for the class and shared by both tests. Each test logs in through Hub, shows a
 * content screen, and uses rows to wait until a list holds an expected number of rows before
 * reading its titles. The first test goes from the folder list into a folder screen, then clicks a
 * document and checks both the VIEW intent it starts and the click that the backend logs. The
 * second test shows that opening the speakers screen leaves the documents and my documents lists
 * as they were.
 */
package com.norralix.primavera2018.documents;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.Backend;
import com.norralix.primavera2018.Host;
import com.norralix.primavera2018.Hub;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.Rows;
import com.norralix.primavera2018.api.PreferencesNorralix;

import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DocumentsJobTest {

    /**
     * The two documents outside any folder, in the order expected both before and after the
     * speakers screen refreshes.
     */
    private static final List<String> LOOSE = asList("Event guide", "Sponsor brochure");

    @BeforeClass
    public static void backend() throws Exception {
        // Both tests run against this one backend, which is stopped only after the last test of
        // the class.
        Backend.start();
    }

    @AfterClass
    public static void stop() {
        Backend.stop();
    }

    /**
     * Job 10: the documents outside folders and the folders; a folder lists what it holds; a
     * document opens its file (the click is logged); my documents lists the user's own.
     */
    @Test
    public void foldersDocumentsAndMyDocuments() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        Fragment documents = Hub.show(hub, "documents");
        // Exactly two folders must be listed before any title is read; a list that is still
        // loading fails with the rows it shows.
        RecyclerView folders = rows(documents, R.id.recycler_documents_folder, 2);
        assertEquals(asList("Presentations", "Practical information"), Rows.texts(folders, R.id.documents_title));
        assertEquals(LOOSE, Rows.texts(rows(documents, R.id.recycler_documents, 2), R.id.documents_title));

        Rows.click(folders, "Presentations");
        MapDocumentsActivity folder = Host.next(MapDocumentsActivity.class);
        RecyclerView held = folder.findViewById(R.id.recycler_documents);
        // The folder screen fills its list asynchronously, so the titles are read only once both
        // rows exist.
        assertTrue(Backend.await(() -> held.getAdapter().getItemCount() == 2));
        assertEquals(asList("Opening keynote slides", "Machine learning in practice"), Rows.texts(held, R.id.documents_title));
        Rows.click(held, "Machine learning in practice");
        // Takes the intent that the click started: a VIEW of the document's file URL rather than
        // another screen of the app.
        Intent open = shadowOf(folder).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("https://files.example/6578/ml.pdf"), open.getData());
        // Lets the app's pending requests finish, including the click log, before the stub's logs
        // are queried.
        Hub.idle();
        // Reads the io_doc_click log entries for Ana's token; their JSON text must name document 4
        // as the one clicked.
        assertTrue(Hub.post("stub_logs", "of", "io_doc_click", "token", PreferencesNorralix.getToken(hub))
                .getJSONArray("results").toString().contains("\"document\":\"4\""));

        assertEquals(Collections.singletonList("Your invoice"),
                Rows.texts(rows(Hub.show(hub, "my_documents"), R.id.recycler_documents, 1), R.id.documents_title));
    }

    /** The documents that the speakers screen refreshes stay this event's, the user's own apart. */
    @Test
    public void documentsStoredBySpeakersStayListed() throws Exception {
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        // The documents list is loaded and stored first, so that the refresh run by the speakers
        // screen comes after it.
        rows(Hub.show(hub, "documents"), R.id.recycler_documents, 2);
        RecyclerView speakers = Rows.list(Hub.show(hub, "speakers"), R.id.recyclerSpeakers);
        // A non-empty speakers list shows that the speakers request has been answered.
        assertTrue(Backend.await(() -> speakers.getAdapter().getItemCount() > 0));
        // Shown again, documents still lists the same two loose documents, and my documents still
        // lists only the invoice.
        assertEquals(LOOSE, Rows.texts(rows(Hub.show(hub, "documents"), R.id.recycler_documents, 2), R.id.documents_title));
        assertEquals(Collections.singletonList("Your invoice"),
                Rows.texts(rows(Hub.show(hub, "my_documents"), R.id.recycler_documents, 1), R.id.documents_title));
    }

    /** The list of the shown screen, once the app's requests are answered and it shows count rows. */
    private static RecyclerView rows(Fragment screen, int list, int count) throws Exception {
        // Running idle first lets the requests sent when the screen was shown get answered; the
        // assertion message is the shown rows' text, so a wrong count reports what was actually
        // listed.
        Hub.idle();
        RecyclerView rows = Rows.list(screen, list);
        assertTrue(Rows.shown(rows).toString(), Backend.await(() -> rows.getAdapter().getItemCount() == count));
        return rows;
    }
}

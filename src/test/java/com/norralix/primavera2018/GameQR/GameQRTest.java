/*
 * Robolectric tests of the QR game. A seed account opens the game's list from the hub's menu,
 * waits for its five objects and taps scan to start the scanner screen, into which Camera.scan
 * feeds a code. A code of a game object not yet found opens its page in a WebView screen and then
 * an answer dialog. Unknown and already found codes show only the dialog with a message. The
 * backend restarts before each test, so what one test scans is not seen by the next.
 */
package com.norralix.primavera2018.GameQR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.Backend;
import com.norralix.primavera2018.Camera;
import com.norralix.primavera2018.Host;
import com.norralix.primavera2018.Hub;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.Rows;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameQRTest {

    @Before
    public void backend() throws Exception {
        Backend.start();
    }

    @After
    public void stop() {
        Backend.stop();
    }

    /** The user opens the QR game and its scanner (the camera allowed). */
    private static GameQRScanActivity scanner(String email, String password) throws Exception {
        MapNorralixActivity hub = Hub.open(email, password);
        RecyclerView objects = Rows.list(Hub.show(hub, "game_qr"), R.id.recycler_game_qr);
        // The scan button is tapped only after all five game objects have loaded from the backend.
        assertTrue(Backend.await(() -> objects.getAdapter().getItemCount() == 5));
        // The camera permission is granted on the application before the scanner starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ((MapGameFragment) hub.getSupportFragmentManager().findFragmentById(R.id.content_map))
                .getView().findViewById(R.id.game_qr_scan).performClick();
        // The scan button starts the scanner screen, which Host.next waits for and builds.
        return Host.next(GameQRScanActivity.class);
    }

    /** The scanner's answer: its dialog, once shown. */
    private static Dialog answer() throws InterruptedException {
        // Answers appear asynchronously, so the latest dialog is polled until it is showing and
        // carries the message view of the answer layout.
        assertTrue(Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.export_leads_text) != null));
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Ana scans the Olivo stand: its page opens, the find is stored, Ok takes her back. */
    @Test
    public void aScannedCodeMarksItsObjectAndOpensItsPage() throws Exception {
        GameQRScanActivity scan = scanner("ana@primavera.example", "ana2018");
        Camera.scan(scan, "PRIM18-QR-3");
        // A code of a game object opens its page; the URL checked next is the one the page's
        // WebView loaded last.
        GameQROpenUrl page = Host.next(GameQROpenUrl.class);
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://primavera.example/qr/olivo", shadowOf(web).getLastLoadedUrl());
        Dialog found = answer();
        assertEquals("Olivo Foods stand", text(found, R.id.export_leads_title_text));
        // The dialog's no button dismisses the answer and finishes the scanner, as the next assert
        // checks.
        found.findViewById(R.id.export_leads_button_no).performClick();
        assertTrue(scan.isFinishing());
        // A fresh login gives a token for querying the backend directly.
        String token = Hub.login("ana@primavera.example", "ana2018").getString("token");
        // The third object in the backend's list is the one whose code was scanned, and its
        // scanned flag is now 1.
        JSONObject olivo = Hub.post("qr_object_get_event", "token", token, "event", "6578").getJSONArray("results").getJSONObject(2);
        assertEquals("PRIM18-QR-3", olivo.getString("code"));
        assertEquals(1, olivo.getInt("scanned"));
    }

    /** A code of no object and one found before say so; the last one to find congratulates. */
    @Test
    public void theScanAnswers() throws Exception {
        // In the seed, this account has already found the first object, and the third is its last
        // one to find.
        GameQRScanActivity scan = scanner("bruno@primavera.example", "bruno2018");
        Camera.scan(scan, "NOT-A-GAME-CODE");
        Dialog invalid = answer();
        // An unknown code answers with the invalid-code message, compared with the app's own
        // string resource.
        assertEquals(scan.getString(R.string.qr_invalid), text(invalid, R.id.export_leads_text));
        invalid.findViewById(R.id.export_leads_button_no).performClick();

        Camera.scan(scan, "PRIM18-QR-1");
        Dialog again = answer();
        assertEquals(scan.getString(R.string.qr_already_scanned), text(again, R.id.export_leads_text));
        again.findViewById(R.id.export_leads_button_no).performClick();

        Camera.scan(scan, "PRIM18-QR-3");
        // The last code still opens its page before the answer dialog.
        Host.next(GameQROpenUrl.class);
        Dialog last = answer();
        last.findViewById(R.id.export_leads_button_no).performClick();
        // Closing the last answer shows a further dialog, recognised by its congratulations
        // button.
        Dialog congratulations = ShadowDialog.getLatestDialog();
        assertTrue(congratulations.isShowing() && congratulations.findViewById(R.id.congratulations_button_ok) != null);
    }
}

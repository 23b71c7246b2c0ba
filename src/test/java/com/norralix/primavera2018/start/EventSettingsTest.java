package com.norralix.primavera2018.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.norralix.primavera2018.Backend;
import com.norralix.primavera2018.ClosedActivity;
import com.norralix.primavera2018.Host;
import com.norralix.primavera2018.Hub;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.SplashScreenMapActivity;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.container.ContainerMailActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** What the event's own data changes on the way in: a closed event, a forced update, a menu without home. */
@RunWith(RobolectricTestRunner.class)
public class EventSettingsTest {

    @AfterClass
    public static void stop() {
        Backend.stop();
    }

    private static Application launch(boolean loggedIn) throws Exception {
        Application app = Host.prepare();
        if (loggedIn) {
            JSONObject login = Hub.login("ana@primavera.example", "ana2018");
            PreferencesNorralix.setToken(app, login.getString("token"));
            PreferencesNorralix.setId(login.getInt("id"), app);
        }
        Host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return app;
    }

    @Test
    public void closedEventShowsTheBackendsText() throws Exception {
        Backend.start("{\"event\": {\"closed\": 1}}");
        launch(true);
        Host.next(SplashScreenMapActivity.class);
        ClosedActivity closed = Host.next(ClosedActivity.class);
        assertEquals("Primavera Forum 2018 has ended. Thank you for coming!",
                ((TextView) closed.findViewById(R.id.closed_text)).getText().toString());
    }

    /** A newer version asked for, and the store out of reach: the start goes on to the mail step. */
    @Test
    public void versionCheckFailsQuietlyOffline() throws Exception {
        Backend.start("{\"event\": {\"force_update_android\": \"9.0\"}}");
        launch(false);
        Host.next(ContainerMailActivity.class);
    }

    /** The backend does not know the app's event (no event code): the start offers to try again. */
    @Test
    public void unknownEventOffersARetry() throws Exception {
        Backend.start("{\"event\": {\"id\": 1}}");
        Application app = launch(false);
        assertTrue(Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(app.getString(R.string.try_again_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.general_retry_text)).getText().toString());
    }

    /** A menu that has no home of its own gets the app's home entry, in the drawer and the bottom bar. */
    @Test
    public void menuWithoutHomeGetsTheHubsOwnHome() throws Exception {
        Backend.start("{\"event\": {\"main_menu\": 0}, \"menu\": [{\"id\": 102, \"title\": \"Agenda\", \"icon\": \"sched\","
                + " \"type\": 0, \"content\": \"agenda\", \"page\": 102, \"admin\": 0, \"social\": 0, \"location\": 2,"
                + " \"at_home\": 1, \"pro\": 0, \"filters\": \"\"}]}");
        MapNorralixActivity hub = Hub.open("ana@primavera.example", "ana2018");
        String home = hub.getString(R.string.menu_home);
        assertTrue(Screens.drawer().contains(home));
        assertEquals(List.of(home, "Agenda"), Screens.bottomBar());
        assertEquals("MapHomeLayoutFragment", Hub.show(hub, "home").getClass().getSimpleName());
    }
}

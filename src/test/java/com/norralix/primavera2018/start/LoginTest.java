/*
 * Robolectric tests of login, driven the way a user drives it: text is set in each EditText, the
 * button is clicked, and Host.next picks up the screen that opens next. Each test goes from the
 * launcher through the mail step and the choose screen to the password step, or builds the events
 * box screen directly. After a good login the hub is reached, and the local EventDatabase is
 * checked against the hub's own answers for event 6578. Bad input is checked through the toast or
 * dialog it shows.
 */
package com.norralix.primavera2018.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.norralix.primavera2018.Backend;
import com.norralix.primavera2018.Host;
import com.norralix.primavera2018.Hub;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.SplashScreenMapActivity;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.container.ContainerChooseScreen;
import com.norralix.primavera2018.container.ContainerMailActivity;
import com.norralix.primavera2018.container.ContainerPasswordActivity;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.loginEventsbox.ChooseScreenEB;
import com.norralix.primavera2018.loginEventsbox.PasswordEB;
import com.norralix.primavera2018.model.Event;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 and 2: from the launcher through the mail and password steps into the hub. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stop() {
        Backend.stop();
    }

    /**
     * Prepares the app through Host and fires the package's launcher intent, as tapping the app
     * icon would, then expects the mail step to be the screen that opens.
     */
    private static ContainerMailActivity launch() throws Exception {
        Application app = Host.prepare();
        Host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return Host.next(ContainerMailActivity.class);
    }

    /**
     * Each call starts again from the launcher, so every test gets a fresh mail screen. Tapping
     * the send option on the choose screen is what leads on to the password step.
     */
    private static ContainerPasswordActivity passwordStep(String email) throws Exception {
        ContainerMailActivity mail = launch();
        ((EditText) mail.findViewById(R.id.container_mail)).setText(email);
        mail.findViewById(R.id.bt_next).performClick();
        Host.next(ContainerChooseScreen.class).findViewById(R.id.container_send).performClick();
        return Host.next(ContainerPasswordActivity.class);
    }

    /**
     * Only types and clicks, and never waits; callers wait for the outcome with Host.next or
     * Backend.await.
     */
    private static void logIn(ContainerPasswordActivity password, String passcode) {
        ((EditText) password.findViewById(R.id.container_pw)).setText(passcode);
        password.findViewById(R.id.bt_next).performClick();
    }

    @Test
    public void launcherLoadsTheEventAndOpensTheMailStep() throws Exception {
        // No login has happened yet, so event 6578 can only have been stored by the launcher path
        // before the mail step opened.
        ContainerMailActivity mail = launch();
        EventDatabase db = EventDatabase.getInstance(mail);
        assertEquals("Primavera Forum 2018", new DAOFactory().createMeetmapDAO().selectMeetmapById(db, 6578).getTitle());
        assertTrue(mail.findViewById(R.id.container_mail).isShown());
    }

    @Test
    public void mailAndPasswordSyncTheEventAndOpenTheHub() throws Exception {
        // The splash screen is taken first and the hub second, because the login opens them in
        // that order.
        logIn(passwordStep("ana@primavera.example"), "ana2018");
        Host.next(SplashScreenMapActivity.class);
        MapNorralixActivity hub = Host.next(MapNorralixActivity.class);
        EventDatabase db = EventDatabase.getInstance(hub);
        DAOFactory dao = new DAOFactory();
        // The token saved by the login is passed to the same hub calls, so each count compares
        // what the backend returns now with the rows stored locally; each pair must be equal.
        String token = PreferencesNorralix.getToken(hub);
        assertEquals(Hub.post("attendee_get_event", "event", "6578", "token", token).getJSONArray("results").length(),
                dao.createAttendeeDAO().select(db).size());
        assertEquals(Hub.post("e_speaker_get_event", "event", "6578", "token", token).getJSONArray("results").length(),
                dao.createSpeakerDAOImplem().select(db).size());
        assertEquals("Guides", dao.createSectionDAOImplem().selectSection(db, 1).getTitle());
        assertEquals("Everything you need to find your way around.", dao.createSectionDAOImplem().selectSection(db, 1).getDesc());
        assertEquals("Venue guide", dao.createSectionPageDAOImplem().selectSectionPage(db, 1).getTitle());
        assertEquals("Agenda", dao.createMenuDAOImplem().selectMenu(db, "agenda").getTitle());
        // Requires more than one sponsor, so a sync that stored only a single row fails here.
        assertTrue(dao.createSponsorDAOImplem().select(db).size() > 1);
    }

    @Test
    public void wrongPasswordUnknownMailAndEmptyFieldsShowTheirMessages() throws Exception {
        ContainerPasswordActivity password = passwordStep("ana@primavera.example");
        logIn(password, "nope");
        // The toast appears only after the backend answers, so the test waits for that exact text
        // before asserting it.
        Backend.await(() -> password.getString(R.string.login_code_match).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(password.getString(R.string.login_code_match), ShadowToast.getTextOfLatestToast());
        // Clearing the toasts means the next wait sees only a toast caused by the empty password,
        // not the one left over from the wrong password.
        ShadowToast.reset();
        logIn(password, "");
        Backend.await(() -> ShadowToast.getTextOfLatestToast() != null);
        // An empty password gives the same mismatch message as a wrong one.
        assertEquals(password.getString(R.string.login_code_match), ShadowToast.getTextOfLatestToast());

        // A new mail screen is launched with the mail field empty, so clicking next checks the
        // invalid-mail message.
        ContainerMailActivity mail = (ContainerMailActivity) Host.launch(new Intent(password, ContainerMailActivity.class));
        mail.findViewById(R.id.bt_next).performClick();
        // Screens.dialog gives "" until a dialog is showing, so this waits for any dialog to
        // appear.
        Backend.await(() -> !Screens.dialog().isEmpty());
        assertTrue(Screens.dialog().contains(mail.getString(R.string.ml_invalid_mail)));
        ((EditText) mail.findViewById(R.id.container_mail)).setText("nobody@primavera.example");
        mail.findViewById(R.id.bt_next).performClick();
        // Waits for this exact text rather than for any dialog, because the invalid-mail dialog
        // may still be the latest one showing.
        Backend.await(() -> Screens.dialog().contains(mail.getString(R.string.ml_account_not_exist)));
        assertTrue(Screens.dialog().contains(mail.getString(R.string.ml_account_not_exist)));
    }

    /** The events box path hands the chosen event on: the login goes into that event. */
    @Test
    public void eventsBoxPasswordLogsIntoTheEventPassed() throws Exception {
        // Skips the launcher: ChooseScreenEB is built directly with the mail under "email" and a
        // list holding one event under "event".
        Application app = Host.prepare();
        Event event = new Event();
        event.setId(6578);
        event.setLogo("");
        ArrayList<Event> events = new ArrayList<>();
        events.add(event);
        Intent intent = new Intent(app, ChooseScreenEB.class).putExtra("email", "ana@primavera.example")
                .putParcelableArrayListExtra("event", events);
        // Screens.tap lays out the window and finds the option by its shown label, since it is
        // tapped by text and not by an id.
        Screens.tap(Robolectric.buildActivity(ChooseScreenEB.class, intent).setup().get(), "Log in with password");
        PasswordEB password = Host.next(PasswordEB.class);
        ((EditText) password.findViewById(R.id.eb_container_pw)).setText("ana2018");
        Screens.tap(password, "Log in");
        // The test ends when the splash screen opens; reaching it is the only check that the login
        // into the passed event succeeded.
        Host.next(SplashScreenMapActivity.class);
    }
}

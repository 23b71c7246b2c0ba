/*
 * Drives the sign-in flows through the app's own screens against one backend, started once for the
 * class and stopped after it. Each flow calls mailStep() to launch the app from a prepared state
 * and submit an address, then follows the screens that Host.next returns in turn. Mailed codes are
 * read back from the backend's stub_outbox action, and member state is changed with stub_member
 * before the app is relaunched. The tests that use member 3 each set that member's status
 * themselves before acting. The offline test instead points api.url at a local address and
 * restores it afterwards.
 */
package com.norralix.primavera2018.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.Backend;
import com.norralix.primavera2018.Host;
import com.norralix.primavera2018.Hub;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.PendingActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.SplashScreenActivity;
import com.norralix.primavera2018.SplashScreenMapActivity;
import com.norralix.primavera2018.DynamicJoin.JoinDynamicActivity;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.container.ContainerChooseScreen;
import com.norralix.primavera2018.container.ContainerCodeActivity;
import com.norralix.primavera2018.container.ContainerCodeLoginActivity;
import com.norralix.primavera2018.container.ContainerMailActivity;
import com.norralix.primavera2018.container.ContainerPasswordActivity;
import com.norralix.primavera2018.container.ContainerRegisterActivity;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.sqlite.EventDatabase;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 and 4: a new account, approval, password recovery, the magic link, the saved state. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stop() {
        Backend.stop();
    }

    /**
     * Starts the app as a tap on its icon would, after Host.prepare, and submits the address. The
     * caller fetches whichever screen comes next.
     */
    private static ContainerMailActivity mailStep(String email) throws Exception {
        Application app = Host.prepare();
        Host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ContainerMailActivity mail = Host.next(ContainerMailActivity.class);
        ((EditText) mail.findViewById(R.id.container_mail)).setText(email);
        mail.findViewById(R.id.bt_next).performClick();
        return mail;
    }

    /** The codes mailed to this address, oldest first. */
    private static String mailedCode(String email, int index) throws Exception {
        JSONArray mails = Hub.post("stub_outbox", "mail", email).getJSONArray("results");
        // An index past either end makes getJSONObject throw, so asking for a code that was never
        // mailed fails the test.
        return mails.getJSONObject(index < 0 ? mails.length() + index : index).getString("code");
    }

    /**
     * Accepts the most recently shown dialog through its positive button.
     */
    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void newAccountConfirmsItsCodeFillsTheJoinFormAndEntersTheEvent() throws Exception {
        String email = "nora@primavera.example";
        mailStep(email);
        // The address is new, so the mail step raises a dialog, which yes() accepts to reach
        // registration.
        Backend.await(() -> !Screens.dialog().isEmpty());
        yes();
        ContainerRegisterActivity register = Host.next(ContainerRegisterActivity.class);
        ((EditText) register.findViewById(R.id.container_register_pass1)).setText("nora2018");
        ((EditText) register.findViewById(R.id.container_register_pass2)).setText("nora2018");
        ((CheckBox) register.findViewById(R.id.container_register_checkbox)).setChecked(true);
        register.findViewById(R.id.container_register_button).performClick();

        ContainerCodeActivity code = Host.next(ContainerCodeActivity.class);
        // The resend must produce the resend-done toast. The code typed next is taken at -1, so it
        // is the one from the resend.
        Screens.tap(code, "Send the code again");
        Backend.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(code.getString(R.string.login_register_code_resend_done), ShadowToast.getTextOfLatestToast());
        ((EditText) code.findViewById(R.id.activity_container_code_edittext)).setText(mailedCode(email, -1));

        // No button is tapped: typing the code into the field is enough for the join form to open.
        JoinDynamicActivity join = Host.next(JoinDynamicActivity.class);
        RecyclerView form = join.findViewById(R.id.recycler_view_dynamic_join);
        // Waits until the form has more than four items, so the fixed positions below exist.
        Backend.await(() -> form.getAdapter().getItemCount() > 4);
        // Lays out every row, so findViewHolderForAdapterPosition returns a holder even for
        // off-screen positions.
        Screens.showAll(form);
        ((EditText) form.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.dynamic_join_text)).setText("Nora");
        ((EditText) form.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.dynamic_join_text)).setText("Vega");
        // The last row holds the send button and the one before it the checkbox. With 7 items, the
        // checkbox is at 5 and the button at 6.
        int last = form.getAdapter().getItemCount() - 1;
        ((CheckBox) form.findViewHolderForAdapterPosition(last - 1).itemView.findViewById(R.id.dynamic_join_checkbox)).setChecked(true);
        form.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.dynamic_join_button).performClick();

        Host.next(SplashScreenMapActivity.class);
        MapNorralixActivity hub = Host.next(MapNorralixActivity.class);
        // The id is stored as a string and parsed for the database lookup. The check reads the
        // local database, so it proves the form's name was saved there.
        int id = Integer.parseInt(PreferencesNorralix.getId(hub));
        assertEquals("Nora", new DAOFactory().createAttendeeDAO().selectAttendee(EventDatabase.getInstance(hub), id).getName());
    }

    @Test
    public void pendingAccountWaitsUntilTheOrganiserApprovesIt() throws Exception {
        mailStep("carla@primavera.example");
        Host.next(ContainerChooseScreen.class).findViewById(R.id.container_send).performClick();
        ContainerPasswordActivity password = Host.next(ContainerPasswordActivity.class);
        ((EditText) password.findViewById(R.id.container_pw)).setText("carla2018");
        password.findViewById(R.id.bt_next).performClick();
        PendingActivity pending = Host.next(PendingActivity.class);
        // settle returns the intent of any activity started within 500 ms. Null means the pending
        // screen stayed where it was.
        assertEquals(null, Host.settle(500));

        // Marks member 3 with status 3 and validated on the backend. Relaunching the pending
        // screen's own intent must then move on to the splash.
        Hub.post("stub_member", "user", "3", "status", "3", "register_validated", "1");
        Host.launch(pending.getIntent());
        Host.next(SplashScreenMapActivity.class);
    }

    @Test
    public void forgottenPasswordMailsAPasscodeThatLogsIn() throws Exception {
        String email = "bruno@primavera.example";
        mailStep(email);
        Host.next(ContainerChooseScreen.class).findViewById(R.id.container_send).performClick();
        ContainerPasswordActivity password = Host.next(ContainerPasswordActivity.class);
        Screens.tap(password, "Forgot your password?");
        Backend.await(() -> !Screens.dialog().isEmpty());
        // The dialog must carry the title of the code-change alert. The newest mailed code is then
        // typed into the password field.
        assertTrue(Screens.dialog().contains(password.getString(R.string.login_code_change_alert_title)));
        ((EditText) password.findViewById(R.id.container_pw)).setText(mailedCode(email, -1));
        password.findViewById(R.id.bt_next).performClick();
        Host.next(SplashScreenMapActivity.class);
    }

    /** The organiser accepted Carla but her form is not sent: state 4, and every start leads to the form. */
    @Test
    public void magicLinkCodeLogsInAndTheSavedStateLeadsToTheJoinForm() throws Exception {
        String email = "carla@primavera.example";
        // Status 1 with validated 1 on member 3, set before the mail step so the login reads it.
        Hub.post("stub_member", "user", "3", "status", "1", "register_validated", "1");
        mailStep(email);
        Screens.tap(Host.next(ContainerChooseScreen.class), "Send me a login link");
        ContainerCodeLoginActivity code = Host.next(ContainerCodeLoginActivity.class);
        ((EditText) code.findViewById(R.id.activity_container_code_edittext)).setText(mailedCode(email, -1));
        Host.next(JoinDynamicActivity.class);
        // The login must have saved state 4. A fresh splash launch then has to lead to the join
        // form again.
        assertEquals(4, PreferencesNorralix.getState(code));

        Host.launch(new Intent(code, SplashScreenActivity.class));
        Host.next(JoinDynamicActivity.class);
    }

    /** A mistyped login code does not log in: the wrong or expired code message shows. */
    @Test
    public void aMistypedLoginCodeShowsTheExpiredMessage() throws Exception {
        String email = "ana@primavera.example";
        mailStep(email);
        Screens.tap(Host.next(ContainerChooseScreen.class), "Send me a login link");
        ContainerCodeLoginActivity code = Host.next(ContainerCodeLoginActivity.class);
        // The typed code differs from the mailed one in its first character: a leading 1 becomes 2
        // and anything else becomes 1. For example, 1234 becomes 2234 and 5678 becomes 1678.
        String mailed = mailedCode(email, -1);
        ((EditText) code.findViewById(R.id.activity_container_code_edittext)).setText((mailed.charAt(0) == '1' ? "2" : "1") + mailed.substring(1));
        assertTrue(Backend.await(() -> Screens.dialog().contains(code.getString(R.string.ml_expired_title))));
    }

    /** Offline, the launcher goes where the state saved by the last login says. */
    @Test
    public void offlineStartFollowsTheSavedState() throws Exception {
        Application app = Host.prepare();
        String api = System.getProperty("api.url");
        // Points the app at a local address the test expects to be unreachable, as the no-internet
        // toast checks confirm.
        System.setProperty("api.url", "http://127.0.0.1:9");
        try {
            // A saved token makes the launch behave as a returning login and follow the saved
            // state.
            PreferencesNorralix.setToken(app, "saved");
            // Indexed by state minus one: 1 leads to the hub, 2 to pending, and both 3 and 4 to
            // the join form.
            Class<?>[] screens = {MapNorralixActivity.class, PendingActivity.class, JoinDynamicActivity.class, JoinDynamicActivity.class};
            for (int state = 1; state <= 4; state++) {
                PreferencesNorralix.setState(state, app);
                // Cleared on each pass, so the toast check reads only this launch's toast.
                ShadowToast.reset();
                Host.launch(new Intent(app, SplashScreenActivity.class));
                Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
                // Leaving the retry dialog is what sends the start on to the screen chosen by the
                // saved state.
                ShadowDialog.getLatestDialog().findViewById(R.id.general_retry_button_exit).performClick();
                Intent started = Host.settle(1000);
                assertEquals("state " + state, screens[state - 1].getName(), started.getComponent().getClassName());
                assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
            }
        } finally {
            // Puts back the previous api.url even when an assertion fails, so later tests reach
            // the backend.
            System.setProperty("api.url", api);
        }
    }
}

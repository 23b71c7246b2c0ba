package com.norralix.primavera2018.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import com.norralix.primavera2018.Backend;
import com.norralix.primavera2018.Host;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.SplashScreenMapActivity;
import com.norralix.primavera2018.container.ContainerChooseScreen;
import com.norralix.primavera2018.container.ContainerMailActivity;
import com.norralix.primavera2018.container.ContainerPasswordActivity;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.sqlite.EventDatabase;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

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

    /** Job 1: the launcher loads the event and, with no token, opens the mail step. */
    private static ContainerMailActivity start() throws Exception {
        Application app = Host.prepare();
        Host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return Host.next(ContainerMailActivity.class);
    }

    @Test
    public void mailAndPasswordOpenTheHub() throws Exception {
        ShadowLog.stream = System.out;
        ContainerMailActivity mail = start();
        ((EditText) mail.findViewById(R.id.container_mail)).setText("ana@primavera.example");
        mail.findViewById(R.id.bt_next).performClick();
        ContainerChooseScreen choose = Host.next(ContainerChooseScreen.class);
        choose.findViewById(R.id.container_send).performClick();
        ContainerPasswordActivity password = Host.next(ContainerPasswordActivity.class);
        ((EditText) password.findViewById(R.id.container_pw)).setText("ana2018");
        password.findViewById(R.id.bt_next).performClick();
        Host.next(SplashScreenMapActivity.class);
        MapNorralixActivity hub = Host.next(MapNorralixActivity.class);
        EventDatabase db = EventDatabase.getInstance(hub);
        DAOFactory dao = new DAOFactory();
        assertEquals(11, dao.createAttendeeDAO().select(db).size());
    }
}

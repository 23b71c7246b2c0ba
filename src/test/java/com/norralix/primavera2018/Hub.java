package com.norralix.primavera2018;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.norralix.primavera2018.api.PreferencesNorralix;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Opens the hub as a logged-in user: the seed account logs in at the backend stand-in (what the
 * login screens do, tested in their own job), then the launcher runs with the saved token through
 * the membership check and the sync of SplashScreenMapActivity into MapNorralixActivity.
 */
public final class Hub {

    private Hub() {
    }

    public static MapNorralixActivity open(String email, String password) throws Exception {
        Application app = Host.prepare();
        JSONObject login = login(email, password);
        PreferencesNorralix.setToken(app, login.getString("token"));
        PreferencesNorralix.setId(login.getInt("id"), app);
        Host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Host.next(SplashScreenMapActivity.class);
        return Host.next(MapNorralixActivity.class);
    }

    /** The backend's reply to a login of the seed account (token, id). */
    public static JSONObject login(String email, String password) throws Exception {
        return post("event_login", "email", email, "passcode", password, "os", "android", "event", "6578");
    }

    /**
     * Opens the hub's menu entry of a content key (as in the menu sent by the backend) as a tap in
     * the drawer does; returns the fragment that the hub shows for it.
     */
    public static Fragment show(MapNorralixActivity hub, String content) {
        int id = new SplashScreenMapActivity().menuGetIdNav(content, 0, 0);
        hub.onNavigationItemSelected(MapNorralixActivity.navigationView.getMenu().findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
        return hub.getSupportFragmentManager().findFragmentById(R.id.content_map);
    }

    /** A form POST of the given name/value pairs to the backend stand-in; its JSON reply. */
    public static JSONObject post(String action, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder("action=" + action);
        for (int i = 0; i < pairs.length; i += 2) {
            form.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("api.url") + "/api/index.php").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = http.getInputStream()) {
            in.transferTo(body);
        }
        return new JSONObject(body.toString("UTF-8"));
    }
}

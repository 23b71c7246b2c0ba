package com.norralix.primavera2018;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.singleton.VolleySingleton;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Opens the hub as a logged-in user: the seed account logs in at the backend stand-in (what the
 * login screens do, tested in their own job), then the launcher runs with the saved token through
 * the membership check and the sync of SplashScreenMapActivity into MapNorralixActivity.
 */
public final class Hub {

    private static int opened;
    private static final AtomicInteger tasks = new AtomicInteger();

    private Hub() {
    }

    public static MapNorralixActivity open(String email, String password) throws Exception {
        Application app = Host.prepare();
        // requests of earlier tests, whose answers the end of their test dropped, are not waited for
        opened = queue().getSequenceNumber();
        // the app's AsyncTasks run as they do by default, one after another, and are counted
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            tasks.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    tasks.decrementAndGet();
                }
            });
        });
        JSONObject login = login(email, password);
        PreferencesNorralix.setToken(app, login.getString("token"));
        PreferencesNorralix.setId(login.getInt("id"), app);
        Host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Host.next(SplashScreenMapActivity.class);
        return Host.next(MapNorralixActivity.class);
    }

    /**
     * Runs the main looper until every request and background task that the app has started is
     * done, as a user who waits for a screen to load before going on (30 s at most).
     */
    public static void idle() throws ReflectiveOperationException, InterruptedException {
        RequestQueue queue = queue();
        Backend.await(() -> {
            int[] open = {0};
            queue.cancelAll(request -> request.getSequence() > opened && ++open[0] < 0);
            return open[0] == 0 && tasks.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    /** The app's one request queue. */
    public static RequestQueue queue() throws ReflectiveOperationException {
        java.lang.reflect.Field field = VolleySingleton.class.getDeclaredField("mRequestQueue");
        field.setAccessible(true);
        return (RequestQueue) field.get(VolleySingleton.getInstance(RuntimeEnvironment.getApplication()));
    }

    /** The backend's reply to a login of the seed account (token, id). */
    public static JSONObject login(String email, String password) throws Exception {
        return post("event_login", "email", email, "passcode", password, "os", "android", "event", "6578");
    }

    /**
     * Opens the hub's menu entry of a content key (as in the menu sent by the backend) as a tap in
     * the drawer does, and waits until it has loaded; returns the fragment that the hub shows for it.
     */
    public static Fragment show(MapNorralixActivity hub, String content) {
        int id = new SplashScreenMapActivity().menuGetIdNav(content, 0, 0);
        hub.onNavigationItemSelected(MapNorralixActivity.navigationView.getMenu().findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = hub.getSupportFragmentManager().findFragmentById(R.id.content_map);
        try {
            idle();
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return shown;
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

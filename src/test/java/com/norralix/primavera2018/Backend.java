package com.norralix.primavera2018;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

/**
 * Starts the backend stand-in (stubs/backend/server.py) on a free port with fresh seed data and
 * points the app at it through the api.url setting. One per test class: start in @BeforeClass,
 * stop in @AfterClass. Tests of live updates also call startLive.
 */
public final class Backend {

    private static Process process;
    private static Process live;

    private Backend() {
    }

    public static String start() throws Exception {
        return start("");
    }

    /** As start, with SEED_OVERRIDES: a JSON object merged over the seed (see store.py). */
    public static String start(String overrides) throws Exception {
        stop();
        seedOverrides = overrides;
        process = launch("python3", "stubs/backend/server.py", "--port", "0");
        seedOverrides = "";
        String url = "http://127.0.0.1:" + portOf(process);
        System.setProperty("api.url", url);
        return url;
    }

    /**
     * Starts the live stand-in (stubs/live/server.js, after npm ci there) on port 8000, where
     * SocketInstance.URL points through stubs/hosts, once per JVM; a server already on the port is
     * used as it is. The app's live socket is made anew.
     */
    public static synchronized void startLive() throws Exception {
        // as in a new app process: no socket left over from tests that ran with no live server
        com.norralix.primavera2018.sqlite.SocketInstance.disconnect();
        java.lang.reflect.Field socket = com.norralix.primavera2018.sqlite.SocketInstance.class.getDeclaredField("iSocket");
        socket.setAccessible(true);
        socket.set(null, null);
        if (live != null) {
            return;
        }
        try (java.net.Socket taken = new java.net.Socket("127.0.0.1", 8000)) {
            return;
        } catch (java.io.IOException free) {
            Process started = launch("node", "stubs/live/server.js", "--port", "8000");
            portOf(started);
            live = started;
            Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
        }
    }

    private static String seedOverrides = "";

    private static Process launch(String... command) throws Exception {
        File root = new File(System.getProperty("project.basedir", "."));
        ProcessBuilder builder = new ProcessBuilder(command).directory(root).redirectErrorStream(true);
        builder.environment().put("SEED_OVERRIDES", seedOverrides);
        return builder.start();
    }

    /** Reads the "PORT n" line that a stand-in prints once it listens, then drains its output. */
    private static String portOf(Process started) throws Exception {
        BufferedReader out = new BufferedReader(new InputStreamReader(started.getInputStream()));
        String line = out.readLine();
        if (line == null || !line.startsWith("PORT ")) {
            started.destroy();
            throw new IllegalStateException("stand-in did not start: " + line);
        }
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) { }
            } catch (Exception ignored) {
            }
        });
        drain.setDaemon(true);
        drain.start();
        return line.substring(5).trim();
    }

    public static void stop() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }

    /** Runs the main looper while the network thread works, until done holds (30 s at most). */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }
}

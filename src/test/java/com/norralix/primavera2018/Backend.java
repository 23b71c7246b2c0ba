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
 * stop in @AfterClass.
 */
public final class Backend {

    private static Process process;

    private Backend() {
    }

    public static String start() throws Exception {
        stop();
        File root = new File(System.getProperty("project.basedir", "."));
        process = new ProcessBuilder("python3", "stubs/backend/server.py", "--port", "0")
                .directory(root).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line = out.readLine();
        if (line == null || !line.startsWith("PORT ")) {
            throw new IllegalStateException("backend stand-in did not start: " + line);
        }
        String url = "http://127.0.0.1:" + line.substring(5).trim();
        System.setProperty("api.url", url);
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) { }
            } catch (Exception ignored) {
            }
        });
        drain.setDaemon(true);
        drain.start();
        return url;
    }

    public static void stop() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }

    /** Runs the main looper while the network thread works, until done holds (10 s at most). */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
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

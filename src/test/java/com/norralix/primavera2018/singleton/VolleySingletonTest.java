package com.norralix.primavera2018.singleton;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.volley.VolleyError;
import com.norralix.primavera2018.api.IResult;
import com.norralix.primavera2018.api.SettingsAPI;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class VolleySingletonTest {

    @Test
    public void apiUrlSendsTheRequestsOfAnApiClassToThatServer() throws Exception {
        final String reply = "{\"error\":0,\"error_name\":\"\",\"total\":1}";
        final List<String> requests = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            byte[] body = reply.getBytes(UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("api.url", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            final String[] result = new String[2];
            new SettingsAPI(new IResult() {
                @Override
                public void notifySuccess(String requestType, String response) {
                    result[0] = requestType;
                    result[1] = response;
                }

                @Override
                public void notifyError(String requestType, VolleyError error) {
                    result[0] = "error: " + error;
                }
            }, RuntimeEnvironment.getApplication()).getSettings();

            for (int i = 0; i < 500 && result[0] == null; i++) {
                Thread.sleep(20);
                shadowOf(getMainLooper()).idle();
            }

            assertEquals("event_get_settings", result[0]);
            assertEquals(reply, result[1]);
            assertEquals(1, requests.size());
            // The code's https://events.example host is replaced; path and form body are kept.
            assertTrue(requests.get(0), requests.get(0).startsWith("/api/index.php "));
            assertTrue(requests.get(0), requests.get(0).contains("action=event_get_settings"));
        } finally {
            System.clearProperty("api.url");
            server.stop(0);
        }
    }
}

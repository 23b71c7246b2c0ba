/*
 * Keeps one socket.io client Socket for the event server, created on the first getInstance call,
 * and lets callers tear it down through disconnect.
 */
package com.norralix.primavera2018.sqlite;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.net.URISyntaxException;

public class SocketInstance {

    public static final String URL = "http://live.eventapp.example:8000";

    private static Socket iSocket = null;

    public static synchronized Socket getInstance() {
        if(null == iSocket) {
            try {
                // the options restrict the socket to the polling transport
                IO.Options opts = new IO.Options();
                opts.transports = new String[]{ "polling" };
                iSocket = IO.socket(URL, opts);
            } catch (URISyntaxException e) {
                throw new RuntimeException(e);
            }
        }
        return iSocket;
    }

    /**
     * disconnect removes every listener with off() before closing. It leaves iSocket set, so a
     * later getInstance returns this same Socket rather than building a new one.
     */
    public static void disconnect() {
        if(iSocket == null) return;
        iSocket.off();
        iSocket.disconnect();
    }

}

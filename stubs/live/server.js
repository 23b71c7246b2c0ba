// Stand-in for the event platform's live server (socket.io 1.x, which the app reaches at
// sqlite.SocketInstance.URL, port 8000): relays each event that the app emits to the other clients
// as the *_received_* event that the app's listeners wait for, and keeps the users online per event
// (users_list_<ev>, user_connected_<ev>, user_disconnected_<ev>).
// Run: node stubs/live/server.js [--port N] (or PORT=N; default 8000; 0 = a free port). Prints "PORT N".
'use strict';
const http = require('http');
const arg = process.argv.indexOf('--port');
const port = Number(arg > 0 ? process.argv[arg + 1] : process.env.PORT || 8000);

// Emitted event -> [name, ...args] of the event sent to the other clients (ev = the event id).
const relays = {
    send_board: (response, board, ev) => [`board_received_${ev}_${board}`, response],
    like_board_message: (msg, board, ev) => [`like_board_message_received_${ev}_${board}`, msg],
    dislike_board_message: (msg, board, ev) => [`dislike_board_message_received_${ev}_${board}`, msg],
    send_message: (response, to, ev) => [`message_received_${ev}_${to}`, response],
    // the app sends the backend's qa_add reply; its listener takes the question and its state
    qa_add: (response, sala, ev) => {
        const q = JSON.parse(response).result;
        return q && [`qa_change_status_received_${ev}_${sala}`, q, q.state];
    },
    // likes go to the sender too: its app counts its own like only from this event
    qa_add_like: (qa, sala, ev) => [`qa_add_like_received_${ev}_${sala}`, qa],
    qa_remove_like: (qa, sala, ev) => [`qa_remove_like_received_${ev}_${sala}`, qa],
    // no listener in the app waits for this one (the organisers' side does)
    meeting_update: (meeting, status, ev) => [`meeting_update_received_${ev}`, meeting, status],
};

const toAll = new Set(['qa_add_like', 'qa_remove_like']);

const online = new Map(); // socket -> {user, ev}, set by user_connection
const usersOf = (ev) => [...new Set([...online.values()].filter((o) => o.ev == ev).map((o) => o.user))];

const server = http.createServer();
const io = require('socket.io')(server);

io.on('connection', (socket) => {
    for (const [event, relay] of Object.entries(relays)) {
        socket.on(event, (...args) => {
            let out;
            try {
                out = relay(...args);
            } catch (e) {
                console.log(`${event}: ${e.message}`);
            }
            if (out) (toAll.has(event) ? io : socket.broadcast).emit(...out);
        });
    }

    socket.on('user_connection', (user, token, ev) => {
        leave(socket);
        const known = usersOf(ev).includes(user);
        online.set(socket, { user, ev });
        socket.emit(`users_list_${ev}`, usersOf(ev).map((id) => ({ user_id: id })));
        if (!known) socket.broadcast.emit(`user_connected_${ev}`, { user_id: user });
    });

    socket.on('disconnect', () => leave(socket));
});

function leave(socket) {
    const o = online.get(socket);
    if (!o) return;
    online.delete(socket);
    if (!usersOf(o.ev).includes(o.user)) io.emit(`user_disconnected_${o.ev}`, { user_id: o.user });
}

server.listen(port, () => console.log(`PORT ${server.address().port}`));

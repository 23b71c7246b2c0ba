#!/usr/bin/env python3
"""Stand-in for the app's HTTP backend (the event platform's /api/index.php, /api/chat.php,
/api/access.php and /rl.php). Python standard library only.

    python3 stubs/backend/server.py --port N      (N = 0: a free port, printed as "PORT <n>")

Every request is a form POST (or GET) with an `action` field. The action is looked up in the
handlers that the modules of actions/ register with @action("name"); each returns a dict that is
sent as JSON with `error` (0 = ok) and `error_name` added. An unknown action answers error 1.
State (seeded from seed_6578.json) lives in memory for the server's life.
"""
import argparse, importlib, json, os, pkgutil, sys, urllib.parse
from email.parser import BytesParser
from email.policy import HTTP
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
sys.path.insert(0, HERE)
import store  # noqa: E402

HANDLERS = {}


def action(*names):
    def register(fn):
        for name in names:
            HANDLERS[name] = fn
        return fn
    return register


class ApiError(Exception):
    """Raised by a handler: answers {"error": code, "error_name": name} plus extra fields."""
    def __init__(self, code, name, **extra):
        super().__init__(name)
        self.code, self.name, self.extra = code, name, extra


def load_actions():
    import actions
    for info in pkgutil.iter_modules(actions.__path__):
        importlib.import_module("actions." + info.name)


def dispatch(params, path):
    name = params.get("action", "")
    fn = HANDLERS.get(name)
    if fn is None:
        return {"error": 1, "error_name": "unknown_action"}
    try:
        with store.LOCK:
            reply = fn(params) or {}
    except ApiError as e:
        reply = dict(e.extra, error=e.code, error_name=e.name)
    reply.setdefault("error", 0)
    reply.setdefault("error_name", "")
    return reply


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        if os.environ.get("BACKEND_LOG"):
            sys.stderr.write("backend: " + fmt % args + "\n")

    def _params(self):
        url = urllib.parse.urlsplit(self.path)
        params = {k: v[-1] for k, v in urllib.parse.parse_qs(url.query, keep_blank_values=True).items()}
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length) if length else b""
        ctype = self.headers.get("Content-Type", "")
        if ctype.startswith("multipart/form-data"):
            form = BytesParser(policy=HTTP).parsebytes(b"Content-Type: " + ctype.encode() + b"\r\n\r\n" + body)
            for part in form.iter_parts():
                name = part.get_param("name", header="content-disposition")
                params[name] = part.get_filename() or part.get_payload(decode=True).decode("utf-8", "replace")
        elif body:
            for k, v in urllib.parse.parse_qs(body.decode("utf-8", "replace"), keep_blank_values=True).items():
                params[k] = v[-1]
        return url.path, params

    def _answer(self):
        path, params = self._params()
        data = json.dumps(dispatch(params, path)).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_POST = _answer
    do_GET = _answer


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--host", default="127.0.0.1")
    args = parser.parse_args()
    load_actions()
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    print("PORT %d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    sys.modules.setdefault("server", sys.modules[__name__])
    main()

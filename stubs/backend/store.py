"""The backend stand-in's state: the seed data of event 6578, loaded once, changed in memory, and the
helpers the action modules share.

SEED_OVERRIDES (environment variable): a JSON object merged over the seed at start, objects key by
key and any other value replaced, e.g. SEED_OVERRIDES='{"event": {"closed": 1}}' for a closed event.
"""
import json, os, random, threading, time, uuid

HERE = os.path.dirname(os.path.abspath(__file__))
LOCK = threading.RLock()


def merge(base, over):
    """Writes over into base: objects merged key by key, other values replaced."""
    for key, value in over.items():
        both = isinstance(value, dict) and isinstance(base.get(key), dict)
        base[key] = merge(base[key], value) if both else value
    return base


DATA = merge(json.load(open(os.path.join(HERE, "seed_6578.json"), encoding="utf-8")),
             json.loads(os.environ.get("SEED_OVERRIDES") or "{}"))
TOKENS = {}  # token -> user id
CODES = {}   # magic-link code uid -> {"user", "code", "time"}
OUTBOX = []  # the mails the stand-in "sends": {"to", "subject", "code"}


def now():
    return time.strftime("%Y-%m-%d %H:%M:%S")


def new_token(user_id):
    token = uuid.uuid4().hex
    TOKENS[token] = user_id
    return token


def new_code():
    return "%06d" % random.randrange(1000000)


def send_mail(to, subject, code):
    OUTBOX.append({"to": to, "subject": subject, "code": code})


def next_id(items):
    return max([int(i.get("id", 0)) for i in items] + [0]) + 1


def find(items, item_id):
    """The item of the list with this id, or None."""
    return next((i for i in items if str(i["id"]) == str(item_id)), None)


def error(code, name):
    from server import ApiError  # imported late: server imports this module first
    return ApiError(code, name)


def check_event(p):
    """Error 6 when the call names an event other than this one."""
    if "event" in p and p["event"] != str(DATA["event"]["id"]):
        raise error(6, "event_not_found")


def user(p):
    """The id of the user whose token the call carries: error 9 for an unknown token."""
    check_event(p)
    if p.get("token") not in TOKENS:
        raise error(9, "invalid_token")
    return TOKENS[p["token"]]


def mark(user_id, kind, item_id):
    """(favorite 0|1, note) of the user for an item of a kind (attendee, speaker, sponsor, exhibitor)."""
    mine = lambda m: m["user"] == user_id and m["type"] == kind and m["item"] == item_id
    return (int(any(map(mine, DATA.get("favorites", [])))),
            next((n["text"] for n in DATA.get("notes", []) if mine(n)), ""))


def field_value(attendee, field):
    """An attendee's value of a dynamic field: its own key when the field's ref names one (name,
    company, img, lang, networking...), else its "fields" entry."""
    ref = field["ref"]
    return str(attendee[ref]) if ref in attendee else attendee["fields"].get(str(field["id"]), "")


def public_attendee(attendee, viewer):
    """An attendee as the attendee lists send it to the viewer."""
    out = {k: v for k, v in attendee.items() if k not in ("fields", "updated")}
    out["fields"] = [{"id": f["id"], "value": v} for f in DATA["fields"] for v in [field_value(attendee, f)] if v]
    out["is_favorite"], out["note"] = mark(viewer, "attendee", attendee["id"])
    return out

"""Agenda actions: the sessions as the caller sees them (registered, slot, waiting list, rating) and
their categories, and the calls that change the caller's part. A session keeps its registered
users, its waiting list and its rates (user -> 1..5); a slot keeps its users. The seed gives of a
session only what differs from DEFAULTS.
Error codes: 6 unknown session or slot, 9 unknown token; session_set 4 full; session_unset 3 not
registered; session_set_slot 5 already in a slot of the session, 7 slot over (by config.clock),
3 slot full, 8 a slot of another session at the same time; session_unset_slot 4 not in the slot;
session_add_queue 5 already queued or registered, 4 no waiting list or places left;
session_remove_queue 4 not queued."""
import copy
from server import action, ApiError
from actions.sync import listed
import store

D = store.DATA
STATE = ("users", "waiting", "rates", "slots")
DEFAULTS = dict(url="", no_end_time=0, limited=0, capacity=0, queue=0, hidden_detail=0, categories=[], list_speakers=[],
                moderators=[], sponsors=[], streaming_activated=0, streaming_platform="youtube", streaming_content="",
                qa_session=0, qa_activated=0, polls_session=0, polls_activated=0, channel_activated=0, channel=0,
                url_out_activated=0, url_out="", users=[], waiting=[], rates={}, slots=[])
for s in D["agenda"]:
    for key, value in DEFAULTS.items():
        s.setdefault(key, copy.deepcopy(value))


def clock():
    """The stand-in's "now" for sessions: config.clock when set, else the real time."""
    return D["config"].get("clock") or store.now()


def session(p, key="id"):
    s = store.find(D["agenda"], p.get(key))
    if s is None:
        raise ApiError(6, "session_not_found")
    return s


def full(s):
    return s["limited"] == 1 and len(s["users"]) >= s["capacity"]


def public(s, uid):
    """A session as agenda_get sends it to the user."""
    rates = list(s["rates"].values())
    slots = [dict(id=x["id"], time_start=x["time_start"], time_end=x["time_end"], capacity=x["capacity"],
                  assistance=len(x["users"]), my=int(uid in x["users"])) for x in s["slots"]]
    return dict({k: v for k, v in s.items() if k not in STATE}, slots=slots, slot=int(bool(slots)),
                my=int(uid in s["users"] or any(x["my"] for x in slots)), assistance=len(s["users"]),
                im_queue=int(uid in s["waiting"]), rated=round(sum(rates) / len(rates), 2) if rates else 0.0,
                times_rated=len(rates), my_rate=s["rates"].get(str(uid), 0),
                speakers=", ".join("%(name)s %(last_name)s" % store.find(D["speakers"], i) for i in s["list_speakers"]))


@action("agenda_get")
def agenda_get(p):
    uid = store.user(p)
    return {"total": len(D["agenda"]), "results": [public(s, uid) for s in D["agenda"]]}


@action("cat_agenda_get")
def cat_agenda_get(p):
    return listed(p, "agenda_categories")


@action("session_set", "session_unset")
def session_set(p):
    """Registers (limited session) or bookmarks the session; unset undoes it."""
    uid, s = store.user(p), session(p)
    if p["action"] == "session_unset":
        if uid not in s["users"]:
            raise ApiError(3, "not_registered")
        s["users"].remove(uid)
    elif uid not in s["users"]:
        if full(s):
            raise ApiError(4, "session_full")
        s["users"].append(uid)
        if uid in s["waiting"]:
            s["waiting"].remove(uid)


def slot(p):
    """(session, slot) of the slot id in "id"."""
    found = next(((s, x) for s in D["agenda"] for x in s["slots"] if str(x["id"]) == p.get("id")), None)
    if found is None:
        raise ApiError(6, "slot_not_found")
    return found


@action("session_set_slot")
def session_set_slot(p):
    uid, (s, x) = store.user(p), slot(p)
    if any(uid in y["users"] for y in s["slots"]):
        raise ApiError(5, "already_registered")
    if "%s %s" % (s["date"], x["time_end"]) <= clock():
        raise ApiError(7, "slot_took_place")
    if len(x["users"]) >= x["capacity"]:
        raise ApiError(3, "slot_full")
    if any(uid in y["users"] and o["date"] == s["date"] and y["time_start"] < x["time_end"]
           and x["time_start"] < y["time_end"] for o in D["agenda"] if o is not s for y in o["slots"]):
        raise ApiError(8, "booked_at_same_time")
    x["users"].append(uid)


@action("session_unset_slot")
def session_unset_slot(p):
    uid, (s, x) = store.user(p), slot(p)
    if uid not in x["users"]:
        raise ApiError(4, "not_registered")
    x["users"].remove(uid)


@action("session_add_queue")
def session_add_queue(p):
    """Only a full session with a waiting list (queue 1) takes the caller in its queue."""
    uid, s = store.user(p), session(p, "session")
    if uid in s["waiting"] or uid in s["users"]:
        raise ApiError(5, "already_in_queue")
    if not s["queue"] or not full(s):
        raise ApiError(4, "no_waiting_list")
    s["waiting"].append(uid)


@action("session_remove_queue")
def session_remove_queue(p):
    uid, s = store.user(p), session(p, "session")
    if uid not in s["waiting"]:
        raise ApiError(4, "not_in_queue")
    s["waiting"].remove(uid)


@action("session_set_rate")
def session_set_rate(p):
    """The caller's rate (a later one replaces it); rated is the average of all."""
    uid, s = store.user(p), session(p, "session")
    s["rates"][str(uid)] = int(p.get("rate") or 0)

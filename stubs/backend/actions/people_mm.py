"""1-to-1 meetings beside actions/meetings.py (the same mm_meetings, sent with its view): the session
menu's config, a session's hosts (mm_hosts: session id -> attendee ids; in a stand session, the
stands' staff too) and slots (each sched cut into SLOT minutes), a request in a free slot, the
video call's in/out, feedback, and the interests of type 1 sessions (mm_requests: user_set asks
user_get, who may accept).
A slot is busy for a user who has an accepted meeting then; a host's used meetings are its accepted
ones in the session (limit max_meetings_host, 0 none). Every action needs the token of a login
(error 9); 6 unknown session, host, meeting or request; 4 the caller names itself.
mm_request (SendSPRequestActivity): 4 a meeting with this host already asked or accepted in the
session, 6 the caller's asked or accepted meetings there reached max_meetings_user, 7 the host is
full, 5 slot taken (not a slot of the session, or the host or the caller busy then).
mm_add_request: 3 already asked. mm_accept: 4 not the asked one."""
from datetime import datetime, timedelta
from server import action, ApiError
from actions.meetings import view, mine, meeting
import store

D = store.DATA
SLOT = timedelta(minutes=15)  # the length of the seed's meetings


def session(p):
    s = store.find(D["mm_sessions"], p.get("session"))
    if s is None:
        raise ApiError(6, "session_not_found")
    return s


def hosts(s):
    """mm_hosts' list; a stand session's hosts are the staff of the exhibitors with meetings on."""
    staff = [e["user"] for e in D["exhibitors"] if e["user"] and e.get("meetings_activated")]
    return D["mm_hosts"].get(str(s["id"]), []) + (staff if s["type_exhibitor"] == 1 else [])


def host(s, p, uid):
    """The session's host that the call names in "user"."""
    hid = next((h for h in hosts(s) if str(h) == p.get("user")), None)
    if hid is None:
        raise ApiError(6, "host_not_found")
    if hid == uid:
        raise ApiError(4, "own_user")
    return hid


def live(uid, s):
    """The user's meetings asked or accepted in session s."""
    return [m for m in mine(uid) if m["session"] == s["id"] and m["status"] in (0, 1)]


def used(uid, s):
    """(accepted meetings of the user in session s, whether they reach max_meetings_host)."""
    n = sum(m["status"] == 1 for m in live(uid, s))
    return n, bool(s["max_meetings_host"]) and n >= s["max_meetings_host"]


def slots(s):
    out, fmt = [], "%H:%M:%S"
    for sc in s["scheds"]:
        t, end = (datetime.strptime(sc["date"] + sc[k], "%Y-%m-%d" + fmt) for k in ("time_start", "time_end"))
        while t + SLOT <= end:
            out.append({"date": sc["date"], "time_start": t.strftime(fmt), "time_end": (t + SLOT).strftime(fmt)})
            t += SLOT
    return out


def free(s, *users):
    busy = {(m["date"], m["time_start"]) for u in users for m in mine(u) if m["status"] == 1}
    return [x for x in slots(s) if (x["date"], x["time_start"]) not in busy]


@action("mm_get_config")
def mm_get_config(p):
    store.user(p)
    return dict(D["mm_config"])


@action("mm_get_hosts", "mm_get_hosts_multi")
def mm_get_hosts(p):
    """The session's hosts (the caller too, when one): m_me 1 when it has a meeting asked or accepted
    with the caller, available 1 when it is not full and has a free slot; my_meetings the caller's
    meetings asked or accepted in the session."""
    uid, s = store.user(p), session(p)
    mine_live, rows = live(uid, s), []
    for a in (store.find(D["attendees"], h) for h in hosts(s)):
        n, full = used(a["id"], s)
        rows.append({"id": a["id"], "name": a["name"], "last_name": a["last_name"], "company": a["company"],
                     "m_me": int(any(a["id"] in (m["host"], m["guest"]) for m in mine_live)), "m_complete": int(full),
                     "available": int(not full and bool(free(s, a["id"]))),
                     "num_meetings_max": s["max_meetings_host"], "num_meetings_used": n})
    return {"my_meetings": [view(m, uid) for m in mine_live], "results": rows}


@action("mm_get_session_users", "mm_get_session_users_multi")
def mm_get_session_users(p):
    uid = store.user(p)
    return {"results": [h for h in hosts(session(p)) if h != uid]}


@action("mm_get_meetings_session")
def mm_get_meetings_session(p):
    store.user(p)
    return {"slots": slots(session(p))}


@action("mm_get_slots_user")
def mm_get_slots_user(p):
    """The session's slots free for both the caller and the host "user"."""
    uid, s = store.user(p), session(p)
    return {"results": free(s, uid, host(s, p, uid))}


@action("mm_request")
def mm_request(p):
    uid, s = store.user(p), session(p)
    hid, mine_live = host(s, p, uid), live(uid, s)
    if any(hid in (m["host"], m["guest"]) for m in mine_live):
        raise ApiError(4, "already_requested")
    if s["max_meetings_user"] and len(mine_live) >= s["max_meetings_user"]:
        raise ApiError(6, "user_limit")
    if used(hid, s)[1]:
        raise ApiError(7, "host_full")
    when = (p.get("date"), p.get("time_start"))
    slot = next((x for x in free(s, uid, hid) if (x["date"], x["time_start"]) == when), None)
    if slot is None:
        raise ApiError(5, "slot_taken")
    D["mm_meetings"].append(dict(slot, id=store.next_id(D["mm_meetings"]), session=s["id"], host=hid, guest=uid,
                                 sender=uid, comment=p.get("comment", ""), status=0, feedback={},
                                 table="Table %d" % (hosts(s).index(hid) + 1)))


@action("mm_set_inout")
def mm_set_inout(p):
    """Where the caller is in the meeting's video call (0 left, 1 on the help screen, 2 in the call).
    An accepted meeting answers status 4 with one party in the call, 5 with both (read as 1)."""
    uid = store.user(p)
    m = meeting(p, uid)
    m.setdefault("inout", {})[str(uid)] = int(p.get("inout") or 0)
    inside = sum(v == 2 for v in m["inout"].values())
    return {"status": (1, 4, 5)[inside] if m["status"] == 1 else m["status"]}


@action("mm_add_feedback")
def mm_add_feedback(p):
    """The caller's feedback (feedback 1, feedback_done = done in the meeting lists)."""
    uid = store.user(p)
    m = meeting(p, uid)
    m["feedback"][str(uid)] = {"done": int(p.get("done") or 0), "rate": int(p.get("rate") or 0),
                               "reason": p.get("reason", ""), "comment": p.get("comment", "")}
    return {"status": m["status"]}


def request(p, uid):
    r = store.find(D["mm_requests"], p.get("meeting"))
    if r is None or uid not in (r["user_set"], r["user_get"]):
        raise ApiError(6, "request_not_found")
    return r


@action("mm_get_requests")
def mm_get_requests(p):
    """The caller's interests, asked (setter 1) or received; is_match when accepted or asked both ways."""
    uid, results = store.user(p), []
    for r in D["mm_requests"]:
        if uid in (r["user_set"], r["user_get"]):
            own = r["user_set"] == uid
            o = store.find(D["attendees"], r["user_get"] if own else r["user_set"])
            match = int(r["accepted"] or any((x["session"], x["user_set"], x["user_get"]) ==
                                             (r["session"], r["user_get"], r["user_set"]) for x in D["mm_requests"]))
            mail = next((u["email"] for u in D["users"] if u["id"] == o["id"]), o["contactmail"])
            results.append(dict({k: r[k] for k in ("id", "session", "accepted", "comment", "date")}, status=match,
                                setter=int(own), is_match=match, time_start="00:00:00", time_end="00:00:00",
                                user={"id": o["id"], "name": "%(name)s %(last_name)s" % o, "email": mail,
                                      "company": o["company"]}))
    return {"results": results}


@action("mm_add_request")
def mm_add_request(p):
    uid, s = store.user(p), session(p)
    hid = host(s, p, uid)
    if any((r["session"], r["user_set"], r["user_get"]) == (s["id"], uid, hid) for r in D["mm_requests"]):
        raise ApiError(3, "already_requested")
    D["mm_requests"].append({"id": store.next_id(D["mm_requests"]), "session": s["id"], "user_set": uid,
                             "user_get": hid, "comment": p.get("comment", ""), "accepted": 0, "date": store.now()[:10]})


@action("mm_cancel")
def mm_cancel(p):
    """Withdraws the caller's interest, or takes back its accept of a received one."""
    uid = store.user(p)
    r = request(p, uid)
    if r["user_set"] == uid:
        D["mm_requests"].remove(r)
    else:
        r["accepted"] = 0


@action("mm_accept")
def mm_accept(p):
    uid = store.user(p)
    r = request(p, uid)
    if r["user_get"] != uid:
        raise ApiError(4, "not_allowed")
    r["accepted"] = int(p.get("accept") or 0)

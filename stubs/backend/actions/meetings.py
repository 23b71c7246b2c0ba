"""1-to-1 meeting actions read by the agenda and the exhibitor profile: the meeting sessions (stand
sessions have type_exhibitor 1), the caller's meetings, status changes and the video call room.
A meeting holds host, guest and sender (user ids) and feedback (user -> {done, ...}); it is sent as
the caller sees it: user is the other party, sender "me" when the caller asked, else "he". Status 0 asked, 1 accepted, 2 cancelled, 3 rejected.
Error codes: 6 unknown meeting or not the caller's, 9 unknown token; mm_set to 1: 7 the caller has
another accepted meeting at that time, 8 the caller's accepted meetings reached the session's
max_meetings_host (as host) or max_meetings_user (0: no limit); mm_videocall_create 5 video calls
off in the session."""
import uuid
from server import action, ApiError
import store

D = store.DATA


def view(m, uid):
    fb = m["feedback"].get(str(uid))
    return dict({k: m[k] for k in ("id", "session", "date", "time_start", "time_end", "comment", "status", "table")},
                user=m["guest"] if m["host"] == uid else m["host"], sender="me" if m["sender"] == uid else "he",
                feedback=int(fb is not None), feedback_done=fb["done"] if fb else 0)


def mine(uid):
    return [m for m in D["mm_meetings"] if uid in (m["host"], m["guest"])]


def stand(m):
    return store.find(D["mm_sessions"], m["session"])["type_exhibitor"] == 1


@action("mm_get_sessions", "mm_get_sessions_multi")
def mm_get_sessions(p):
    store.user(p)
    return {"total": len(D["mm_sessions"]), "results": D["mm_sessions"]}


@action("mm_get_sessions_exhibitor", "mm_get_sessions_exhibitor_multi")
def mm_get_sessions_exhibitor(p):
    """The stand sessions, when host runs the stand of an exhibitor with meetings on."""
    store.user(p)
    host = any(str(e["user"]) == p.get("host") and e.get("meetings_activated") for e in D["exhibitors"])
    return {"results": [s for s in D["mm_sessions"] if host and s["type_exhibitor"] == 1]}


@action("mm_get_meetings")
def mm_get_meetings(p):
    uid = store.user(p)
    return {"results": [view(m, uid) for m in mine(uid)]}


@action("mm_get_meetings_exhibitor")
def mm_get_meetings_exhibitor(p):
    uid = store.user(p)
    return {"results": [view(m, uid) for m in mine(uid) if m["host"] == uid and stand(m)]}


@action("mm_get_meeting_exhibitor")
def mm_get_meeting_exhibitor(p):
    """The caller's open (asked or accepted) stand meeting with host, or an empty result."""
    uid = store.user(p)
    found = [m for m in mine(uid) if str(m["host"]) == p.get("host") and m["status"] in (0, 1) and stand(m)]
    return {"result": view(found[-1], uid) if found else {}}


def meeting(p, uid):
    m = store.find(D["mm_meetings"], p.get("meeting"))
    if m is None or uid not in (m["host"], m["guest"]):
        raise ApiError(6, "meeting_not_found")
    return m


@action("mm_set")
def mm_set(p):
    uid = store.user(p)
    m, status = meeting(p, uid), int(p.get("status") or 0)
    if status == 1:
        accepted = [o for o in mine(uid) if o["status"] == 1 and o is not m]
        if any(o["date"] == m["date"] and o["time_start"] < m["time_end"] and m["time_start"] < o["time_end"]
               for o in accepted):
            raise ApiError(7, "time_taken")
        s = store.find(D["mm_sessions"], m["session"])
        limit = s["max_meetings_host" if m["host"] == uid else "max_meetings_user"]
        if limit and sum(o["session"] == m["session"] for o in accepted) >= limit:
            raise ApiError(8, "meetings_limit")
    m["status"] = status


@action("mm_videocall_create")
def mm_videocall_create(p):
    """The meeting's call room, made on the first call and kept."""
    m = meeting(p, store.user(p))
    if not store.find(D["mm_sessions"], m["session"])["videocall_activated"]:
        raise ApiError(5, "videocall_off")
    m.setdefault("url_videocall", "https://call.example/6578/%d-%s" % (m["id"], uuid.uuid4().hex[:8]))
    return {"url_videocall": m["url_videocall"]}

"""Surveys (links), e-surveys (done by the users in done_by), news, the notifications' read mark,
and the badges: an attendee's tickets carry the codes that lead scanning and access control read.
A lead scanner's leads are attendee ids, newest first.
Every action needs the token of a login (error 9). Errors: lead_add 4 the caller is no lead
scanner (perms_lead_scanner), 2 a code of no other attendee's ticket; access_control_scan 2 a
code of no ticket."""
from server import action, ApiError
from actions.sync import listed
import store

D = store.DATA


@action("meetmap_get_surveys")
def meetmap_get_surveys(p):
    return listed(p, "surveys")


@action("news_get_event")
def news_get_event(p):
    return listed(p, "news")


@action("esurvey_get_event")
def esurvey_get_event(p):
    uid = store.user(p)
    return {"results": [dict({k: v for k, v in s.items() if k != "done_by"}, done=int(uid in s["done_by"]))
                        for s in D["esurveys"]]}


@action("noti_set_readed")
def noti_set_readed(p):
    """Marks every notification read by the caller (noti_get_event's new / readed)."""
    D["noti_read"][str(store.user(p))] = [n["id"] for n in D["notifications"]]


@action("ticket_get_event")
def ticket_get_event(p):
    uid = store.user(p)
    return {"results": [t for t in D["tickets"] if t["user"] == uid]}


def ticket(p):
    t = next((t for t in D["tickets"] if t["code"] == p.get("code")), None)
    if t is None:
        raise ApiError(2, "invalid_code")
    return t


@action("lead_get_event")
def lead_get_event(p):
    return {"results": D["leads"].get(str(store.user(p)), [])}


@action("lead_add")
def lead_add(p):
    """Puts the attendee whose badge (ticket code) the caller scanned first in the caller's leads."""
    uid = store.user(p)
    if not (store.find(D["attendees"], uid) or {}).get("perms_lead_scanner"):
        raise ApiError(4, "not_lead_scanner")
    lead = ticket(p)["user"]
    if lead == uid:
        raise ApiError(2, "invalid_code")
    leads = D["leads"].setdefault(str(uid), [])
    leads[:] = [lead] + [i for i in leads if i != lead]


@action("access_control_scan")
def access_control_scan(p):
    """Access granted to the holder of the scanned ticket: result {user, ticket}."""
    store.user(p)
    t = ticket(p)
    return {"result": {"user": t["user"], "ticket": t["name"]}}

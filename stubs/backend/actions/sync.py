"""The event data that SplashScreenMapActivity loads after login (dynamic fields, menu, attendees,
speakers, sections, blank pages, sponsors, exhibitors, meeting slots), roles, and the profile save.
Every action needs the token of a login (error 9 otherwise)."""
import json, time
from server import action, ApiError
from actions.auth import join
import store

D = store.DATA


def listed(p, key, kind=None, **extra):
    """{"total", "results"} of a seed list, each item with the caller's favorite when kind is given."""
    uid = store.user(p)
    items = [dict(i, favorite=store.mark(uid, kind, i["id"])[0]) if kind else i for i in D[key]]
    return dict(extra, total=len(items), results=items)


@action("field_get_event")
def field_get_event(p):
    """The fields with the caller's values (only the account's language before it joins)."""
    uid = store.user(p)
    a = store.find(D["attendees"], uid) or {"lang": store.find(D["users"], uid)["lang"], "fields": {}}
    return {"results": [dict(f, value=store.field_value(a, f)) for f in D["fields"]]}


@action("field_update")
def field_update(p):
    """Stores the caller's values ({id, value} list in "fields"); a file or photo becomes a URL, the
    new photo's is answered. A user who has not joined joins; an approved one (status 1,
    register_validated 1) becomes active (3)."""
    uid = store.user(p)
    a = store.find(D["attendees"], uid) or join(uid)
    photo = ""
    for item in json.loads(p.get("fields") or "[]"):
        f = store.find(D["fields"], item["id"])
        if f is None:
            continue
        value = str(item["value"])
        if f["type"] in (4, 10) and value and not value.startswith("http"):
            value = "https://files.example/6578/%d_%d_%d.%s" % (uid, f["id"], time.time(), "jpg" if f["type"] == 4 else "pdf")
            photo = value if f["type"] == 4 else photo
        if f["ref"] in a:
            a[f["ref"]] = int(value or 0) if isinstance(a[f["ref"]], int) else value
        else:
            a["fields"][str(f["id"])] = value
    if (a["status"], a["register_validated"]) == (1, 1):
        a["status"] = 3
    a["updated"] = store.now()
    return {"photo": photo}


@action("menu_get_event")
def menu_get_event(p):
    return listed(p, "menu")


@action("attendee_get_event")
def attendee_get_event(p):
    uid = store.user(p)
    return {"date_host": store.now(), "results": [store.public_attendee(a, uid) for a in D["attendees"]]}


@action("e_speaker_get_event")
def e_speaker_get_event(p):
    return listed(p, "speakers", "speaker", date_host=store.now())


@action("section_get_all")
def section_get_all(p):
    return listed(p, "sections")


@action("section_get")
def section_get(p):
    store.user(p)
    section = store.find(D["sections"], p.get("section"))
    if section is None:
        raise ApiError(6, "section_not_found")
    return {"result": section}


@action("meetmap_get_bp")
def meetmap_get_bp(p):
    return listed(p, "blank_pages")


@action("sponsor_get_all")
def sponsor_get_all(p):
    return listed(p, "sponsors", "sponsor", categories=D["sponsor_categories"])


@action("exhibitor_get_all")
def exhibitor_get_all(p):
    return listed(p, "exhibitors", "exhibitor", categories=D["exhibitor_categories"])


@action("meeting_slots_get_all")
def meeting_slots_get_all(p):
    """The caller's meeting slots (asked or received), with the other party ("user") and "me" or "he" as
    the asker ("sender"); requests_left = config.slot_requests less the slots the caller asked."""
    uid = store.user(p)
    mine = [s for s in D["meeting_slots"] if uid in (s["user_set"], s["user_get"])]
    name = lambda i: "%(name)s %(last_name)s" % store.find(D["attendees"], i)
    results = [dict(s, user=s["user_get"] if s["user_set"] == uid else s["user_set"], sender="me" if s["user_set"] == uid else "he")
               for s in mine]
    left = D["config"]["slot_requests"] - sum(s["user_set"] == uid for s in mine)
    return {"total": len(results), "results": results, "requests_left": max(left, 0)}


@action("meetmap_get_roles", "meetmap_get_subroles")
def meetmap_get_roles(p):
    store.check_event(p)
    items = D[p["action"][len("meetmap_get_"):]]
    return {"total": len(items), "results": items}

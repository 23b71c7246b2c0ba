"""People actions: an attendee's favourite mark and note, meetings (asked for a date and time),
meetings in slots, and the chat (/api/chat.php). A meeting or message is sent as the caller sees it:
"user" / "chat_to" is the other party, "sender" is "me" when the caller sent it, else "he".
Meeting status: 0 asked, 1 accepted, 2 cancelled or declined, 3 done.
Every action needs the token of a login (error 9). Errors: 4 the caller itself named, or not the
receiver accepting; 5 already asked (a meeting still asked between the two), or slot taken;
6 unknown attendee, meeting or slot; 7 no slot requests left (config.slot_requests)."""
import json
from server import action, ApiError
import store

D = store.DATA


def other(p, key="user"):
    """(caller, the attendee the call names): error 6 unknown, 4 the caller itself."""
    uid, a = store.user(p), store.find(D["attendees"], p.get(key))
    if a is None:
        raise ApiError(6, "user_not_found")
    if a["id"] == uid:
        raise ApiError(4, "own_user")
    return uid, a["id"]


def seen(m, uid):
    mine = m["user_set"] == uid
    return dict(m, user=m["user_get"] if mine else m["user_set"], sender="me" if mine else "he")


def mine(key, uid):
    return [m for m in D[key] if uid in (m["user_set"], m["user_get"])]


@action("favorite_set", "favorite_unset")
def favorite(p):
    """Marks or unmarks the attendee "id" for the caller (is_favorite in the attendee lists)."""
    uid, aid = other(p, "id")
    mark = {"user": uid, "type": "attendee", "item": aid}
    if mark in D["favorites"]:
        D["favorites"].remove(mark)
    if p["action"] == "favorite_set":
        D["favorites"].append(mark)


@action("attendee_update_note")
def attendee_update_note(p):
    """The caller's private note on attendee "id_user" (note in the attendee lists); empty removes it."""
    uid, aid = other(p, "id_user")
    D["notes"][:] = [n for n in D["notes"] if (n["user"], n["type"], n["item"]) != (uid, "attendee", aid)]
    if p.get("note", "").strip():
        D["notes"].append({"user": uid, "type": "attendee", "item": aid, "text": p["note"].strip()})


@action("meeting_get_all")
def meeting_get_all(p):
    uid = store.user(p)
    results = [seen(m, uid) for m in mine("meetings", uid)]
    return {"total": len(results), "results": results}


@action("meeting_request")
def meeting_request(p):
    uid, to = other(p)
    if any(m["status"] == 0 and to in (m["user_set"], m["user_get"]) for m in mine("meetings", uid)):
        raise ApiError(5, "already_requested")
    D["meetings"].append({"id": store.next_id(D["meetings"]), "date": p.get("date", ""), "location": "",
                          "time_start": p.get("time_start", ""), "time_end": "00:00:00", "comment": p.get("comment", ""),
                          "status": 0, "user_set": uid, "user_get": to})


@action("meeting_set", "meeting_slots_set")
def meeting_set(p):
    """Status 1 accept (the receiver only), 2 cancel or decline, 3 done."""
    uid = store.user(p)
    m = store.find(mine("meeting_slots" if "slots" in p["action"] else "meetings", uid), p.get("meeting"))
    if m is None:
        raise ApiError(6, "meeting_not_found")
    status = int(p.get("status") or 0)
    if status == 1 and m["user_get"] != uid:
        raise ApiError(4, "not_allowed")
    m["status"] = status


def free_slots(*users):
    """The slots (meeting_slot_times) that no asked or accepted slot meeting of these users holds."""
    held = {(m["date"], m["time_start"][:5]) for u in users for m in mine("meeting_slots", u) if m["status"] in (0, 1)}
    return [s for s in D["meeting_slot_times"] if (s["date"], s["time_start"][:5]) not in held]


@action("meeting_slots_get_free")
def meeting_slots_get_free(p):
    return {"results": free_slots(*other(p))}


@action("meeting_slots_request")
def meeting_slots_request(p):
    """Asks the attendee "user" for a meeting in slot "slot" (error 5 when either holds it)."""
    uid, to = other(p)
    if sum(m["user_set"] == uid for m in D["meeting_slots"]) >= D["config"]["slot_requests"]:
        raise ApiError(7, "no_requests_left")
    if store.find(D["meeting_slot_times"], p.get("slot")) is None:
        raise ApiError(6, "slot_not_found")
    s = store.find(free_slots(uid, to), p["slot"])
    if s is None:
        raise ApiError(5, "slot_taken")
    D["meeting_slots"].append(dict(s, id=store.next_id(D["meeting_slots"]), comment=p.get("comment", ""), status=0,
                                   user_set=uid, user_get=to))


def message(m, uid):
    """A message as the caller sees it: its own ones count as read."""
    own = m["from"] == uid
    return dict({k: m[k] for k in ("id", "message", "date", "type", "file")}, chat_to=m["to"] if own else m["from"],
                sender="me" if own else "he", readed=1 if own else m["readed"])


@action("chat_get_my_messages")
def chat_get_my_messages(p):
    """The caller's messages (all chats) newer than id "last"; utc is the event's hour offset."""
    uid, last = store.user(p), int(p.get("last") or 0)
    results = [message(m, uid) for m in D["messages"] if uid in (m["from"], m["to"]) and m["id"] > last]
    return {"total": len(results), "utc": int(D["event"]["utc"].split(":")[0]), "results": results}


@action("chat_add")
def chat_add(p):
    """A text (type 0) or an image (type 1, "file" in base64, stored as a URL); "result" is the
    message as JSON text."""
    uid, to = other(p)
    mid, kind, file = store.next_id(D["messages"]), int(p.get("type") or 0), p.get("file", "")
    if kind == 1 and file and not file.startswith("http"):
        file = "https://files.example/6578/chat_%d_%d.jpg" % (uid, mid)
    m = {"id": mid, "from": uid, "to": to, "message": p.get("message", ""), "date": store.now(), "readed": 0,
         "type": kind, "file": file, "ref": p.get("ref", "")}
    D["messages"].append(m)
    return {"result": json.dumps(message(m, uid))}


@action("chat_set_readed")
def chat_set_readed(p):
    """Marks read what "user" sent the caller up to id "last"."""
    uid, to = other(p)
    for m in D["messages"]:
        if (m["from"], m["to"]) == (to, uid) and m["id"] <= int(p.get("last") or 0):
            m["readed"] = 1


@action("chat_get_list")
def chat_get_list(p):
    """The caller's chats: the other party and the count of its unread messages."""
    uid = store.user(p)
    chats = {}
    for m in D["messages"]:
        if uid in (m["from"], m["to"]):
            k = m["to"] if m["from"] == uid else m["from"]
            chats[k] = chats.get(k, 0) + (m["to"] == uid and not m["readed"])
    return {"total": len(chats), "results": [{"chat_to": k, "news": v} for k, v in chats.items()]}

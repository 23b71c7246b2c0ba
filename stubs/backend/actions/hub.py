"""What the hub (MapNorralixActivity) polls and reports: attendee ids and changes, notifications,
the online mark and the push token. Every action needs the token of a login (error 9 otherwise),
but stub_device_token, the organiser's side."""
from server import action
import store

D = store.DATA


@action("attendee_get_ids")
def attendee_get_ids(p):
    store.user(p)
    return {"results": [a["id"] for a in D["attendees"]]}


@action("attendee_get_news")
def attendee_get_news(p):
    """The attendees changed after "date" (the date_host of an earlier attendee list)."""
    uid = store.user(p)
    changed = [a for a in D["attendees"] if a["updated"] > p.get("date", "")]
    return {"date_host": store.now(), "results": [store.public_attendee(a, uid) for a in changed]}


@action("noti_get_event")
def noti_get_event(p):
    """The notifications, "new" when the caller has not read them (noti_read), and their count."""
    read = D["noti_read"].get(str(store.user(p)), [])
    results = [dict(n, new=int(n["id"] not in read), readed=int(n["id"] in read)) for n in D["notifications"]]
    return {"total": len(results), "news": sum(n["new"] for n in results), "results": results}


def update_user(p, **values):
    store.find(D["users"], store.user(p)).update(values)


@action("set_online")
def set_online(p):
    update_user(p, online=store.now())


@action("user_update_device_token")
def user_update_device_token(p):
    update_user(p, device_token=p.get("device_token", ""), device=p.get("device", ""))


@action("stub_device_token")
def stub_device_token(p):
    """The organiser's side: the push token and the device that a user's app registered last."""
    u = store.find(D["users"], p.get("user"))
    return {"device_token": u.get("device_token", ""), "device": u.get("device", "")}

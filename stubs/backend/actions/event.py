"""Event actions: the event's code, static data, settings and languages; the event lists of the
multievent and eventsbox builds."""
import json
from server import action, ApiError
import store


@action("event_get_code", "meetmap_get_code")
def event_get_code(p):
    event = store.DATA["event"]
    if p.get("event") != str(event["id"]):
        raise ApiError(6, "event_not_found")
    return {"event_code": event["code"]}


@action("event_get_static", "meetmap_get")
def event_get_static(p):
    """The event, as a JSON text in "result" (each caller reads it with getString and parses it)."""
    if p.get("event") != store.DATA["event"]["code"]:
        raise ApiError(6, "event_not_found")
    return {"result": json.dumps(store.DATA["event"])}


@action("event_get_settings")
def event_get_settings(p):
    store.check_event(p)
    event = store.DATA["event"]
    keys = ("closed", "login_linkedin", "autocomplete_linkedin")
    return {"total": 1, "result": dict(store.DATA["settings"], **{k: event[k] for k in keys})}


@action("event_get_languages")
def event_get_languages(p):
    store.user(p)
    return {"results": store.DATA["languages"]}


def listing(user_id=None):
    """The event as an item of the event lists, joined when the user is one of its attendees."""
    e = store.DATA["event"]
    joined = store.find(store.DATA["attendees"], user_id) is not None
    return [{"id": e["id"], "logo_c": e["logo_color"], "title": e["title"], "date_start": e["date_start"],
             "date_end": e["date_end"], "location": e["location"], "event_code": e["category"], "hub": 0,
             "perms_access_code": int(e["access_type"] == 1), "access_code": e["access_code"],
             "background": e["background"], "categories": [e["category"]], "joined": int(joined), "eb_type": 0}]


@action("multievent_get")  # result as JSON text, read like event_get_static
def multievent_get(p):
    e = store.DATA["event"]
    return {"result": json.dumps({"title": e["title"], "logo": e["logo"], "color": e["color"], "home_type": 0,
                                  "force_update_android": e["force_update_android"], "events": listing(),
                                  "categories": store.DATA["event_categories"]})}


@action("eventsbox_get_events")
def eventsbox_get_events(p):
    return {"results": listing(store.TOKENS.get(p.get("token")))}


@action("user_get_events")
def user_get_events(p):
    return {"results": [e for e in listing(store.user(p)) if e["joined"]]}

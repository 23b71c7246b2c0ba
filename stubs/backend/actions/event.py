"""Event actions: the event's code and its static data."""
from server import action, ApiError
import store


@action("event_get_code")
def event_get_code(p):
    event = store.DATA["event"]
    if str(p.get("event")) != str(event["id"]):
        raise ApiError(2, "event_not_found")
    return {"event_code": event["code"]}

"""Content actions: favourites of sponsors, exhibitors and speakers, the interactive and exhibition
maps, documents and their folders, videos, and the logs the app posts (interactions, page visits,
document clicks, attendee filters). Every action needs the token of a login (error 9 otherwise);
a favourite of an unknown item is error 6. stub_logs (organiser side) reads the logs back."""
from server import action, ApiError
from actions.sync import listed
import store

D = store.DATA


@action("sponsor_set_favorite", "sponsor_unset_favorite", "exhibitor_set_favorite", "exhibitor_unset_favorite",
        "speaker_set_favorite", "speaker_unset_favorite")
def favorite(p):
    """Marks or unmarks the item ("sponsor", "exhibitor" or "speaker" parameter) for the caller; it
    shows as favorite in the lists."""
    uid = store.user(p)
    kind, verb = p["action"].split("_", 1)
    item = store.find(D[kind + "s"], p.get(kind))
    if item is None:
        raise ApiError(6, kind + "_not_found")
    mark, favorites = {"user": uid, "type": kind, "item": item["id"]}, D.setdefault("favorites", [])
    if verb == "set_favorite" and mark not in favorites:
        favorites.append(mark)
    elif verb == "unset_favorite" and mark in favorites:
        favorites.remove(mark)


@action("imap_get_event")
def imap_get_event(p):
    return listed(p, "imaps")


@action("exhibitor_map_get_event")
def exhibitor_map_get_event(p):
    return listed(p, "exhibitor_maps")


@action("meetmap_get_documents")
def meetmap_get_documents(p):
    """The public documents (my 0) and those addressed to the caller (my 1)."""
    uid = store.user(p)
    return {"results": [dict({k: v for k, v in d.items() if k != "users"}, my=int(bool(d["users"])))
                        for d in D["documents"] if not d["users"] or uid in d["users"]]}


@action("meetmap_get_documents_folders")
def meetmap_get_documents_folders(p):
    return listed(p, "document_folders")


@action("video_get_event")
def video_get_event(p):
    return listed(p, "videos")


@action("add_interaction", "io_access_set", "io_doc_click", "add_log_filter")
def log(p):
    """Stored in "logs" with the caller and the time (the app ignores the reply); add_interaction's
    "user" is the speaker or attendee whose link was used."""
    entry = {k: v for k, v in p.items() if k != "token"}
    D.setdefault("logs", []).append(dict(entry, caller=store.user(p), date=store.now()))


@action("stub_logs")
def stub_logs(p):
    """The logs of one action ("of"), oldest first."""
    return {"results": [e for e in D.get("logs", []) if e["action"] == p.get("of")]}

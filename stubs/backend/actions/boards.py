"""Boards (channels): the list with the caller's unread count, joining, the messages in pages of
older ones, the news after a message id, the read mark, posts (text, or type 1 with a Base64
"file" of file_type image or pdf) and likes. A board keeps its members ("users") and each one's
read mark ("read": user -> last message id read); a message its likers. A board that an agenda
session names as its channel is in_session; a private board shows to its members only.
Every action needs the token of a login (error 9). Errors: 6 unknown board or message;
board_add_message 7 board not joined, 4 board with its chat disabled; likes 3 already so."""
from server import action, ApiError
import store

D = store.DATA
PAGE = 10  # top-level messages per page, with their replies


def found(items, item_id, kind):
    """The item of the list with this id: error 6 when there is none."""
    item = store.find(items, item_id)
    if item is None:
        raise ApiError(6, kind + "_not_found")
    return item


def toggle(likers, uid, on):
    """Adds (on) or removes the user's like: error 3 when it is so already."""
    if (uid in likers) == on:
        raise ApiError(3, "already_liked" if on else "not_liked")
    (likers.append if on else likers.remove)(uid)


def upload_url(kind, item_id, file_type):
    """Where the stand-in "stores" an upload (it keeps no file, as field_update)."""
    return "https://files.example/6578/%s_%d.%s" % (kind, item_id, "pdf" if file_type == "pdf" else "jpg")


def messages(b):
    return [m for m in D["board_messages"] if m["board"] == b["id"]]


def seen(m, uid):
    """A message as the caller sees it."""
    return dict({k: v for k, v in m.items() if k not in ("board", "likes")}, times_liked=len(m["likes"]),
                liked=int(uid in m["likes"]))


def last(b):
    return max([m["id"] for m in messages(b)] + [0])


def news(b, uid):
    """The others' messages after the caller's read mark."""
    return sum(m["id"] > b["read"].get(str(uid), 0) and m["user"] != uid for m in messages(b))


def visible(uid):
    return [b for b in D["boards"] if not b["private"] or uid in b["users"]]


def board(p, key="board"):
    return found(D["boards"], p.get(key), "board")


@action("board_get_channels")
def board_get_channels(p):
    uid = store.user(p)
    channels = {s.get("channel") for s in D["agenda"] if s.get("channel_activated")}
    results = [dict({k: v for k, v in b.items() if k != "read"}, n_users=len(b["users"]), n_messages=len(messages(b)),
                    n_news=news(b, uid), in_session=int(b["id"] in channels)) for b in visible(uid)]
    return {"total": len(results), "results": results}


@action("board_get_all_messages_news_count")
def board_get_all_messages_news_count(p):
    uid = store.user(p)
    return {"result": {"total_news": sum(news(b, uid) for b in visible(uid))}}


@action("board_inscribed")
def board_inscribed(p):
    uid, b = store.user(p), board(p)
    if uid not in b["users"]:
        b["users"].append(uid)


@action("channel_get_messages")
def channel_get_messages(p):
    """The PAGE newest top-level messages older than id "from" (0: the newest), with their replies;
    "from" answers the next older page's cursor, "last" the board's newest message id."""
    uid, b = store.user(p), board(p, "channel")
    start = int(p.get("from") or 0)
    tops = [m["id"] for m in messages(b) if not m["reply_of"] and (not start or m["id"] < start)][-PAGE:]
    page = [seen(m, uid) for m in messages(b) if m["id"] in tops or m["reply_of"] in tops]
    return {"from": tops[0] if tops else 0, "last": last(b), "results": page}


@action("channel_get_news")
def channel_get_news(p):
    """The messages after id "last"."""
    uid, b = store.user(p), board(p, "channel")
    after = int(p.get("last") or 0)
    return {"last": last(b), "results": [seen(m, uid) for m in messages(b) if m["id"] > after]}


@action("board_set_readed")
def board_set_readed(p):
    uid, b = store.user(p), board(p)
    b["read"][str(uid)] = last(b)


@action("board_add_message")
def board_add_message(p):
    uid, b = store.user(p), board(p)
    if uid not in b["users"]:
        raise ApiError(7, "not_inscribed")
    if b["chat_disabled"]:
        raise ApiError(4, "chat_disabled")
    reply_of = int(p.get("reply_of") or 0)
    if reply_of:
        found(messages(b), reply_of, "message")
    mid, kind = store.next_id(D["board_messages"]), p.get("file_type", "") if p.get("file") else ""
    url = upload_url("board", mid, kind) if kind else ""
    m = dict(id=mid, board=b["id"], user=uid, message=p.get("message", ""), date=store.now(), reply_of=reply_of,
             type=int(bool(kind)), file=url, format=kind, thumb=url if kind == "image" else "", likes=[])
    D["board_messages"].append(m)
    return {"result": seen(m, uid)}


@action("board_set_message_like", "board_unset_message_like")
def board_message_like(p):
    uid, b = store.user(p), board(p)
    toggle(found(messages(b), p.get("message_id"), "message")["likes"], uid, p["action"] == "board_set_message_like")

"""Quizzes, gamification rankings and challenges, the QR game and the photo galleries. A quiz keeps who did it
("done": user -> {answers, time, correct}); a QR object who scanned it; a photo its likers.
The gamification ranking is the attendees' score; the action ranking sums, per attendee, the
points gamaction_settings gives for each thing done: meetings confirmed, sessions joined,
questions asked, polls answered, people written to in the chat; a challenge's task is done once
the caller did its thing ("action", one of those).
Every action needs the token of a login (error 9). Errors: 6 unknown quiz, gallery or photo;
quiz_send_answers 4 quiz closed, 5 quiz done before; qr_object_scan 2 unknown code, 3 scanned
before; gallery_add_photo 2 no image; likes 3 already so."""
import json
from server import action, ApiError
from actions.boards import found, toggle, upload_url
from actions.stage import listed
import store

D = store.DATA


def quiz_seen(q, uid):
    picks = q["done"].get(str(uid), {}).get("answers", [])
    return dict({k: v for k, v in q.items() if k != "done"}, maked=int(str(uid) in q["done"]),
                questions=[dict(x, answers=[dict(a, my=int(a["id"] in picks)) for a in x["answers"]]) for x in q["questions"]])


@action("quiz_get_event")
def quiz_get_event(p):
    uid = store.user(p)
    return listed([quiz_seen(q, uid) for q in D["quizzes"]])


@action("quiz_send_answers")
def quiz_send_answers(p):
    """The caller's answers (JSON array of answer ids) and time in seconds; correct is counted."""
    uid, q = store.user(p), found(D["quizzes"], p.get("quiz"), "quiz")
    if q["closed"]:
        raise ApiError(4, "quiz_closed")
    if str(uid) in q["done"]:
        raise ApiError(5, "quiz_done")
    correct = {a["id"]: a["correct"] for x in q["questions"] for a in x["answers"]}
    picks = [i for i in json.loads(p.get("answers") or "[]") if i in correct]
    q["done"][str(uid)] = dict(answers=picks, time=int(p.get("time") or 0), correct=sum(correct[i] for i in picks))


@action("quiz_get_leaderboard")
def quiz_get_leaderboard(p):
    """Who did the quiz, most correct first, then fastest."""
    store.user(p)
    q = found(D["quizzes"], p.get("quiz"), "quiz")
    rows = [dict(d, user=int(u)) for u, d in q["done"].items()]
    return listed(sorted(rows, key=lambda r: (-r["correct"], r["time"])))


def ranking(points):
    """results [{user, points}], most points first."""
    return listed([{"user": u, "points": n} for u, n in sorted(points.items(), key=lambda x: (-x[1], x[0]))])


@action("gamification_get_ranking")
def gamification_get_ranking(p):
    store.user(p)
    return ranking({a["id"]: a["score"] for a in D["attendees"]})


def actions_done(uid):
    """How many times the user did each thing that gamaction_settings rewards."""
    return dict(gam_meeting_confirmed=sum(m["status"] == 1 and uid in (m["user_set"], m["user_get"])
                                          for m in D["meetings"] + D["meeting_slots"]),
                gam_session_assisted=sum(uid in s.get("users", []) for s in D["agenda"]),
                gam_questions_speaker=sum(q["user"] == uid for q in D["qa_questions"]),
                gam_poll_answered=sum(str(uid) in x["votes"] for x in D["polls"]),
                gam_privatechat_open=len({m["to"] for m in D["messages"] if m["from"] == uid}))


def action_points(uid):
    return sum(D["gamaction_settings"][k] * n for k, n in actions_done(uid).items())


@action("gamaction_get_ranking")
def gamaction_get_ranking(p):
    store.user(p)
    return ranking({a["id"]: action_points(a["id"]) for a in D["attendees"]})


@action("gamaction_get_settings")
def gamaction_get_settings(p):
    store.user(p)
    return {"result": D["gamaction_settings"]}


@action("gamification_get_event")
def gamification_get_event(p):
    """The challenges, each task done (with its points won) once the caller did its "action"."""
    done = actions_done(store.user(p))
    return listed([dict(g, tasks=[dict({k: v for k, v in t.items() if k != "action"}, done=int(done[t["action"]] > 0),
                                       points_user=t["points"] if done[t["action"]] else 0) for t in g["tasks"]])
                   for g in D["gamifications"]])


@action("qr_object_get_event")
def qr_object_get_event(p):
    uid = store.user(p)
    return listed([dict({k: v for k, v in o.items() if k != "scanned_by"}, scanned=int(uid in o["scanned_by"]))
                   for o in D["game_qr"]])


@action("qr_object_scan")
def qr_object_scan(p):
    """Marks the object whose code the caller scanned ("object")."""
    uid = store.user(p)
    o = next((o for o in D["game_qr"] if o["code"] == p.get("object")), None)
    if o is None:
        raise ApiError(2, "invalid_code")
    if uid in o["scanned_by"]:
        raise ApiError(3, "already_scanned")
    o["scanned_by"].append(uid)


def photo_seen(ph, uid):
    return dict({k: v for k, v in ph.items() if k != "likes"}, likes=len(ph["likes"]), my_like=int(uid in ph["likes"]))


def photos(gallery_id, uid):
    """The gallery's photos, newest first."""
    return [photo_seen(ph, uid) for ph in reversed(D["gallery_photos"]) if ph["gallery"] == gallery_id]


@action("gallery_get_list")
def gallery_get_list(p):
    uid = store.user(p)
    return listed([dict(g, num_photos=len(ps), gallery_photos=ps) for g in D["galleries"] for ps in [photos(g["id"], uid)]])


@action("gallery_get_photos")
def gallery_get_photos(p):
    uid = store.user(p)
    return listed(photos(found(D["galleries"], p.get("gallery"), "gallery")["id"], uid))


@action("gallery_add_like", "gallery_remove_like")
def gallery_like(p):
    uid = store.user(p)
    toggle(found(D["gallery_photos"], p.get("photo"), "photo")["likes"], uid, p["action"] == "gallery_add_like")


@action("gallery_add_photo")
def gallery_add_photo(p):
    """Adds the caller's photo (Base64 "image") with its description to the gallery."""
    uid, g = store.user(p), found(D["galleries"], p.get("gallery"), "gallery")
    if not p.get("image"):
        raise ApiError(2, "no_image")
    pid = store.next_id(D["gallery_photos"])
    ph = dict(id=pid, gallery=g["id"], user=uid, image=upload_url("gallery", pid, "image"),
              thumb=upload_url("gallery", pid, "image"), description=p.get("description", ""), likes=[])
    D["gallery_photos"].append(ph)
    return {"result": photo_seen(ph, uid)}

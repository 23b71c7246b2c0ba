"""Polls and Q&A of the stage sessions (stage_sessions: the sessions that agenda sessions name in
polls_session and qa_session, and others). A poll keeps its votes (user -> answer id); state 0 is
open, hidden 1 not shown yet. A question keeps its session, author, the name it was asked under
("Anonymous" when anonymous), state (0 waiting for the moderator of a moderated session, 1
accepted) and likers.
Every action needs the token of a login (error 9). Errors: 6 unknown session, poll, answer or
question; poll_vote 4 poll closed, hidden or not open, 5 a one-vote poll voted before with another
answer (the same answer again is taken, as the app's resend of an unsent vote); qa_add 2 empty
question, 5 the same question asked before in the session (the app's resend takes it as sent);
qa_set_like / qa_unset_like 3 already so."""
from server import action, ApiError
from actions.boards import found, toggle
import store

D = store.DATA


def listed(items):
    return {"total": len(items), "results": items}


def poll_seen(poll, uid):
    votes = list(poll["votes"].values())
    return dict({k: v for k, v in poll.items() if k != "votes"}, screen=poll["session"], total_votes=len(votes),
                my_vote=poll["votes"].get(str(uid), 0), answers=[dict(a, votes=votes.count(a["id"])) for a in poll["answers"]])


def question_seen(q, uid):
    return dict({k: v for k, v in q.items() if k != "likes"}, screen=q["session"], user_name=q["name"],
                my_like=int(uid in q["likes"]), likes=len(q["likes"]))


def stage_session(p):
    return found(D["stage_sessions"], p.get("session") or p.get("screen"), "session")


@action("poll_get_sessions")
def poll_get_sessions(p):
    uid = store.user(p)
    return listed([dict(s, polls=[poll_seen(x, uid) for x in D["polls"] if x["session"] == s["id"]])
                   for s in D["stage_sessions"]])


@action("poll_get_list")
def poll_get_list(p):
    uid = store.user(p)
    return listed([poll_seen(x, uid) for x in D["polls"]])


@action("poll_get")
def poll_get(p):
    return {"result": poll_seen(found(D["polls"], p.get("poll"), "poll"), store.user(p))}


@action("poll_vote")
def poll_vote(p):
    """The caller's vote; a later one replaces it where the poll is not one-vote."""
    uid, poll = store.user(p), found(D["polls"], p.get("poll"), "poll")
    answer = found(poll["answers"], p.get("answer"), "answer")["id"]
    if poll["closed"] or poll["hidden"] or poll["state"] != 0:
        raise ApiError(4, "poll_closed")
    if poll["one_vote"] and poll["votes"].get(str(uid), answer) != answer:
        raise ApiError(5, "already_voted")
    poll["votes"][str(uid)] = answer


@action("poll_get_screens", "qa_get_sessions_list")
def stage_sessions(p):
    store.user(p)
    return listed(D["stage_sessions"])


@action("qa_get_list")
def qa_get_list(p):
    uid = store.user(p)
    return listed([question_seen(q, uid) for q in D["qa_questions"]])


@action("qa_get_session_live", "qa_get_session_my")
def qa_get_session(p):
    """Live: the session's accepted questions; my: the caller's questions of the session."""
    uid, s = store.user(p), stage_session(p)
    live = p["action"] == "qa_get_session_live"
    return listed([question_seen(q, uid) for q in D["qa_questions"] if q["session"] == s["id"]
                   and (q["state"] == 1 if live else q["user"] == uid)])


@action("qa_get")
def qa_get(p):
    return {"result": question_seen(found(D["qa_questions"], p.get("qa"), "question"), store.user(p))}


@action("qa_add")
def qa_add(p):
    uid, s = store.user(p), stage_session(p)
    text = p.get("question", "").strip()
    if not text:
        raise ApiError(2, "empty_question")
    if any(q["session"] == s["id"] and q["user"] == uid and q["question"] == text for q in D["qa_questions"]):
        raise ApiError(5, "question_exists")
    state = int(not s["moderated"])
    q = dict(id=store.next_id(D["qa_questions"]), session=s["id"], user=uid, name=p.get("name", ""),
             anonymous=int(p.get("anonymous") or 0), question=text, state=state, play=0, date_created=store.now(),
             date_accepted=store.now() if state else "", likes=[])
    D["qa_questions"].append(q)
    return {"result": question_seen(q, uid)}


@action("qa_set_like", "qa_unset_like")
def qa_like(p):
    uid = store.user(p)
    toggle(found(D["qa_questions"], p.get("qa"), "question")["likes"], uid, p["action"] == "qa_set_like")

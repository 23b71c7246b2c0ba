"""Account actions: mail check, password login, registration, recovery, magic-link login and the
membership check. Error codes: 1 malformed mail or missing field, 2 wrong or used login code,
3 unknown mail, 4 wrong password, 5 mail already registered, 6 other event, 9 unknown token.
The stub_* actions are the organiser's side, which the app never calls (tests and README use them)."""
import copy, re, time, uuid
from server import action, ApiError
import store

MAIL = re.compile(r"[^@\s]+@[^@\s]+\.[^@\s]+$")


def lookup(mail):
    """The account with this mail or None; error 1 for a malformed mail."""
    mail = (mail or "").strip().lower()
    if not MAIL.match(mail):
        raise ApiError(1, "invalid_mail")
    return next((u for u in store.DATA["users"] if u["email"].lower() == mail), None)


def account(mail):
    """The account with this mail; error 3 when there is none."""
    found = lookup(mail)
    if found is None:
        raise ApiError(3, "user_not_found")
    return found


@action("user_check_mail")
def user_check_mail(p):
    account(p.get("mail"))


@action("event_login")
def event_login(p):
    """The passcode is the password, or the one-off passcode of a recovery, which becomes it."""
    store.check_event(p)
    u = account(p.get("email"))
    passcode = p.get("passcode", "")
    if passcode == u.get("recovery"):
        u["password"] = u.pop("recovery")
    elif passcode != u["password"]:
        raise ApiError(4, "wrong_password")
    reply = {"token": store.new_token(u["id"]), "id": u["id"]}
    if "event" in p:
        reply["event"] = int(p["event"])
    return reply


@action("user_recovery_pass", "user_recovery_passcode")
def user_recovery_pass(p):
    store.check_event(p)
    u = account(p.get("mail") or p.get("email"))
    u["recovery"] = store.new_code()
    store.send_mail(u["email"], "Your new passcode", u["recovery"])


@action("user_send_magic_link")
def user_send_magic_link(p):
    """Mails a login code; the reply carries it with its uid, as the app keeps both to log in."""
    store.check_event(p)
    u = account(p.get("mail"))
    cuid, code = uuid.uuid4().hex, store.new_code()
    store.CODES[cuid] = {"user": u["id"], "code": code, "time": time.time()}
    store.send_mail(u["email"], "Your login code", code)
    return {"validate_code": code, "cuid": cuid}


@action("user_get_token_by_ml")
def user_get_token_by_ml(p):
    """A login code works once, for its own mail, within config.code_minutes."""
    c = store.CODES.get(p.get("code_uid"))
    if c is None or c["code"] != p.get("code") or ("mail" in p and account(p["mail"])["id"] != c["user"]):
        raise ApiError(2, "invalid_code")
    del store.CODES[p["code_uid"]]
    if time.time() - c["time"] > 60 * store.DATA["config"]["code_minutes"]:
        raise ApiError(1, "code_expired")
    return {"token": store.new_token(c["user"]), "id": c["user"]}


@action("register")
def register(p):
    """A new account (not yet an attendee: field_update joins it); the app checks the mailed
    validate_code itself."""
    if lookup(p.get("user")) is not None:
        raise ApiError(5, "mail_exists")
    if not p.get("password"):
        raise ApiError(1, "missing_password")
    users = store.DATA["users"]
    u = {"id": store.next_id(users + store.DATA["attendees"]), "email": p["user"].strip().lower(),
         "password": p["password"], "lang": p.get("lang") or "en", "validate_code": store.new_code()}
    users.append(u)
    store.send_mail(u["email"], "Activate your account", u["validate_code"])
    return {"token": store.new_token(u["id"]), "id": u["id"], "validate_code": u["validate_code"]}


@action("send_activate_mail")
def send_activate_mail(p):
    u = account(p.get("mail"))
    store.send_mail(u["email"], "Activate your account", u.setdefault("validate_code", store.new_code()))


@action("attendee_get_my", "is_joined")
def attendee_get_my(p):
    """total 0: the user has not joined the event; else its status and register_validated."""
    a = store.find(store.DATA["attendees"], store.user(p))
    if a is None:
        return {"total": 0}
    return {"total": 1, "result": {"status": a["status"], "register_validated": a["register_validated"]}}


def join(user_id):
    """Makes the user an attendee: active, or waiting for approval when config.join_validation is 1."""
    u, cfg = store.find(store.DATA["users"], user_id), store.DATA["config"]
    a = dict(copy.deepcopy(cfg["new_attendee"]), id=user_id, lang=u["lang"], order=user_id, orden=user_id,
             status=1 if cfg["join_validation"] else 3, register_validated=0 if cfg["join_validation"] else 1,
             fields={}, updated=store.now())
    store.DATA["attendees"].append(a)
    return a


@action("stub_member")
def stub_member(p):
    """The organiser sets an attendee's status and register_validated (approve: 3 and 1)."""
    a = store.find(store.DATA["attendees"], p.get("user"))
    if a is None:
        raise ApiError(3, "user_not_found")
    a.update(status=int(p.get("status", 3)), register_validated=int(p.get("register_validated", 1)),
             updated=store.now())
    return {"result": {"status": a["status"], "register_validated": a["register_validated"]}}


@action("stub_outbox")
def stub_outbox(p):
    """The mails sent to an address, oldest first (their codes included)."""
    return {"results": [m for m in store.OUTBOX if m["to"] == (p.get("mail") or "").strip().lower()]}


@action("event_check_access_code")
def event_check_access_code(p):
    """The event's access page (access_type 1): error 2 for a code other than the event's."""
    store.check_event(p)
    if p.get("access_code", "").strip() != store.DATA["event"].get("access_code"):
        raise ApiError(2, "wrong_access_code")

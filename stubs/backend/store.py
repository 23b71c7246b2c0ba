"""The backend stand-in's state: the seed data of event 6578, loaded once, changed in memory."""
import json, os, threading, time, uuid

HERE = os.path.dirname(os.path.abspath(__file__))
LOCK = threading.RLock()
DATA = json.load(open(os.path.join(HERE, "seed_6578.json"), encoding="utf-8"))
TOKENS = {}  # token -> attendee id


def now():
    return time.strftime("%Y-%m-%d %H:%M:%S")


def new_token(user_id):
    token = uuid.uuid4().hex
    TOKENS[token] = user_id
    return token


def next_id(items):
    return max([int(i.get("id", 0)) for i in items] + [0]) + 1

#!/usr/bin/env python3
"""Stand-in for the company's HTTPS API (the hosts in utils/query/ServerConfig), for local runs and
tests only; started by stubs/servers.sh on 127.0.0.1:443 with a certificate made there.

It answers every method the app's ApiRequestBuilder builds, at the paths ServerConfig names, in the
shapes the app's parsers (xml/handler/*) read: form POSTs answered in XML under <Vxclient23><method>,
<status>success</status> first, lists as key_N; getCompanyUserOptions in JSON; multipart file upload
(JSON reply) and fax; file download by GET; the call router; SMS verification; group messaging; the
translator. All answers come from its own state (accounts, messages, calls, groups, plans, credits),
kept in memory while it runs (each start begins empty, as does prosody's data). Accounts are registered with the XMPP stand-in (prosody) under
their id with their password; incoming-call pushes go out over XMPP from ask.messaging.example.
Translation is a plain stand-in: the text comes back marked with the target language.

The API key must be the one ServerConfig.loadKeys builds from src/main/res/values/strings.xml.
Loopback-only admin entries (POST /admin/<name>, JSON or form) make happen what the real service
would create itself: incomingCall, hangup, sipBye, voicemail, fax, sms, plan; and failNext (method=<name>),
which makes the next call of that API method fail, as when its service is down. SMS verification
codes are written to this server's log (target/stubs/api.log).
"""
import hashlib, http.server, json, math, mimetypes, os, random, re, secrets, socket, ssl, struct, subprocess
import sys, threading, time, urllib.parse, uuid, wave
import xml.etree.ElementTree as ET
from datetime import datetime
from xml.sax.saxutils import escape
from zoneinfo import ZoneInfo

OUT = os.environ["VX_OUT"]
SRC = os.environ["VX_SRC"]
FILES = os.path.join(OUT, "files")
PACIFIC = ZoneInfo("America/Los_Angeles")
XMPP_DOMAIN = "messaging.example"
PUSH_FROM = "ask.messaging.example/assistant"
API_HOST = "rest.service.example"
APP_ID = "com.belrorix.voxox.android"
LOCK = threading.RLock()
CALLS = {}  # calls being routed now: httpListenerId -> dict (not kept across restarts)
FAIL_NEXT = set()  # API methods whose next call fails (admin failNext)


def log(*args):
    print(time.strftime("%H:%M:%S"), *args, flush=True)


def load_api_key(path):
    """The key as ServerConfig.loadKeys joins the api_key_01..08 string resources."""
    s = {e.get("name"): (e.text or "") for e in ET.parse(path).getroot().iter("string")}
    k = [s.get("api_key_%02d" % i, "") for i in range(1, 9)]
    return k[0] + k[1] + "-" + k[2] + "-" + k[3] + "-" + k[4] + "-" + k[5] + k[6] + k[7]


API_KEY = load_api_key(os.environ["VX_STRINGS"])


def load_countries(path):
    """Country name (lowercased) and code -> code, from the app's res/xml/phoneformats.xml."""
    names = {}
    for d in ET.parse(path).getroot().iter("dict"):
        s = [e.text or "" for e in d.findall("string")]
        if len(s) == 3 and s[0] != "none":
            names[s[0].lower()] = names[s[1].lower()] = s[0].upper()
    return names


COUNTRIES = load_countries(os.path.join(os.path.dirname(os.environ["VX_STRINGS"]), "..", "xml", "phoneformats.xml"))


def country_code(name):
    """The app sends the phone's country name at sign-up and reads signupCountry back as a two-letter
    code; a name this list does not hold is taken as the app's own default country, the US."""
    return COUNTRIES.get((name or "").strip().lower(), "US")

# ---------------------------------------------------------------- state

S = {"next": 1000, "accounts": {}, "groups": {}, "redeemed": [], "media": {}}


def next_id():
    S["next"] += 1
    return S["next"]


class Fail(Exception):
    def __init__(self, message, **extra):
        super().__init__(message)
        self.extra = extra


def digits(n):
    return re.sub(r"\D", "", n or "")


def same_number(a, b):
    a, b = digits(a), digits(b)
    return bool(a) and bool(b) and a[-10:] == b[-10:]


def pacific(t):
    return datetime.fromtimestamp(t, PACIFIC).strftime("%Y-%m-%d %H:%M:%S")


def parse_time(s):
    """The app sends times as "yyyy-MM-dd HH:mm:ss" in Pacific time (AppUtils.formatTimestampPacific)."""
    if not s:
        return 0
    try:
        return datetime.strptime(s, "%Y-%m-%d %H:%M:%S").replace(tzinfo=PACIFIC).timestamp()
    except ValueError:
        raise Fail("Invalid timestamp: " + s)


def accounts():
    return S["accounts"].values()


def find_account(who):
    """By id, user name or assigned number (admin entries and lookups)."""
    who = str(who or "")
    a = S["accounts"].get(who)
    if a:
        return a
    for a in accounts():
        if a["username"].lower() == who.lower() or (a["did"] and same_number(a["did"], who)):
            return a
    return None


def by_did(number):
    return next((a for a in accounts() if a["did"] and same_number(a["did"], number)), None)


def prosody_register(a):
    """The XMPP account: node = API account id, password = login password (see prosody.cfg.lua)."""
    r = subprocess.run(["prosodyctl", "--config", os.path.join(SRC, "prosody.cfg.lua"), "register",
                        str(a["id"]), XMPP_DOMAIN, a["password"]], capture_output=True, text=True)
    if r.returncode != 0:
        raise Fail("Chat account could not be created: " + (r.stderr or r.stdout).strip())


# ---------------------------------------------------------------- plans, features, products

FEATURES = ["REACH_ME_NUMBERS", "ON_DEMAND_CALL_RECORDING", "SEND_FAX", "CONFERENCE_MEMBERS"]
FEATURE_NAMES = {"REACH_ME_NUMBERS": "Reach-me numbers", "ON_DEMAND_CALL_RECORDING": "Call recording",
                 "SEND_FAX": "Sending faxes", "CONFERENCE_MEMBERS": "Conference calls"}
PLANS = {"Free": {"id": "1", "reach": 1, "on": {"REACH_ME_NUMBERS"}},
         "Premium": {"id": "2", "reach": 5, "on": set(FEATURES)}}
PRODUCTS = ["credit_2000", "credit_1000", "credit_500"]  # amounts in cents, largest first


def feature_on(a, name):
    return name in PLANS[a["plan"]]["on"]


def require_feature(a, name):
    if not feature_on(a, name):
        raise Fail(upgrade_message(a, name), code=413)


def upgrade_message(a, name):
    return "%s is not part of your %s plan. Upgrade to Premium to use it." % (FEATURE_NAMES[name], a["plan"])


def company_user_options(a):
    opts = {}
    for name in FEATURES:
        on = feature_on(a, name)
        opts[name] = {"featureBehaviorCode": "FEATURE_ENABLED" if on else "FEATURE_DISABLED",
                      "declineMessage": "" if on else upgrade_message(a, name)}
    opts["REACH_ME_NUMBERS"].update(quantityLimit=PLANS[a["plan"]]["reach"],
                                    quantityInUse=len(a["findme"]["numbers"]))
    return opts


def money(cents):
    return "%.2f" % (cents / 100.0)


# ---------------------------------------------------------------- XML replies

def el(tag, value):
    return "<%s>%s</%s>" % (tag, escape(str(value)), tag)


def fields(d):
    return "".join(el(k, "" if v is None else v) for k, v in d)


def keyed(rows):
    return "".join("<key_%d>%s</key_%d>" % (i, fields(r), i) for i, r in enumerate(rows))


def reply(method, body="", status="success"):
    return "<Vxclient23 generator=\"zend\" version=\"1.0\"><%s>%s%s</%s></Vxclient23>" % (
        method, el("status", status), body, method)


# ---------------------------------------------------------------- method table

API = {}  # method -> (services, auth, function)
SERVICES = {"/vxauth/rest": "auth", "/vxclient/rest": "client", "/smsverify/rest": "smsverify",
            "/extension/rest": "extension", "/callback/rest": "callback", "/vxcallrouter23/rest": "router",
            "/vxgroupmessaging/rest": "group", "/translator/rest": "translator"}


def api(services, auth="user"):
    def deco(f):
        API[f.__name__] = (services.split(), auth, f)
        return f
    return deco


class Params(dict):
    """Form fields: the last value of each name, plus the array-style names the builders use."""

    def __init__(self, pairs):
        super().__init__(pairs)
        self.pairs = pairs

    def all(self, name):
        return [v for k, v in self.pairs if k == name]

    def rows(self, name):
        rows = {}
        for k, v in self.pairs:
            m = re.fullmatch(re.escape(name) + r"\[(\w+)\]\[(\w+)\]", k)
            if m:
                rows.setdefault(m.group(1), {})[m.group(2)] = v
        return [rows[i] for i in sorted(rows, key=lambda i: (len(i), i))]

    def need(self, name):
        if not self.get(name):
            raise Fail("Missing parameter: " + name)
        return self[name]


def user_auth(p, id_name, key_name):
    a = S["accounts"].get(p.get(id_name, ""))
    if a is None or not p.get(key_name) or p[key_name] != a["key"]:
        raise Fail("Invalid user credentials")
    return a


# ---------------------------------------------------------------- accounts and sign-in

def new_account(username, password, email, mobile, country, version, ip):
    i = next_id()
    return {"id": i, "username": username, "password": password, "email": email, "mobile": digits(mobile),
            "country": country, "version": version, "signupIp": ip, "created": time.time(),
            "key": secrets.token_hex(16), "sipPassword": secrets.token_hex(8), "pin": "%04d" % random.randint(0, 9999),
            "first": "", "last": "", "did": "", "cid": "", "cidOnce": "", "smsVerified": 0,
            "sms": {"number": "", "code": "", "sent": 0}, "credited": 0, "balance": 0, "plan": "Free",
            "paymentVerified": 0, "favorites": [], "blacklist": [], "tokens": [], "contacts": [],
            "findme": {"numbers": [], "device": 1, "routeType": 0, "on": 1}, "messages": [], "calls": []}


def account_fields(a):
    plan = PLANS[a["plan"]]
    return [("did", a["did"]), ("signupCountry", a["country"]), ("smsNumber", a["sms"]["number"] or a["mobile"]),
            ("smsCode", ""), ("hasValidated", a["smsVerified"]), ("smsVerificationCancelled", 0),
            ("hasPaymentValidated", a["paymentVerified"]), ("smsAttempts", a["sms"]["sent"]),
            ("signupIp", a["signupIp"]), ("clientVersion", a["version"]), ("email", a["email"]), ("active", 1),
            ("banned", 0), ("confirmationSent", 1 if a["sms"]["sent"] else 0), ("voxox_id", a["id"]),
            ("companyUserId", a["id"]), ("i_account", a["id"]), ("countryList", ""),
            ("billingDate", pacific(a["created"])[:10]), ("textingSubscription", 0),
            ("balance", money(a["balance"])), ("productId", plan["id"]), ("productName", a["plan"]),
            ("sipPassword", a["sipPassword"]), ("sipUsername", a["id"]), ("cid", a["cid"] or a["did"]),
            ("sipIP", "sip.service.example"), ("turnIP", "turn.service.example"), ("turnPassword", a["sipPassword"]),
            ("turnUsername", a["id"]), ("key", a["key"]), ("loginEnabled", 1), ("isValidationRequired", 1),
            ("partnerId", 1), ("companyId", 1), ("firstName", a["first"]), ("lastName", a["last"]),
            ("mpAlias", a["username"])]


@api("auth client", auth=None)
def authenticate(p, u, req):
    a = next((a for a in accounts() if a["username"].lower() == p.get("username", "").strip().lower()), None)
    if a is None or a["password"] != p.get("password"):
        raise Fail("Invalid username or password")
    return fields(account_fields(a))


@api("client", auth=None)
def simpleSignup(p, u, req):
    name, password, email, mobile = p.get("username", "").strip(), p.get("password", ""), p.get("email", ""), p.get("mobile", "")
    fault = None
    if not 2 <= len(name) <= 50 or not re.fullmatch(r"[\w.@+-]+", name):
        fault = (2, "User names are 2 to 50 letters, digits or . _ - + @")
    elif any(a["username"].lower() == name.lower() for a in accounts()):
        fault = (1, "The user name %s is taken" % name)
    elif not 5 <= len(password) <= 50:
        fault = (3, "Passwords are 5 to 50 characters long")
    elif not re.fullmatch(r"[^@\s]+@[^@\s]+\.[^@\s]+", email):
        fault = (4, "Enter a valid email address")
    elif len(digits(mobile)) < 7:
        fault = (5, "Enter a valid mobile number")
    if fault:
        raise Fail(fault[1], success=0, faultString=fault[1], faultCode=fault[0])
    a = new_account(name, password, email, mobile, country_code(p.get("country")), p.get("version", ""), req.client_address[0])
    prosody_register(a)
    S["accounts"][str(a["id"])] = a
    log("signup: account %d (%s)" % (a["id"], name))
    send_sms_code(a, a["mobile"])  # the app's verification screen expects this code after sign-up
    return fields([("success", 1), ("userId", a["id"])])


@api("smsverify")
def sendCode(p, u, req):
    number = digits(p.need("mobileNumber"))
    if len(number) < 7:
        raise Fail("Enter a valid mobile number")
    if any(a is not u and a["smsVerified"] and same_number(a["mobile"], number) for a in accounts()):
        raise Fail("This number is already verified on another account")
    if u["sms"]["sent"] >= 5:
        raise Fail("You have exceeded the number of messages allowed for verification")
    send_sms_code(u, number)
    return ""


def send_sms_code(u, number):
    u["sms"] = {"number": number, "code": "%04d" % random.randint(0, 9999), "sent": u["sms"]["sent"] + 1}
    log("SMS to +%s: %s is your verification code" % (number, u["sms"]["code"]))


@api("smsverify")
def validateCode(p, u, req):
    if not u["sms"]["code"] or p.get("code", "").strip() != u["sms"]["code"]:
        raise Fail("Invalid verification code")
    u["smsVerified"], u["mobile"] = 1, u["sms"]["number"]
    u["sms"] = {"number": u["mobile"], "code": "", "sent": 0}
    return ""


@api("smsverify")
def assignCreditAndDID(p, u, req):
    if p.get("userId") != str(u["id"]):
        raise Fail("Unknown user")
    if not u["smsVerified"]:
        raise Fail("Verify your mobile number first")
    if not u["did"]:
        u["did"] = "1555%07d" % u["id"]
    if not u["credited"]:
        u["credited"], u["balance"] = 1, u["balance"] + 100
    return fields([("did", u["did"]), ("balance", money(u["balance"]))])


@api("client")
def getCompanyUserExtended(p, u, req):
    return fields([("companyId", 1), ("i_customer", u["id"]), ("company_did", ""), ("companyName", "Personal"),
                   ("companyUserId", u["id"]), ("user_i_account", u["id"]), ("user_did", u["did"]), ("statusId", 1),
                   ("abbreviatedDialingId", 0), ("dialedNumber", u["did"]), ("forwardTo", ""), ("i_acl_user", u["id"]),
                   ("i_acl_user_parent", 0), ("partnerId", 1), ("login", u["username"]), ("mobileNumber", u["mobile"]),
                   ("firstName", u["first"]), ("lastName", u["last"]), ("email", u["email"]), ("roleId", 1),
                   ("extensionGroupId", 0), ("sipGroupId", 0), ("followMeGroupId", 0), ("roleName", "User"),
                   ("password", u["password"]), ("pin", u["pin"]), ("forwardedDialingId", ""),
                   ("forwardedCompanyUserId", ""), ("forwardedFirst", ""), ("forwardedLast", "")])


@api("client")
def getCompanyUserOptions(p, u, req):
    return json.dumps(company_user_options(u))  # format=json: the app reads the JSON object


def caller_ids(u):
    ids = [(u["did"], "My number")] if u["did"] else []
    return ids + ([(u["mobile"], "My mobile")] if u["smsVerified"] and u["mobile"] else [])


def data_summary(u):
    new = lambda t: sum(1 for m in u["messages"] if m["type"] == t and m["status"] == 1)
    f = u["findme"]
    reach = keyed([[("offnetNumber", n["offnetNumber"]), ("label", n["label"]), ("enabled", n["enabled"]),
                    ("priority", n["priority"]), ("timeout", n["timeout"])] for n in f["numbers"]])
    return (fields([("sipIP", "sip.service.example"), ("sipServer", "sip.service.example"),
                    ("turnIP", "turn.service.example"), ("turnServer", "turn.service.example"),
                    ("turnPassword", u["sipPassword"]), ("turnUsername", u["id"]), ("username", u["username"]),
                    ("userkey", u["key"]), ("userId", u["id"]), ("did", u["did"]), ("displayDid", display(u["did"])),
                    ("cid", u["cid"] or u["did"]), ("balance", money(u["balance"])), ("productId", PLANS[u["plan"]]["id"]),
                    ("callingPlan", u["plan"]), ("textingPlanId", PLANS[u["plan"]]["id"]), ("textingPlan", u["plan"]),
                    ("vmCount", new(1)), ("faxCount", new(2)), ("recCount", new(3)), ("smsVerified", u["smsVerified"]),
                    ("paymentVerified", u["paymentVerified"]), ("findmeOn", f["on"]), ("hasBanner", 0),
                    ("code", u["key"])])  # the session token: EditProfileActivity stores the profile when set
            + "<findmeNumbers><deviceSettings>%s</deviceSettings><reachMeNumbers>%s</reachMeNumbers>%s</findmeNumbers>"
            % (fields([("enabled", f["device"]), ("timeout", 15)]), reach, el("routeType", f["routeType"]))
            + "<callerIds>%s</callerIds>" % "".join(
                "<callerId>%s</callerId>" % fields([("number", n), ("name", l)]) for n, l in caller_ids(u)))


def display(did):
    d = digits(did)
    return "+%s (%s) %s-%s" % (d[:-10], d[-10:-7], d[-7:-4], d[-4:]) if len(d) > 10 else d


@api("client")
def getDataSummary(p, u, req):
    return data_summary(u)


@api("client")
def updateCompanyUserProfile(p, u, req):
    email = p.get("email", u["email"])
    if not re.fullmatch(r"[^@\s]+@[^@\s]+\.[^@\s]+", email):
        raise Fail("Enter a valid email address")
    if "password" in p:
        if not 5 <= len(p["password"]) <= 50:
            raise Fail("Passwords are 5 to 50 characters long")
        old, u["password"] = u["password"], p["password"]
        try:
            prosody_register(u)
        except Fail:
            u["password"] = old
            raise
    u["first"], u["last"], u["email"] = p.get("firstName", u["first"]), p.get("lastName", u["last"]), email
    return data_summary(u)


# ---------------------------------------------------------------- numbers, contacts, settings

@api("client")
def checkForInNetworkContacts(p, u, req):
    rows = []
    for number in p.all("phoneNumbers[]"):
        for a in accounts():
            if a is not u and ((a["did"] and same_number(a["did"], number))
                               or (a["smsVerified"] and same_number(a["mobile"], number))):
                rows.append([("did", a["did"]), ("mobile", a["mobile"]), ("username", a["username"]), ("userId", a["id"])])
    return keyed(rows)


@api("client")
def getCompanyPhoneByUser(p, u, req):
    a = S["accounts"].get(p.need("contactUserId"))
    if a is None:
        raise Fail("Unknown user")
    return fields([("userId", a["id"]), ("username", a["username"]), ("firstName", a["first"]),
                   ("lastName", a["last"])] + ([("number", a["did"])] if a["did"] else []))


@api("client")
def setCallerId(p, u, req):
    cid = digits(p.need("callerId"))
    if not any(same_number(cid, n) for n, _ in caller_ids(u)):
        raise Fail("This number is not one of your caller ids")
    if p.get("singleUse") == "1":
        u["cidOnce"] = cid
    else:
        u["cid"] = cid
    return ""


def set_number(name, add):
    def change(p, u, req):
        number = digits(p.need("phoneNumber"))
        u[name] = [n for n in u[name] if not same_number(n, number)] + ([number] if add else [])
        return ""
    return change


for _method, _list, _add in (("addFavorite", "favorites", True), ("removeFavorite", "favorites", False),
                             ("addBlacklisted", "blacklist", True)):
    API[_method] = (["client"], "user", set_number(_list, _add))


@api("client")
def registerGcmToken(p, u, req):
    token = p.need("token")
    u["tokens"] = [t for t in u["tokens"] if t != token] + [token]
    return ""


@api("client")
def unregisterToken(p, u, req):
    u["tokens"] = [t for t in u["tokens"] if t != p.get("token")]
    return ""


@api("client")
def saveFindMeNumbers(p, u, req):
    numbers = p.rows("reachMeNumbers")
    limit = PLANS[u["plan"]]["reach"]
    if len(numbers) > limit:
        raise Fail("Your %s plan allows %d reach-me number%s" % (u["plan"], limit, "" if limit == 1 else "s"))
    saved = []
    for n in numbers:
        if len(digits(n.get("offnetNumber"))) < 7:
            raise Fail("Enter a valid reach-me number")
        saved.append({"offnetNumber": digits(n["offnetNumber"]), "label": n.get("label", ""),
                      "enabled": 1 if n.get("enabled") == "1" else 0, "priority": int(n.get("priority") or 0),
                      "timeout": int(n.get("timeout") or 15)})
    u["findme"].update(numbers=saved, device=1 if p.get("deviceSettings[enabled]") == "1" else 0,
                       routeType=int(p.get("routeType") or 0))
    return ""


@api("extension")
def setFindmeStatus(p, u, req):
    if p.get("findmeOn") not in ("0", "1"):
        raise Fail("findmeOn must be 0 or 1")
    u["findme"]["on"] = int(p["findmeOn"])
    return ""


@api("client")
def syncContacts(p, u, req):
    old = {c["number"]: c for c in u["contacts"]}
    now = time.time()
    u["contacts"] = []
    for r in p.rows("phoneContacts"):
        number = digits(r.get("contactNumber"))
        c = old.get(number) or {"contactId": next_id(), "number": number, "created": now}
        c.update(first=r.get("contactFirstName", ""), last=r.get("contactLastName", ""), label=r.get("label", ""),
                 company=r.get("contactCompany", ""), synced=now)
        u["contacts"].append(c)
    rows = []
    for c in u["contacts"]:
        a = next((a for a in accounts() if a is not u and a["did"] and same_number(a["did"], c["number"])), None)
        rows.append([("contactId", c["contactId"]), ("companyUserId", u["id"]), ("contactFirstName", c["first"]),
                     ("contactLastName", c["last"]), ("contactCompany", c["company"]), ("contactNumber", c["number"]),
                     ("label", c["label"]), ("invited", 0), ("dateInvited", ""),
                     ("favorited", int(any(same_number(n, c["number"]) for n in u["favorites"]))),
                     ("blacklisted", int(any(same_number(n, c["number"]) for n in u["blacklist"]))),
                     ("lastSynced", pacific(c["synced"])), ("created", pacific(c["created"])),
                     ("modified", pacific(c["synced"])), ("deleted", 0), ("contactCompanyUserId", a["id"] if a else 0)])
    return keyed(rows)


# ---------------------------------------------------------------- credits and plan

@api("client")
def getProductList(p, u, req):
    if p.get("applicationId") != APP_ID:
        raise Fail("Unknown application")
    return fields(("key_%d" % i, sku) for i, sku in enumerate(PRODUCTS))


@api("client")
def makePurchase(p, u, req):
    sku = p.get("productIdentifier")
    if sku not in PRODUCTS or p.get("applicationId") != APP_ID or p.get("type_id") != "2":
        raise Fail("Unknown product")
    try:
        receipt = json.loads(p.get("receipt") or "")
    except ValueError:
        raise Fail("Invalid receipt")
    if not isinstance(receipt, dict) or receipt.get("productId") != sku or receipt.get("purchaseState") != 0 or not receipt.get("orderId"):
        raise Fail("The receipt is not a completed purchase of " + sku)
    order = "%s/%s" % (receipt["orderId"], receipt.get("purchaseTime"))
    if order in S["redeemed"]:
        raise Fail("This purchase has already been credited")
    S["redeemed"].append(order)
    u["balance"] += int(sku.split("_")[1])
    u["paymentVerified"] = 1
    log("credit: account %d +%s -> %s" % (u["id"], sku, money(u["balance"])))
    return ""


@api("client")
def getPlanInfo(p, u, req):
    return fields([("name", u["plan"]), ("balance", money(u["balance"]))])


# ---------------------------------------------------------------- messages

def add_message(a, mtype, inbound, to, frm, body="", filename="", duration="", client_uid="", mid=None):
    # An account's messages get distinct seconds, the resolution of the times the app sends back as its
    # sync point, so that the history after that point holds just the messages the app has not seen.
    last = max((int(m["created"]) for m in a["messages"]), default=0)
    m = {"id": str(mid or next_id()), "type": mtype, "inbound": inbound, "to": to, "from": frm, "body": body,
         "created": max(time.time(), last + 1), "filename": filename, "duration": duration, "clientUid": client_uid,
         "status": 1 if inbound else 2}
    a["messages"].append(m)
    return m


def blocked(a, number):
    return any(same_number(n, number) for n in a["blacklist"])


@api("client")
def getMessageHistory(p, u, req):
    since = parse_time(p.get("timestamp"))
    rows = [[("messageType", m["type"]), ("messageId", m["id"]), ("inbound", m["inbound"]), ("to", m["to"]),
             ("from", m["from"]), ("body", m["body"]), ("created", pacific(m["created"])), ("filename", m["filename"]),
             ("duration", m["duration"]), ("clientUid", m["clientUid"]), ("status", m["status"])]
            for m in sorted(u["messages"], key=lambda m: m["created"]) if int(m["created"]) > since]
    return keyed(rows)


def find_message(u, mtype, mid):
    m = next((m for m in u["messages"] if m["id"] == mid and str(m["type"]) == str(mtype)), None)
    if m is None:
        raise Fail("Unknown message %s" % mid)
    return m


@api("client")
def updateMessageStatus(p, u, req):
    if p.get("status") not in ("1", "2", "3", "4"):
        raise Fail("Unknown status")
    find_message(u, p.get("messageType"), p.get("messageId"))["status"] = int(p["status"])
    return ""


@api("client")
def updateMessageStatusBatch(p, u, req):
    rows = []
    for r in p.rows("messages"):
        done = r.get("status") in ("1", "2", "3", "4")
        try:
            if done:
                find_message(u, r.get("messageType"), r.get("messageId"))["status"] = int(r["status"])
        except Fail:
            done = False
        rows.append([("messageId", r.get("messageId")), ("messageType", r.get("messageType")), ("updated", int(done))])
    return keyed(rows)


@api("client")
def sendSMSVerbose(p, u, req):
    if p.get("username") != str(u["id"]):
        raise Fail("Unknown user")
    to, body = digits(p.need("to")), p.get("body", "")
    if not u["did"]:
        raise Fail("You have no number to send from yet")
    if len(to) < 3 or not body:
        raise Fail("A message needs a number and a text")
    m = add_message(u, 4, 0, to, u["did"], body, client_uid=p.get("clientUid", ""))
    peer = by_did(to)
    if peer and not blocked(peer, u["did"]):
        add_message(peer, 4, 1, peer["did"], u["did"], body)
    return fields([("messageId", m["id"]), ("timestamp", pacific(m["created"]))])


# ---------------------------------------------------------------- calls and the call router

def add_call(a, frm, to, outbound, start, duration=0, missed=0, blocked_=0):
    a["calls"].append({"uid": str(next_id()), "from": frm, "to": to, "toName": "", "outbound": outbound,
                       "start": int(start), "duration": int(duration), "missed": missed, "seen": 0 if missed else 1,
                       "blocked": blocked_})


@api("client")
def getCallHistory(p, u, req):
    since = parse_time(p.get("timestamp"))
    calls = sorted((c for c in u["calls"] if c["start"] >= int(since)), key=lambda c: -c["start"])
    calls = calls[:int(p["limit"])] if p.get("limit", "").isdigit() else calls
    return keyed([[("uid", c["uid"]), ("to", c["to"]), ("toName", c["toName"]), ("from", c["from"]),
                   ("startEpoch", c["start"]), ("stopEpoch", c["start"] + c["duration"]),
                   ("callTime", pacific(c["start"])), ("duration", c["duration"]), ("missed", c["missed"]),
                   ("seen", c["seen"]), ("outbound", c["outbound"]), ("blocked", c["blocked"]), ("companyId", 1),
                   ("companyUserId", u["id"]), ("dialedNumber", c["to"])] for c in calls])


@api("client")
def updateCallSeenFlag(p, u, req):
    c = next((c for c in u["calls"] if c["uid"] == p.get("uid")), None)
    if c is None:
        raise Fail("Unknown call")
    c["seen"] = 1 if p.get("flag") == "1" else 0
    return ""


def write_wav(name, seconds):
    """A tone standing in for recorded audio."""
    path = os.path.join(FILES, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with wave.open(path, "wb") as w:
        w.setnchannels(1)
        w.setsampwidth(2)
        w.setframerate(8000)
        w.writeframes(b"".join(struct.pack("<h", int(3000 * math.sin(i * 2 * math.pi * 440 / 8000)))
                               for i in range(8000 * max(1, min(int(seconds), 60)))))
    return name


def add_voicemail(a, frm, seconds, mtype=1):
    mid = next_id()
    add_message(a, mtype, 1, a["did"], frm, filename=write_wav("audio/%d.wav" % mid, seconds),
                duration=str(int(seconds)), mid=mid)


def incoming_call(a, frm):
    """Rings the account's app: a SIP push over XMPP, as the real call router sends it."""
    now = time.time()
    if blocked(a, frm):
        add_call(a, frm, a["did"], 0, now, missed=1, blocked_=1)
        return None
    lid = uuid.uuid4().hex
    CALLS[lid] = {"id": lid, "user": a["id"], "from": digits(frm), "state": "ringing", "start": now,
                  "answered": 0, "vm": 0, "record": False, "recorded": 0.0, "recStart": 0, "conf": ""}
    body = ("<push>" + fields([("type", "sipcall"), ("httpListenerId", lid),
                               ("sipAddress", "sip:%s@sip.service.example:5061" % digits(frm)),
                               ("ringDuration", 30000), ("timestamp", int(now))]) + "</push>")
    PUSH.send("%d@%s" % (a["id"], XMPP_DOMAIN), body)
    log("call %s: %s -> account %d ringing" % (lid, frm, a["id"]))
    return lid


def leg(u, lid, create=False):
    """The call a listener id names: the router's own id, or what the SIP side reports for its leg
    ("pushcall<caller>" for a pushed call it joined, the dialed number for an outgoing call, which
    the router takes up at its first in-call command)."""
    m = re.fullmatch(r"(pushcall)?\+?(\d+)", lid or "")
    c = CALLS.get(lid or "")
    if c is None and m and m.group(1):
        c = next((c for c in CALLS.values() if c["user"] == u["id"] and c["from"] == m.group(2) and not c.get("to")), None)
    elif c is None and m:
        key, now = "%d:%s" % (u["id"], m.group(2)), time.time()
        if create and key not in CALLS:
            CALLS[key] = {"id": key, "user": u["id"], "from": u["did"], "to": m.group(2), "state": "answered", "start": now,
                          "answered": now, "vm": 0, "record": False, "recorded": 0.0, "recStart": 0, "conf": ""}
        c = CALLS.get(key)
    return c if c is not None and c["user"] == u["id"] else None


def end_call(c):
    a, now = S["accounts"][str(c["user"])], time.time()
    del CALLS[c["id"]]
    if c["record"]:
        c["recorded"] += now - c["recStart"]
    if c.get("to"):  # an outgoing call
        add_call(a, c["from"], c["to"], 1, c["start"], duration=now - c["answered"])
    elif c["state"] == "voicemail":
        add_call(a, c["from"], a["did"], 0, c["start"], missed=1)
        add_voicemail(a, c["from"], now - c["vm"])
    elif c["state"] == "answered":
        add_call(a, c["from"], a["did"], 0, c["start"], duration=now - c["answered"])
    else:
        add_call(a, c["from"], a["did"], 0, c["start"], missed=1)
    if c["recorded"] >= 1:
        add_voicemail(a, c.get("to") or c["from"], c["recorded"], mtype=3)
    log("call %s ended (%s)" % (c["id"], c["state"]))


COMMANDS = {("pickupoptionscollect", "ACCEPT_CALL"): "ringing", ("pickupoptionscollect", "DECLINE_CALL"): "ringing",
            ("pickupoptionscollect", "SEND_TO_VM"): "ringing", ("voicemaileavesdropmenu", "BARGE_IN"): "voicemail",
            ("oncallmenu", "TOGGLE_RECORD"): "answered", ("oncallmenu", "CONF_START"): "answered",
            ("oncallmenu", "CONF_JOIN_OTHER"): "answered", ("oncallmenu", "BLAST_TRANSFER"): "answered"}


@api("router")
def notifyHttpListeners(p, u, req):
    c = leg(u, p.get("httpListenerId"), create=p.get("function") == "oncallmenu")
    cmd = p.get("dtmfDigits")
    if c is None:
        raise Fail("No such call", code=404)
    if COMMANDS.get((p.get("function"), cmd)) != c["state"]:
        raise Fail("%s is not possible now" % cmd, code=409)
    now = time.time()
    if cmd in ("ACCEPT_CALL", "BARGE_IN"):
        c.update(state="answered", answered=now)
    elif cmd == "DECLINE_CALL":
        end_call(c)
    elif cmd == "SEND_TO_VM":
        c.update(state="voicemail", vm=now)
    elif cmd == "TOGGLE_RECORD":
        require_feature(u, "ON_DEMAND_CALL_RECORDING")
        if c["record"]:
            c["recorded"] += now - c["recStart"]
        c.update(record=not c["record"], recStart=now)
    elif cmd in ("CONF_START", "CONF_JOIN_OTHER"):
        require_feature(u, "CONFERENCE_MEMBERS")
        if cmd == "CONF_START":
            others = [v for k, v in p.pairs if k.startswith("params[joinHttpListenerIds][")]
            legs = [leg(u, o, create=True) for o in others]
            if not legs or any(l is None or l["state"] != "answered" for l in legs):
                raise Fail("Conferences join your other answered calls", code=414)
            conf = "conf%d" % next_id()
            for l in legs + [c]:
                l["conf"] = conf
        else:
            conf = p.need("params[conferenceid]")
            if not any(l["conf"] == conf and l["user"] == u["id"] for l in CALLS.values()):
                raise Fail("No such conference", code=414)
            c["conf"] = conf
        return el("conferenceid", conf)
    elif cmd == "BLAST_TRANSFER":
        targets = [n["offnetNumber"] for n in u["findme"]["numbers"] if n["enabled"]]
        if not targets:
            raise Fail("You have no enabled reach-me numbers to transfer to")
        log("call %s transferred to %s" % (c["id"], ", ".join(targets)))
        end_call(c)
    return ""


@api("callback")
def callConnect(p, u, req):
    to = digits(p.need("to"))
    if not u["did"]:
        raise Fail("You have no number to call from yet")
    if len(to) < 3:
        raise Fail("Enter a number to call")
    cid = u["cidOnce"] or u["cid"] or u["did"]
    u["cidOnce"] = ""
    add_call(u, cid, to, 1, time.time())
    peer = by_did(to)
    if peer:
        incoming_call(peer, cid)
    log("callback: %s (at %s) -> %s" % (cid, digits(p.get("from")), to))
    return ""


# ---------------------------------------------------------------- files

def save_file(name, data):
    path = os.path.join(FILES, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)
    return name


def read_file(name):
    path = os.path.realpath(os.path.join(FILES, name))
    if not path.startswith(os.path.realpath(FILES) + os.sep) or not os.path.isfile(path):
        raise Fail("Not found")
    with open(path, "rb") as f:
        return f.read()


def download(q):
    """Voicemail and recorded-call audio (ApiRequestBuilder.messageStatusUrl)."""
    if q.get("key") != API_KEY:
        raise Fail("Invalid API key")
    u = user_auth(q, "companyUserId", "userKey")
    m = find_message(u, q.get("messageType"), q.get("messageId"))
    if not m["filename"]:
        raise Fail("This message has no file")
    return read_file(m["filename"]), "audio/wav"


def multipart(body, ctype):
    """Parts of a multipart/form-data body: name -> list of (filename, content type, bytes)."""
    boundary = re.search(r"boundary=([^;]+)", ctype or "")
    if not boundary:
        raise Fail("Not a multipart request")
    parts = {}
    for chunk in body.split(b"--" + boundary.group(1).strip('"').encode())[1:]:
        if chunk.startswith(b"--"):
            break
        head, _, data = chunk[2:].partition(b"\r\n\r\n")
        head = head.decode("utf-8", "replace")
        name = re.search(r'name="([^"]*)"', head).group(1)
        filename = re.search(r'filename="([^"]*)"', head)
        part_type = re.search(r"Content-Type:\s*(\S+)", head, re.I)
        parts.setdefault(name, []).append((filename and filename.group(1), part_type and part_type.group(1),
                                           data[:-2] if data.endswith(b"\r\n") else data))
    return parts


def upload(path, body, ctype):
    parts = multipart(body, ctype)
    # text fields are URL-encoded by the app (RestfulHttpMultipartSyncRequest.writeFormField)
    q = Params([(k, urllib.parse.unquote_plus(v[0][2].decode())) for k, v in parts.items() if v[0][0] is None])
    if q.get("key") != API_KEY:
        raise Fail("Invalid API key")
    u = user_auth(q, "companyUserId", "userKey")
    if not parts.get("file"):
        raise Fail("No file")
    if path.endswith("upload"):
        urls = {}
        for key in ("file", "thumbnail"):
            if parts.get(key):
                filename, part_type, data = parts[key][0]
                h = hashlib.sha1(data).hexdigest()
                save_file("media/" + h, data)
                if part_type in (None, "null"):  # the app sends what guessContentTypeFromName gave
                    part_type = mimetypes.guess_type(filename)[0] or "application/octet-stream"
                S["media"][h] = part_type
                urls[key] = "https://%s/vxclient/file/media/?hash=%s" % (API_HOST, h)
        log("upload: account %d %s" % (u["id"], urls))
        return json.dumps(urls), "application/json"
    require_feature(u, "SEND_FAX")
    to, frm = digits(q.need("to")), digits(q.get("from")) or u["did"]
    peer = by_did(to)
    for filename, _, data in parts["file"]:
        name = save_file("fax/%s/%s.pdf" % (secrets.token_hex(8), next_id()), data)
        add_message(u, 2, 0, to, frm, filename=name)
        if peer and not blocked(peer, frm):
            add_message(peer, 2, 1, to, frm, filename=name)
    log("fax: account %d -> %s, %d file(s)" % (u["id"], to, len(parts["file"])))
    return reply("sendFax"), "text/xml"


def pdf(text):
    """A one-page PDF standing in for a received fax."""
    objs = ["<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
            "<</Type/Page/Parent 2 0 R/MediaBox[0 0 612 792]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
            None, "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"]
    stream = "BT /F1 18 Tf 72 700 Td (%s) Tj ET" % re.sub(r"([()\\])", r"\\\1", text)
    objs[3] = "<</Length %d>>stream\n%s\nendstream" % (len(stream), stream)
    out, offsets = "%PDF-1.4\n", []
    for i, o in enumerate(objs):
        offsets.append(len(out))
        out += "%d 0 obj\n%s\nendobj\n" % (i + 1, o)
    xref = len(out)
    out += "xref\n0 %d\n0000000000 65535 f \n" % (len(objs) + 1) + "".join("%010d 00000 n \n" % o for o in offsets)
    return (out + "trailer\n<</Size %d/Root 1 0 R>>\nstartxref\n%d\n%%%%EOF\n" % (len(objs) + 1, xref)).encode()


# ---------------------------------------------------------------- group messaging

def group_of(p, u, admin=False):
    g = S["groups"].get(p.need("groupId"))
    if g is None or str(u["id"]) not in g["members"]:
        raise Fail("No such group")
    if admin and not g["members"][str(u["id"])]["admin"]:
        raise Fail("Only the group's admin can do that")
    return g


def group_post(g, payload, sender=None, also=()):
    """Delivers a group message (GroupMessage JSON) into every member's message history."""
    payload.update(groupId=g["id"], timestamp=pacific(time.time()))
    payload.setdefault("messageId", uuid.uuid4().hex)
    body = json.dumps({"voxoxgroupmessage": payload})
    for uid in set(g["members"]) | {str(i) for i in also}:
        a = S["accounts"][uid]
        add_message(a, 5, 0 if uid == str(sender) else 1, uid, str(sender or g["id"]), body, mid=payload["messageId"])


def group_event(g, kind, member):
    group_post(g, {"messageType": kind, "userId": str(member["userId"]), "nickname": member["nickname"], "body": ""},
               also=[member["userId"]])


def add_member(g, a, nickname, referrer, admin=0, invited=0, confirmed=1, optout=0):
    m = {"memberId": next_id(), "userId": a["id"], "referrerId": referrer, "typeId": "1",
         "nickname": nickname or a["username"], "admin": admin, "invited": invited, "confirmed": confirmed, "optout": optout}
    g["members"][str(a["id"])] = m
    return m


@api("group", auth="admin")
def createGroup(p, u, req):
    name = p.need("name").strip()
    gid = str(next_id())
    g = S["groups"][gid] = {"id": gid, "name": name, "inviteType": int(p.get("inviteType") or 0),
                            "confirmationCode": p.get("confirmationCode", ""),
                            "announce": int(p.get("announceMembers") in ("1", "true")), "members": {}}
    add_member(g, u, p.get("adminName"), u["id"], admin=1)
    return el("groupId", gid)


@api("group", auth="admin")
def addMembers(p, u, req):
    g = group_of(p, u, admin=True)
    flag = lambda r, k: 1 if r.get(k) == "1" else 0
    for r in p.rows("members"):
        a = S["accounts"].get(r.get("userId", ""))
        if a is None:
            raise Fail("Unknown user %s" % r.get("userId"))
        if str(a["id"]) not in g["members"]:
            m = add_member(g, a, r.get("nickname"), u["id"], flag(r, "admin"), flag(r, "invited"),
                           flag(r, "confirmed"), flag(r, "optout"))
            group_event(g, "newmember", m)
    return el("groupId", g["id"])


@api("group", auth="member")
def removeMember(p, u, req):
    g = group_of(p, u)
    who = p.need("userIdToRemove")
    if who not in g["members"]:
        raise Fail("Not a member of this group")
    if who != str(u["id"]) and not g["members"][str(u["id"])]["admin"]:
        raise Fail("Only the group's admin can remove members")
    m = g["members"].pop(who)
    group_event(g, "memberleft" if who == str(u["id"]) else "memberremoved", m)
    if not g["members"]:
        del S["groups"][g["id"]]
    elif not any(x["admin"] for x in g["members"].values()):
        next(iter(g["members"].values()))["admin"] = 1
    return el("groupId", g["id"])


@api("group", auth="admin")
def deleteGroup(p, u, req):
    g = group_of(p, u, admin=True)
    group_event(g, "groupdissolved", g["members"][str(u["id"])])
    del S["groups"][g["id"]]
    return el("groupId", g["id"])


@api("group", auth="admin")
def renameGroup(p, u, req):
    g = group_of(p, u, admin=True)
    g["name"] = p.need("newGroupName").strip()
    return el("groupId", g["id"])


@api("group", auth="member")
def getGroupMembers(p, u, req):
    g = group_of(p, u)
    return keyed([[("groupId", g["id"])] + [(k, m[k]) for k in ("memberId", "userId", "referrerId", "typeId",
                  "nickname", "admin", "invited", "confirmed", "optout")] for m in g["members"].values()])


@api("group", auth="member")
def getGroups(p, u, req):
    other = p.get("otheruserId")
    return keyed([[("groupId", g["id"]), ("name", g["name"]), ("inviteType", g["inviteType"]),
                   ("confirmationCode", g["confirmationCode"]), ("announceMembers", g["announce"])]
                  for g in S["groups"].values() if str(u["id"]) in g["members"] and (not other or other in g["members"])])


@api("group", auth="member")
def sendMessage(p, u, req):
    g = group_of(p, u)
    text = p.get("messageBody", "")
    try:
        payload = json.loads(text)["voxoxgroupmessage"]
    except (ValueError, TypeError, KeyError):
        payload = {"messageType": "im", "body": text}
    if not isinstance(payload, dict) or not payload.get("body"):
        raise Fail("Empty message")
    payload.update(messageType="im", **{"from": str(u["id"])})
    payload.setdefault("nickname", g["members"][str(u["id"])]["nickname"])
    if p.get("messageId"):
        payload["messageId"] = p["messageId"]
    group_post(g, payload, sender=u["id"])
    return el("groupId", g["id"]) + el("messageId", payload["messageId"])


# ---------------------------------------------------------------- translator (plain stand-in)

LANGUAGES = [("English", "en"), ("Spanish", "es"), ("French", "fr"), ("German", "de"), ("Italian", "it"),
             ("Portuguese", "pt"), ("Russian", "ru"), ("Chinese", "zh"), ("Japanese", "ja"), ("Korean", "ko"),
             ("Arabic", "ar"), ("Hindi", "hi")]


def language(code, optional=False):
    code = re.split(r"[-_]", (code or "").lower())[0]
    if optional and code in ("", "auto"):
        return code
    if code not in dict((c, n) for n, c in LANGUAGES):
        raise Fail("Unsupported language: " + code)
    return code


@api("translator", auth=None)
def getLanguages(p, u, req):
    return keyed([[("name", n), ("abbv", c), ("sms", 1)] for n, c in LANGUAGES])


@api("translator", auth=None)
def translate(p, u, req):
    language(p.get("source_locale"), optional=True)
    dest = language(p.get("dest_locale"))
    return el("response", "[%s] %s" % (dest, p.get("text", "")))


# ---------------------------------------------------------------- loopback admin entries

def admin(name, p):
    if name == "failNext":
        FAIL_NEXT.add(p.get("method"))
        return {"ok": True}
    a = find_account(p.get("to") or p.get("user"))
    if a is None:
        raise Fail("No such account: %s" % (p.get("to") or p.get("user")))
    frm = digits(p.get("from"))
    if name == "incomingCall":
        return {"httpListenerId": incoming_call(a, frm)}
    if name == "sipBye":  # the SIP side hung up its leg (user: the SIP user name, the account id)
        c = leg(a, p.get("httpListenerId"))
        if c is not None and c["state"] == "answered":
            end_call(c)
        return {"ok": True}
    if name == "voicemail":
        add_call(a, frm, a["did"], 0, time.time(), missed=1)
        add_voicemail(a, frm, float(p.get("seconds") or 5))
    elif name == "fax":
        if not blocked(a, frm):
            add_message(a, 2, 1, a["did"], frm, filename=save_file(
                "fax/%s/%s.pdf" % (secrets.token_hex(8), next_id()), pdf("Fax from %s" % frm)))
    elif name == "sms":
        if not blocked(a, frm):
            add_message(a, 4, 1, a["did"], frm, p.get("body", ""))
    elif name == "plan":
        if p.get("plan") not in PLANS:
            raise Fail("Plans: " + ", ".join(PLANS))
        a["plan"] = p["plan"]
    else:
        raise Fail("Unknown admin entry " + name)
    return {"ok": True}


def admin_hangup(p):
    c = CALLS.get(p.get("httpListenerId"))
    if c is None:
        raise Fail("No such call")
    end_call(c)
    return {"ok": True}


# ---------------------------------------------------------------- XMPP push (component of prosody)

class Push:
    """XEP-0114 component ask.messaging.example: sends the call router's SIP pushes to the apps."""

    def __init__(self, secret):
        self.secret, self.sock = secret.encode(), None

    def connect(self):
        s = socket.create_connection(("127.0.0.1", 5347), timeout=5)
        s.sendall(b"<stream:stream xmlns='jabber:component:accept' "
                  b"xmlns:stream='http://etherx.jabber.org/streams' to='ask.messaging.example'>")
        data = b""
        while not re.search(rb"<stream:stream[^>]*>", data):
            chunk = s.recv(4096)
            if not chunk:
                raise OSError("component stream closed")
            data += chunk
        sid = re.search(rb"\sid=['\"]([^'\"]+)", data).group(1)
        s.sendall(b"<handshake>%s</handshake>" % hashlib.sha1(sid + self.secret).hexdigest().encode())
        while b"<handshake" not in data:
            chunk = s.recv(4096)
            if not chunk or b"stream:error" in chunk:
                raise OSError("component handshake refused")
            data += chunk
        s.settimeout(None)
        threading.Thread(target=self.drain, args=(s,), daemon=True).start()
        self.sock = s

    def drain(self, s):
        try:
            while s.recv(4096):
                pass
        except OSError:
            pass
        if self.sock is s:
            self.sock = None

    def send(self, to, body):
        stanza = ("<message from='%s' to='%s' type='chat' id='%s'><body>%s</body></message>"
                  % (PUSH_FROM, to, uuid.uuid4().hex, escape(body))).encode()
        for attempt in (1, 2):
            try:
                if self.sock is None:
                    self.connect()
                self.sock.sendall(stanza)
                return True
            except OSError as e:
                self.sock, error = None, e
        log("push to %s failed: %s" % (to, error))
        return False


PUSH = Push(os.environ.get("VX_COMPONENT_SECRET", ""))


# ---------------------------------------------------------------- HTTPS server

def call_api(path, p, req):
    method = p.get("method", "")
    entry = API.get(method)
    try:
        if p.get("key") != API_KEY:
            raise Fail("Invalid API key")
        if entry is None or SERVICES.get(path) not in entry[0]:
            raise Fail("Unknown method %s at %s" % (method, path))
        if method in FAIL_NEXT:
            FAIL_NEXT.discard(method)
            raise Fail("The service is unavailable")
        auth = entry[1]
        u = (user_auth(p, "companyUserId", "userKey") if auth == "user" else
             user_auth(p, "adminUserId", "adminUserKey") if auth == "admin" else
             user_auth(p, "userId", "userKey") if auth == "member" else None)
        out = entry[2](p, u, req)
        log("%s %s ok" % (method, "account %d" % u["id"] if u else ""))
        if method == "getCompanyUserOptions":
            return out, "application/json"
        return reply(method, out), "text/xml; charset=utf-8"
    except Fail as e:
        log("%s failed: %s" % (method or path, e))
        return reply(method or "error", el("message", e) + fields(e.extra.items()), "failed"), "text/xml; charset=utf-8"


class Handler(http.server.BaseHTTPRequestHandler):
    server_version = "VxApiStandIn/1"

    def log_message(self, fmt, *args):
        pass

    def send(self, code, data, ctype):
        data = data if isinstance(data, bytes) else data.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def read_body(self):
        if self.headers.get("Transfer-Encoding", "").lower() == "chunked":  # the app's uploads
            body = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    while self.rfile.readline() not in (b"\r\n", b"\n", b""):
                        pass
                    return body
                body += self.rfile.read(size)
                self.rfile.readline()
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def do_GET(self):
        url = urllib.parse.urlsplit(self.path)
        path, q = url.path.rstrip("/"), Params(urllib.parse.parse_qsl(url.query, keep_blank_values=True))
        with LOCK:
            try:
                if path == "/vxclient/file/download":
                    data, ctype = download(q)
                elif path == "/vxclient/file/media" and q.get("hash") in S["media"]:
                    data, ctype = read_file("media/" + q["hash"]), S["media"][q["hash"]]
                elif path.startswith("/fax/"):  # https://files.example/<fax file path>
                    data, ctype = read_file(path[1:]), "application/pdf"
                else:
                    raise Fail("Not found")
            except Fail as e:
                log("GET %s failed: %s" % (path, e))
                return self.send(404, reply("download", el("message", e), "failed"), "text/xml; charset=utf-8")
        self.send(200, data, ctype)

    def do_POST(self):
        path = urllib.parse.urlsplit(self.path).path.rstrip("/")
        body = self.read_body()
        with LOCK:
            code = 200
            try:
                if path.startswith("/admin/"):
                    text = body.decode("utf-8")
                    pairs = json.loads(text).items() if text.startswith("{") else urllib.parse.parse_qsl(text)
                    p = Params([(k, str(v)) for k, v in pairs])
                    out = admin_hangup(p) if path == "/admin/hangup" else admin(path[7:], p)
                    out, ctype = json.dumps(out), "application/json"
                    log("admin %s %s" % (path[7:], out))
                elif path in ("/vxclient/file/upload", "/vxclient/file/sendfax"):
                    out, ctype = upload(path, body, self.headers.get("Content-Type"))
                else:
                    p = Params(urllib.parse.parse_qsl(body.decode("utf-8"), keep_blank_values=True))
                    out, ctype = call_api(path, p, self)
            except Fail as e:
                log("%s failed: %s" % (path, e))
                code, out, ctype = 400, json.dumps({"error": str(e)}), "application/json"
                if not path.startswith("/admin/"):
                    code, out, ctype = 403, reply("upload", el("message", e), "failed"), "text/xml; charset=utf-8"
        self.send(code, out, ctype)


class Server(http.server.ThreadingHTTPServer):
    daemon_threads = True

    def finish_request(self, request, client_address):
        request.settimeout(30)
        try:
            conn = self.tls.wrap_socket(request, server_side=True)
        except (ssl.SSLError, OSError) as e:
            if not isinstance(e, (ssl.SSLEOFError, ConnectionError)):  # not a mere port probe
                log("TLS handshake with %s failed: %s" % (client_address[0], e))
            return
        try:
            super().finish_request(conn, client_address)
        finally:
            conn.close()

    def handle_error(self, request, client_address):
        log("request from %s failed: %s" % (client_address[0], sys.exc_info()[1]))


def main():
    server = Server(("127.0.0.1", int(os.environ.get("VX_API_PORT", "443"))), Handler)
    server.tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    server.tls.load_cert_chain(os.path.join(OUT, "server.crt"), os.path.join(OUT, "server.key"))
    log("API stand-in listening on https://127.0.0.1:%d (%d accounts)" % (server.server_address[1], len(S["accounts"])))
    server.serve_forever()


if __name__ == "__main__":
    main()

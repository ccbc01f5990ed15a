// Stands in for the app's backend server "conny" (PHP), which can't be had: the endpoints under
// R.string.connyUrl (http://127.0.0.1:8089/conny). Each answer is computed from BackendState in
// the envelope the app's parser for that call reads:
//  - command calls (Apache client; /user/login, /user, /merchant/pincode, /account/list, /add,
//    /permission, the PIN form of /account/update, /transaction/update, /cancel): HTTP 200 and
//    {"status":{"code":..,"message":..},"response":..}; the app looks at status.code only
//    (200 ok, 401 session timeout, 417 forced update, 888 migrated merchant);
//  - Retrofit calls (/merchant/update, the activation and avatar forms of /account/update,
//    /transaction/register, /transaction/register-confirm): the same envelope, success only with
//    HTTP 2xx, status.code 2xx and a non-null "response"; a refusal carries the code as HTTP status
//    too (400 where the code is not an HTTP status).
// The session token comes from "Authorization: Talnetec <token>"; an unknown or expired one gets
// code 401.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ConnyApi {

    private final BackendState s;

    ConnyApi(BackendState state) {
        this.s = state;
    }

    Http.Response handle(Http.Request r, String path, String base) {
        if (path.startsWith("/img/")) {
            return image(r, path.substring(5));
        }
        if (path.endsWith("/") && path.length() > 1) {
            path = path.substring(0, path.length() - 1);
        }
        if (path.equals("/user/login")) {
            return login(r, base);
        } else if (path.equals("/user")) {
            return tokenLogin(r, base);
        } else if (path.equals("/merchant/update")) {
            return merchantUpdate(r, base);
        } else if (path.equals("/merchant/pincode")) {
            return merchantPincode(r);
        } else if (path.equals("/account/list")) {
            return accountList(r, base);
        } else if (path.equals("/account/add")) {
            return accountAdd(r, base);
        } else if (path.equals("/account/permission")) {
            return accountPermission(r);
        } else if (path.equals("/account/update")) {
            return accountUpdate(r, base);
        } else if (path.equals("/transaction/register")) {
            return terminalValidation(r);
        } else if (path.equals("/transaction/register-confirm")) {
            return registerConfirm(r, base);
        } else if (path.equals("/transaction/update")) {
            return update(r, base);
        } else if (path.equals("/transaction/cancel")) {
            return cancel(r);
        }
        return retrofit(404, "Unknown conny endpoint " + path, null);
    }

    // --- envelopes -----------------------------------------------------------------------------

    static JsonObject status(int code, String message) {
        return Json.obj("code", code, "message", message);
    }

    /** Command-stack answer: HTTP 200, the outcome in status.code. */
    static Http.Response command(int code, String message, JsonElement response) {
        JsonObject body = Json.obj("status", status(code, message));
        Json.put(body, "response", response);
        return Http.Response.json(200, body);
    }

    /** Retrofit answer: refusals carry their code as HTTP status as well. */
    Http.Response retrofit(int code, String message, JsonElement response) {
        return retrofit(code, message, response, 0, null);
    }

    Http.Response retrofit(int code, String message, JsonElement response, int errorCode,
            JsonArray errors) {
        JsonObject status = status(code, message);
        boolean ok = code >= 200 && code < 300;
        if (!ok) {
            status.addProperty("error_code", errorCode);
            status.addProperty("incident_id", s.randomHex(6));
            status.add("errors", errors != null ? errors
                    : Json.arr(Json.obj("aux", "error", "message", message, "code", code)));
        }
        JsonObject body = Json.obj("status", status);
        Json.put(body, "response", response);
        int http = ok ? 200 : (code >= 400 && code < 600 ? code : 400);
        return Http.Response.json(http, body);
    }

    private Model.Session session(Http.Request r) {
        for (String token : r.talnetecTokens()) {
            Model.Session session = s.session(token);
            if (session != null) {
                return session;
            }
        }
        return null;
    }

    /** A session good for everything (not only the activation call). */
    private Model.Session fullSession(Http.Request r) {
        Model.Session session = session(r);
        return session == null || session.activationOnly ? null : session;
    }

    // --- images --------------------------------------------------------------------------------

    private Http.Response image(Http.Request r, String key) {
        Model.Image image = s.image(key);
        return new Http.Response(200, image.contentType, image.bytes);
    }

    // --- login ---------------------------------------------------------------------------------

    /** POST /user/login: multipart username, password, create_token. */
    private Http.Response login(Http.Request r, String base) {
        String username = r.param("username");
        String password = r.param("password");
        if (username == null || username.trim().isEmpty() || password == null) {
            return command(401, "Please enter your e-mail address and password.", null);
        }
        username = username.trim();
        Model.Merchant merchant = null;
        Model.Account account = null;
        String expected = null;
        for (Model.Merchant m : s.merchants) {
            if (username.equalsIgnoreCase(m.email) || username.equalsIgnoreCase(m.login)) {
                merchant = m;
                expected = m.password;
                break;
            }
            if (m.alternateLogins != null) {
                for (Model.Credentials alternate : m.alternateLogins) {
                    if (username.equalsIgnoreCase(alternate.username)) {
                        merchant = m;
                        expected = alternate.password;
                    }
                }
                if (merchant != null) {
                    break;
                }
            }
            for (Model.Account a : m.accounts) {
                if (!a.deleted && (username.equalsIgnoreCase(a.email) || username.equalsIgnoreCase(a.login))) {
                    merchant = m;
                    account = a;
                    expected = a.password;
                    break;
                }
            }
            if (merchant != null) {
                break;
            }
        }
        if (merchant == null || expected == null || !expected.equals(password)) {
            return command(401, "The e-mail address or the password is wrong.", null);
        }
        return answerLogin(r, merchant, account, null, base);
    }

    /** POST /user: log in again with the stored token. */
    private Http.Response tokenLogin(Http.Request r, String base) {
        Model.Session session = session(r);
        if (session == null || session.activationOnly) {
            return command(401, "Your session has expired. Please log in again.", null);
        }
        Model.Merchant merchant = s.merchant(session.merchantId);
        Model.Account account = s.findAccount(merchant, session.accountId);
        if (session.accountId != null && (account == null || !account.confirmed)) {
            s.sessions.remove(session.token);
            return command(401, "Your session has expired. Please log in again.", null);
        }
        return answerLogin(r, merchant, account, session, base);
    }

    private Http.Response answerLogin(Http.Request r, Model.Merchant merchant, Model.Account account,
            Model.Session session, String base) {
        if (merchant.migrated) {
            if (session != null) {
                s.sessions.remove(session.token);
            }
            return command(888, merchant.migrationMessage != null ? merchant.migrationMessage
                    : "Your account has moved.", null);
        }
        String appVersion = r.header("x-app-version");
        if (merchant.minAppVersion != null && compareVersions(appVersion, merchant.minAppVersion) < 0) {
            if (session != null) {
                s.sessions.remove(session.token);
            }
            return command(417, merchant.updateMessage != null ? merchant.updateMessage
                    : "Please update the app to version " + merchant.minAppVersion + ".", null);
        }
        if (account != null && account.blocked) {
            if (session != null) {
                s.sessions.remove(session.token);
            }
            return command(403, "Your account has been blocked by the merchant.", null);
        }
        JsonArray warnings = new JsonArray();
        boolean activation = session == null && account != null && !account.confirmed;
        if (activation) {
            warnings.add(Json.obj("aux", "setPassword",
                    "message", "Please choose your own password to activate your account."));
        }
        if (merchant.latestAppVersion != null && compareVersions(appVersion, merchant.latestAppVersion) < 0) {
            warnings.add(Json.obj("aux", "version",
                    "message", "Version " + merchant.latestAppVersion + " of the app is available."));
        }
        if (session == null) {
            session = s.newSession(merchant, account, activation);
        }
        JsonObject status = status(200, "OK");
        status.add("warnings", warnings);
        JsonObject body = Json.obj(
                "meta", Json.obj("session_token", Json.obj("content", session.token)),
                "status", status,
                "response", Views.merchantEntity(merchant, account, base));
        return Http.Response.json(200, body);
    }

    /** Compares dotted versions numerically; a missing version counts as the oldest. */
    static int compareVersions(String a, String b) {
        if (a == null || a.trim().isEmpty()) {
            return b == null ? 0 : -1;
        }
        String[] x = a.trim().split("[^0-9]+");
        String[] y = b.trim().split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    // --- merchant ------------------------------------------------------------------------------

    /** POST /merchant/update (Retrofit multipart merchant_image): the master's picture. */
    private Http.Response merchantUpdate(Http.Request r, String base) {
        Model.Session session = fullSession(r);
        if (session == null) {
            return retrofit(401, "Your session has expired.", null);
        }
        Model.Merchant merchant = s.merchant(session.merchantId);
        Model.Account account = s.findAccount(merchant, session.accountId);
        if (account != null) {
            return retrofit(403, "Only the merchant's master account can change the merchant.", null);
        }
        Http.Part image = r.file("merchant_image");
        if (image == null) {
            return retrofit(400, "No merchant_image was sent.", null);
        }
        merchant.image = s.storeImage("merchant-" + merchant.id, image);
        return retrofit(200, "OK", Views.merchantEntity(merchant, null, base));
    }

    /** POST /merchant/pincode: the master's refund PIN (change, enable, disable). */
    private Http.Response merchantPincode(Http.Request r) {
        Model.Session session = fullSession(r);
        if (session == null) {
            return command(401, "Your session has expired.", null);
        }
        Model.Merchant merchant = s.merchant(session.merchantId);
        if (session.accountId != null) {
            return command(403, "Staff accounts set their PIN with /account/update.", null);
        }
        String current = r.nonEmpty("current");
        String pincode = r.nonEmpty("pincode");
        boolean disable = "1".equals(r.param("disable"));
        PinChange change = changePin(merchant.pincode, current, pincode, disable);
        if (change.error != null) {
            return command(change.code, change.error, null);
        }
        merchant.pincode = change.newPin;
        return command(200, change.message, Json.obj("pincode", merchant.pincode != null));
    }

    static final class PinChange {
        String newPin;
        String error;
        int code;
        String message;
    }

    /**
     * The PIN rules both PIN calls share: a change needs the current PIN; disabling needs the PIN
     * that is set; enabling sets the PIN when none is set and checks it when one is.
     */
    static PinChange changePin(String stored, String current, String pin, boolean disable) {
        PinChange change = new PinChange();
        change.newPin = stored;
        if (current != null) {
            if (stored == null || !stored.equals(current)) {
                return refuse(change, 403, "The current PIN is wrong.");
            }
            if (!validPin(pin)) {
                return refuse(change, 400, "The PIN must have four digits.");
            }
            change.newPin = pin;
            change.message = "The PIN was changed.";
        } else if (disable) {
            if (stored == null) {
                return refuse(change, 400, "No PIN is set.");
            }
            if (!stored.equals(pin)) {
                return refuse(change, 403, "The PIN is wrong.");
            }
            change.newPin = null;
            change.message = "The PIN was turned off.";
        } else {
            if (!validPin(pin)) {
                return refuse(change, 400, "The PIN must have four digits.");
            }
            if (stored != null && !stored.equals(pin)) {
                return refuse(change, 403, "A different PIN is already set.");
            }
            change.newPin = pin;
            change.message = "The PIN was set.";
        }
        return change;
    }

    private static PinChange refuse(PinChange change, int code, String error) {
        change.code = code;
        change.error = error;
        return change;
    }

    static boolean validPin(String pin) {
        return pin != null && pin.matches("[0-9]{4,6}");
    }

    // --- staff ---------------------------------------------------------------------------------

    private Model.Merchant masterMerchant(Model.Session session) {
        return session == null || session.accountId != null ? null : s.merchant(session.merchantId);
    }

    /** GET /account/list?: the merchant's staff accounts. */
    private Http.Response accountList(Http.Request r, String base) {
        Model.Session session = fullSession(r);
        if (session == null) {
            return command(401, "Your session has expired.", null);
        }
        Model.Merchant merchant = masterMerchant(session);
        if (merchant == null) {
            return command(403, "Only the master account manages staff.", null);
        }
        JsonArray list = new JsonArray();
        for (Model.Account account : merchant.accounts) {
            if (!account.deleted) {
                list.add(Views.accountEntity(account, base));
            }
        }
        return command(200, "OK", list);
    }

    /** POST /account/add: invites a staff member; the invitation mail is kept in mails(). */
    private Http.Response accountAdd(Http.Request r, String base) {
        Model.Session session = fullSession(r);
        if (session == null) {
            return command(401, "Your session has expired.", null);
        }
        Model.Merchant merchant = masterMerchant(session);
        if (merchant == null) {
            return command(403, "Only the master account manages staff.", null);
        }
        String email = r.nonEmpty("account_email");
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return command(400, "Please enter a valid e-mail address.", null);
        }
        email = email.trim();
        if (s.loginTaken(email)) {
            return command(409, "The e-mail address " + email + " is already in use.", null);
        }
        Model.Account account = new Model.Account();
        account.id = s.nextAccountId();
        account.merchantId = merchant.id;
        account.email = email;
        account.firstname = Model.nz(r.nonEmpty("account_firstname"));
        account.lastname = Model.nz(r.nonEmpty("account_lastname"));
        account.externalId = r.nonEmpty("account_external_id");
        account.canRefund = "1".equals(r.param("account_can_refund"));
        account.otpEnabled = "1".equals(r.param("account_otp_enabled"));
        account.language = merchant.language;
        account.confirmed = false;
        account.password = "start-" + s.randomDigits(6);
        Http.Part avatar = r.file("account_avatar");
        if (avatar != null) {
            account.avatar = s.storeImage("avatar-" + account.id, avatar);
        }
        merchant.accounts.add(account);
        Model.Mail mail = new Model.Mail();
        mail.to = email;
        mail.subject = "Your staff account at " + merchant.displayNameOrCompany();
        mail.text = "Log in with " + email + " and the password " + account.password
                + ", then choose your own password.";
        mail.time = new Date();
        s.mails.add(mail);
        return command(200, "The invitation was sent to " + email + ".", Views.accountEntity(account, base));
    }

    /** POST /account/permission: account_id[n], account_can_refund[n], account_block[n], otp_enabled[n]. */
    private Http.Response accountPermission(Http.Request r) {
        Model.Session session = fullSession(r);
        if (session == null) {
            return command(401, "Your session has expired.", null);
        }
        Model.Merchant merchant = masterMerchant(session);
        if (merchant == null) {
            return command(403, "Only the master account manages staff.", null);
        }
        List<Model.Account> changed = new ArrayList<Model.Account>();
        Map<Model.Account, String[]> updates = new LinkedHashMap<Model.Account, String[]>();
        for (int i = 0; r.has("account_id[" + i + "]"); i++) {
            String id = r.param("account_id[" + i + "]");
            Model.Account account = s.findAccount(merchant, id);
            if (account == null) {
                return command(404, "There is no staff account " + id + ".", null);
            }
            updates.put(account, new String[] {r.param("account_can_refund[" + i + "]"),
                    r.param("account_block[" + i + "]"), r.param("otp_enabled[" + i + "]")});
        }
        if (updates.isEmpty()) {
            return command(400, "No account was sent.", null);
        }
        for (Map.Entry<Model.Account, String[]> update : updates.entrySet()) {
            Model.Account account = update.getKey();
            String[] values = update.getValue();
            if (values[0] != null) {
                account.canRefund = "1".equals(values[0]);
            }
            if (values[1] != null) {
                account.blocked = "1".equals(values[1]);
                if (account.blocked) {
                    s.dropSessionsOf(account.id);
                }
            }
            if (values[2] != null) {
                account.otpEnabled = "1".equals(values[2]);
            }
            changed.add(account);
        }
        return command(200, changed.size() + " account(s) updated.", null);
    }

    /**
     * POST /account/update, three callers on one path: a staff member's PIN (command stack),
     * account activation after the setPassword warning, and a staff member's picture (Retrofit).
     */
    private Http.Response accountUpdate(Http.Request r, String base) {
        boolean pinCall = r.has("account_pincode") || r.has("account_new_pincode") || r.has("disable_pincode");
        if (pinCall && !r.has("account_new_password")) {
            return staffPin(r);
        }
        Model.Session session = session(r);
        if (session == null) {
            return retrofit(401, "Your session has expired.", null);
        }
        Model.Merchant merchant = s.merchant(session.merchantId);
        Model.Account account = s.findAccount(merchant, session.accountId);
        if (account == null) {
            return retrofit(403, "Only staff accounts are updated here.", null);
        }
        if (r.has("account_new_password")) {
            return activate(r, session, account, base);
        }
        if (session.activationOnly) {
            return retrofit(401, "Please activate your account first.", null);
        }
        Http.Part avatar = r.file("account_avatar");
        if (avatar == null) {
            return retrofit(400, "Nothing to update.", null);
        }
        account.avatar = s.storeImage("avatar-" + account.id, avatar);
        return retrofit(200, "OK", Views.accountEntity(account, base));
    }

    private Http.Response staffPin(Http.Request r) {
        Model.Session session = fullSession(r);
        if (session == null) {
            return command(401, "Your session has expired.", null);
        }
        Model.Merchant merchant = s.merchant(session.merchantId);
        Model.Account account = s.findAccount(merchant, session.accountId);
        if (account == null) {
            return command(403, "The master account sets its PIN with /merchant/pincode.", null);
        }
        String current = r.nonEmpty("account_pincode");
        String newPin = r.nonEmpty("account_new_pincode");
        PinChange change;
        if (newPin != null) {
            change = changePin(account.pincode, current == null ? "" : current, newPin, false);
        } else {
            change = changePin(account.pincode, null, current, "1".equals(r.param("disable_pincode")));
        }
        if (change.error != null) {
            return command(change.code, change.error, null);
        }
        account.pincode = change.newPin;
        return command(200, change.message, Json.obj("account_has_pincode", account.pincode != null ? 1 : 0));
    }

    /** Activation: the staff member sets a password (and name, birthday, picture). */
    private Http.Response activate(Http.Request r, Model.Session session, Model.Account account,
            String base) {
        String old = r.param("account_password");
        String fresh = r.param("account_new_password");
        if (old == null || !old.equals(account.password)) {
            return retrofit(403, "The current password is wrong.", null);
        }
        if (fresh == null || fresh.length() < 6) {
            return retrofit(400, "The new password must have at least six characters.", null);
        }
        if (fresh.equals(old)) {
            return retrofit(400, "Please choose a password different from the one you were sent.", null);
        }
        String email = r.nonEmpty("account_email");
        if (email != null && !email.equalsIgnoreCase(account.email)) {
            if (s.loginTaken(email)) {
                return retrofit(409, "The e-mail address " + email + " is already in use.", null);
            }
            account.email = email;
        }
        if (r.nonEmpty("account_firstname") != null) {
            account.firstname = r.nonEmpty("account_firstname");
        }
        if (r.nonEmpty("account_lastname") != null) {
            account.lastname = r.nonEmpty("account_lastname");
        }
        if (r.nonEmpty("account_birthday") != null) {
            account.birthday = r.nonEmpty("account_birthday");
        }
        Http.Part avatar = r.file("account_avatar");
        if (avatar != null) {
            account.avatar = s.storeImage("avatar-" + account.id, avatar);
        }
        account.password = fresh;
        account.confirmed = true;
        if (session.activationOnly) {
            s.sessions.remove(session.token);
        }
        return retrofit(200, "Your account is activated.", Views.accountEntity(account, base));
    }

    // --- transactions --------------------------------------------------------------------------

    /** The merchant's configurations of a PSP ("ADYEN", ...) from its payment options. */
    static List<JsonObject> pspConfigs(Model.Merchant m, String pspUpper, String reader) {
        List<JsonObject> configs = new ArrayList<JsonObject>();
        for (JsonElement option : m.paymentOptions) {
            JsonArray handlers = Json.array(option.getAsJsonObject(), "handlers");
            if (handlers == null) {
                continue;
            }
            for (JsonElement handler : handlers) {
                JsonObject h = handler.getAsJsonObject();
                if (reader != null && !reader.equals(Json.str(h, "reader"))) {
                    continue;
                }
                JsonArray psps = Json.array(h, "psps");
                if (psps == null) {
                    continue;
                }
                for (JsonElement psp : psps) {
                    if (pspUpper.equalsIgnoreCase(Json.str(psp.getAsJsonObject(), "psp"))) {
                        configs.add(psp.getAsJsonObject());
                    }
                }
            }
        }
        return configs;
    }

    /** The PSP configurations of one payment option type (CASH, DEMO, CARD, MOTO). */
    static List<JsonObject> optionConfigs(Model.Merchant m, String optionType, String pspUpper) {
        List<JsonObject> configs = new ArrayList<JsonObject>();
        for (JsonElement option : m.paymentOptions) {
            if (!optionType.equals(Json.str(option.getAsJsonObject(), "type"))) {
                continue;
            }
            JsonArray handlers = Json.array(option.getAsJsonObject(), "handlers");
            for (int i = 0; handlers != null && i < handlers.size(); i++) {
                JsonArray psps = Json.array(handlers.get(i).getAsJsonObject(), "psps");
                for (int j = 0; psps != null && j < psps.size(); j++) {
                    if (pspUpper.equalsIgnoreCase(Json.str(psps.get(j).getAsJsonObject(), "psp"))) {
                        configs.add(psps.get(j).getAsJsonObject());
                    }
                }
            }
        }
        return configs;
    }

    boolean loyaltyActive(Model.Merchant m) {
        return m.loyalty != null && m.loyalty.enabled && m.loyalty.program != null && m.loyalty.program.active;
    }

    /** POST /transaction/register: is this Adyen terminal registered to the merchant? */
    private Http.Response terminalValidation(Http.Request r) {
        Model.Session session = fullSession(r);
        if (session == null) {
            return retrofit(401, "Your session has expired.", null);
        }
        Model.Merchant merchant = s.merchant(session.merchantId);
        String psp = BackendState.oldPspName(r.param("psp"));
        String terminalId = r.nonEmpty("terminal_id");
        if (!"Adyen".equals(psp)) {
            return retrofit(400, "Terminals are registered for Adyen only.", null);
        }
        if (pspConfigs(merchant, "ADYEN", "ADYEN_DEVICE").isEmpty()) {
            return retrofit(403, "Card payments on a terminal are not enabled for this account.", null);
        }
        if (terminalId == null || !merchant.terminals.containsKey(terminalId)) {
            return retrofit(404, "The terminal " + terminalId + " is not added to your account.", null);
        }
        return retrofit(200, "OK", Json.obj("pspSerialNr", terminalId,
                "features", merchant.terminals.get(terminalId).features));
    }

    /** POST /transaction/register-confirm: every engine's first call; makes the transaction. */
    private Http.Response registerConfirm(Http.Request r, String base) {
        Model.Session session = fullSession(r);
        if (session == null) {
            return retrofit(401, "Your session has expired.", null);
        }
        Model.Merchant m = s.merchant(session.merchantId);
        String currency = r.nonEmpty("currency");
        if (currency == null || !currency.equalsIgnoreCase(m.currency)) {
            return retrofit(400, "The currency " + currency + " is not supported for this account.", null);
        }
        String type = r.nonEmpty("type");
        if (type == null || !type.matches("PC|UN|CC|DD|CB|RF")) {
            return retrofit(400, "Unknown payment type " + type + ".", null);
        }
        String psp = BackendState.oldPspName(r.param("psp"));
        if (psp == null) {
            return retrofit(400, "Unknown payment service provider " + r.param("psp") + ".", null);
        }
        String form = r.nonEmpty("form");
        String optionType = "Cash".equals(psp) ? "CASH" : "Demo".equals(psp) ? "DEMO"
                : "MOTO".equals(form) ? "MOTO" : "CARD";
        List<JsonObject> configs = optionConfigs(m, optionType, psp.toUpperCase(Locale.ROOT));
        if (configs.isEmpty()) {
            return retrofit(403, ("MOTO".equals(optionType) ? "Manual key entry" : psp + " payments")
                    + " are not enabled for this account.", null);
        }
        if ("Cash".equals(psp) != "PC".equals(type)) {
            return retrofit(400, "Payment type " + type + " does not fit " + psp + ".", null);
        }
        Long amount = Json.minor(r.param("amount"));
        if (amount == null || amount < 0) {
            return retrofit(400, "The amount " + r.param("amount") + " is not valid.", null);
        }
        Long min = Json.lng(configs.get(0), "minimumAmount");
        Long max = Json.lng(configs.get(0), "maximumAmount");
        if (min != null && amount < min || max != null && amount > max) {
            return retrofit(400, "The amount must be between " + Json.decimal(min == null ? 0 : min)
                    + " and " + Json.decimal(max == null ? Long.MAX_VALUE / 100 : max) + " " + m.currency + ".", null);
        }
        String terminalId = r.nonEmpty("terminal_id");
        if ("Adyen".equals(psp)) {
            if (terminalId == null || !m.terminals.containsKey(terminalId)) {
                return retrofit(400, "The terminal " + terminalId + " is not added to your account.", null);
            }
            if ("MOTO".equals(form) && !m.terminals.get(terminalId).features.contains("MOTO")) {
                return retrofit(403, "Manual key entry is not enabled on terminal " + terminalId + ".", null);
            }
        }
        String externalId = r.nonEmpty("external_id");
        if (externalId != null) {
            for (Model.Transaction other : s.transactions) {
                if (other.merchantId.equals(m.id) && externalId.equals(other.externalId)
                        && "paid".equals(other.state)) {
                    JsonArray errors = Json.arr(Json.obj("aux", "duplicated_external_id",
                            "message", "A payment with the order id " + externalId + " exists already.",
                            "code", 0));
                    return retrofit(409, "A payment with the order id " + externalId + " exists already.",
                            null, 0, errors);
                }
            }
        }
        Model.Transaction t = new Model.Transaction();
        t.intId = s.nextTransactionNumber();
        t.stub = "T" + t.intId;
        t.intPaymentId = s.nextPaymentNumber();
        t.paymentStub = "P" + t.intPaymentId;
        t.merchantId = m.id;
        t.accountId = session.accountId;
        t.psp = psp;
        t.type = type;
        t.form = "MOTO".equals(form) ? "MOTO" : "POS";
        t.state = "PC".equals(type) ? "paid" : "pending";
        t.currency = m.currency;
        t.country = m.country;
        t.amount = amount;
        t.tip = nz(Json.minor(r.param("tip")));
        t.surcharge = nz(Json.minor(r.param("surcharge")));
        t.totalAmount = Json.minor(r.param("total_amount"));
        t.desc = r.nonEmpty("desc");
        t.externalId = externalId;
        t.payCode = r.nonEmpty("pay_code");
        if ("Cash".equals(psp)) {
            t.method = "cash";
            if (t.payCode == null) {
                t.payCode = "PC.CP";
            }
        }
        t.terminalId = terminalId;
        t.terminalVersion = r.nonEmpty("terminal_version");
        t.vendor = r.nonEmpty("vendor");
        t.model = r.nonEmpty("model");
        readCardData(r, t);
        Http.Part image = r.file("image");
        if (image != null) {
            t.imageKey = s.storeImage("product-" + t.stub, image);
        }
        readCoordinates(r, t);
        t.created = Json.now();
        t.updated = t.created;
        s.transactions.add(t);
        if ("paid".equals(t.state)) {
            sold(m, t);
        }
        return retrofit(200, "OK", Views.connyTransaction(t, m, loyaltyActive(m), base));
    }

    /** A sale with a description counts on the simple shelf (the merchant's recent products). */
    void sold(Model.Merchant m, Model.Transaction t) {
        if (m.register || t.desc == null || t.desc.trim().isEmpty() || t.amount <= 0) {
            return;
        }
        Model.ShelfItem match = null;
        for (Model.ShelfItem item : m.shelf) {
            if (item.title != null && item.title.equalsIgnoreCase(t.desc.trim()) && item.amount == t.amount) {
                match = item;
                break;
            }
        }
        if (match == null) {
            match = new Model.ShelfItem();
            match.id = s.nextShelfId();
            match.title = t.desc.trim();
            match.amount = t.amount;
            match.currency = t.currency;
            m.shelf.add(match);
        }
        match.transactionCount++;
        if (t.imageKey != null) {
            match.image = t.imageKey;
        }
        match.updated = t.updated;
        m.shelfUpdated = Views.max(m.shelfUpdated, match.updated);
    }

    private static void readCardData(Http.Request r, Model.Transaction t) {
        t.cardAccount = pick(r.nonEmpty("account"), t.cardAccount);
        t.aid = pick(r.nonEmpty("aid"), t.aid);
        t.applicationLabel = pick(r.nonEmpty("application_label"), t.applicationLabel);
        t.applicationPreferredName = pick(r.nonEmpty("application_preferred_name"), t.applicationPreferredName);
        t.iin = pick(r.nonEmpty("iin"), t.iin);
        t.panSeq = pick(r.nonEmpty("pan_seq"), t.panSeq);
        t.expiry = pick(r.nonEmpty("expiry"), t.expiry);
        t.issueDate = pick(r.nonEmpty("issue_date"), t.issueDate);
        t.icc = pick(r.nonEmpty("icc"), t.icc);
        t.cardScheme = pick(r.nonEmpty("card_scheme"), t.cardScheme);
    }

    private static void readCoordinates(Http.Request r, Model.Transaction t) {
        for (String value : r.headers("x-coordinates")) {
            String[] parts = value.split(",");
            if (parts.length == 2) {
                try {
                    double lat = Double.parseDouble(parts[0].trim());
                    double lng = Double.parseDouble(parts[1].trim());
                    if (lat != 0.0 || lng != 0.0) {
                        t.latitude = lat;
                        t.longitude = lng;
                    }
                } catch (NumberFormatException ignored) {
                    // not a position
                }
            }
        }
    }

    private static String pick(String fresh, String old) {
        return fresh != null ? fresh : old;
    }

    private static long nz(Long value) {
        return value == null ? 0 : value;
    }

    /** POST /transaction/update (hand-parsed answer): the outcome of a card or demo payment. */
    private Http.Response update(Http.Request r, String base) {
        Model.Session session = fullSession(r);
        if (session == null) {
            return command(401, "Your session has expired.", null);
        }
        String paymentStub = r.nonEmpty("payment_stub");
        Model.Transaction t = paymentStub == null ? null : s.transactionByPaymentStub(paymentStub);
        if (t == null || !t.merchantId.equals(session.merchantId)) {
            return command(404, "There is no payment " + paymentStub + ".", null);
        }
        Model.Merchant m = s.merchant(t.merchantId);
        String outcome;
        String payCode = r.nonEmpty("pay_code");
        if ("1".equals(r.param("timeout"))) {
            outcome = "timeout";
        } else if ("1".equals(r.param("rejected")) || payCode != null && payCode.endsWith(".DC")) {
            outcome = "rejected";
        } else {
            outcome = "paid";
        }
        if (!"pending".equals(t.state) && !t.state.equals(outcome)) {
            return command(409, "The payment " + paymentStub + " is " + Views.connyState(t) + " already.", null);
        }
        boolean first = "pending".equals(t.state);
        t.state = outcome;
        t.updateCount++;
        t.payCode = pick(payCode, t.payCode);
        t.pspPaymentId = pick(r.nonEmpty("psp_payment_id"), t.pspPaymentId);
        t.method = pick(r.nonEmpty("method"), t.method);
        t.authCode = pick(r.nonEmpty("auth_code"), t.authCode);
        t.piHash = pick(r.nonEmpty("pi_hash"), t.piHash);
        Long tip = Json.minor(r.param("tip"));
        if (tip != null) {
            t.tip = tip;
        }
        Long total = Json.minor(r.param("total_amount"));
        if (total != null && total > 0) {
            t.totalAmount = total;
        }
        t.externalId = pick(r.nonEmpty("external_id"), t.externalId);
        if (r.nonEmpty("desc") != null) {
            t.desc = r.nonEmpty("desc");
        }
        t.terminalId = pick(r.nonEmpty("terminal_id"), t.terminalId);
        t.terminalVersion = pick(r.nonEmpty("terminal_version"), t.terminalVersion);
        t.vendor = pick(r.nonEmpty("vendor"), t.vendor);
        t.model = pick(r.nonEmpty("model"), t.model);
        readCardData(r, t);
        readCoordinates(r, t);
        Http.Part signature = r.file("payer_signature");
        if (signature != null) {
            t.signatureKey = s.storeImage("signature-" + t.stub, signature);
        }
        Http.Part image = r.file("image");
        if (image != null) {
            t.imageKey = s.storeImage("product-" + t.stub, image);
        }
        t.updated = Json.now();
        if (first && "paid".equals(outcome)) {
            sold(m, t);
        }
        JsonObject payment = Json.obj(
                "payment_stub", t.paymentStub,
                "state", Views.connyState(t),
                "creation_date", Json.phpDate(t.created),
                "updated_date", Json.phpDate(t.updated));
        if ("paid".equals(outcome) && loyaltyActive(m) && t.piHash != null) {
            for (Model.LoyaltyCustomer customer : m.loyalty.customers) {
                if (customer.piHashes.contains(t.piHash)) {
                    payment.add("loyalty", Views.loyaltyData(m, customer, base));
                    break;
                }
            }
        }
        JsonObject response = Json.obj(
                "image_url", Views.imageUrl(base, t.imageKey),
                "payer_signature_image_url", Views.imageUrl(base, t.signatureKey),
                "payments", Json.arr(payment));
        String message = "paid".equals(outcome) ? "OK" : "The payment was recorded as " + outcome + ".";
        return command(200, message, response);
    }

    /** POST /transaction/cancel: a demo or card payment cancelled or declined, or a cash sale voided. */
    private Http.Response cancel(Http.Request r) {
        Model.Session session = fullSession(r);
        if (session == null) {
            return command(401, "Your session has expired.", null);
        }
        String stub = r.nonEmpty("transaction_stub");
        Model.Transaction t = stub == null ? null : s.transactionByStub(stub);
        if (t == null) {
            String paymentStub = r.nonEmpty("payment_stub");
            t = paymentStub == null ? null : s.transactionByPaymentStub(paymentStub);
        }
        if (t == null || !t.merchantId.equals(session.merchantId)) {
            return command(404, "There is no transaction " + stub + ".", null);
        }
        if (!t.refunds.isEmpty()) {
            return command(409, "The transaction " + t.stub + " was refunded and can't be cancelled.", null);
        }
        if ("cancelled".equals(t.state)) {
            return command(200, "The transaction was cancelled already.", null);
        }
        t.state = "cancelled";
        t.pspPaymentId = pick(r.nonEmpty("psp_payment_id"), t.pspPaymentId);
        t.method = pick(r.nonEmpty("method"), t.method);
        t.terminalId = pick(r.nonEmpty("terminal_id"), t.terminalId);
        readCardData(r, t);
        Http.Part signature = r.file("payer_signature");
        if (signature != null) {
            t.signatureKey = s.storeImage("signature-" + t.stub, signature);
        }
        t.updated = Json.now();
        return command(200, "The transaction was cancelled.", null);
    }
}

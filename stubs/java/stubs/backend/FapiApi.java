// Stands in for the app's backend server "fapi" (Java), which can't be had: the endpoints under
// R.string.fapiUrl (http://127.0.0.1:8089/), paths /fapi/v1..v4/... Bodies are flat JSON objects
// without conny's envelope. The command-stack calls (apikey, logs, shelf, loyalty, send-receipt)
// read a "code" (0 = ok); the Retrofit calls (transaction list, lookup by external id, refund,
// catalogue, order save, send-receipt) go by the HTTP status, and a refusal carries
// {"code": N, "message": "...", "incidentId": "..."} (1204 already refunded, 2001 wrong PIN,
// 404 on the external-id lookup = not found, 401 = session timeout).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class FapiApi {

    private final BackendState s;
    private final ConnyApi conny;

    FapiApi(BackendState state, ConnyApi conny) {
        this.s = state;
        this.conny = conny;
    }

    Http.Response handle(Http.Request r, String path, String base) {
        if (path.endsWith("/") && path.length() > 1) {
            path = path.substring(0, path.length() - 1);
        }
        if (path.startsWith("/fapi/v1/apikey/")) {
            return apiKey(path.substring("/fapi/v1/apikey/".length()));
        } else if (path.equals("/fapi/v1/logs")) {
            return logs(r);
        } else if (path.startsWith("/fapi/v1/shelf/account/")) {
            return shelf(r, path.substring("/fapi/v1/shelf/account/".length()), false, base);
        } else if (path.startsWith("/fapi/v1/shelf/")) {
            return shelf(r, path.substring("/fapi/v1/shelf/".length()), true, base);
        } else if (path.equals("/fapi/v1/loyalty/customer")) {
            return loyalty(r, base, this::loyaltyCustomer);
        } else if (path.equals("/fapi/v1/loyalty/register-customer")) {
            return loyalty(r, base, this::loyaltyRegister);
        } else if (path.equals("/fapi/v1/loyalty/register-transaction")) {
            return loyalty(r, base, this::loyaltyStamp);
        } else if (path.equals("/fapi/v1/loyalty/redeem")) {
            return loyalty(r, base, this::loyaltyRedeem);
        } else if (path.equals("/fapi/v1/transaction/send-receipt")) {
            return sendReceipt(r);
        } else if (path.equals("/fapi/v1/erp/catalog")) {
            return catalog(r, base);
        } else if (path.equals("/fapi/v2/erp/order/save")) {
            return saveOrder(r);
        } else if (path.equals("/fapi/v4/transaction/list")) {
            return list(r, base);
        } else if (path.equals("/fapi/v3/transaction/external")) {
            return byExternalId(r, base);
        } else if (path.equals("/fapi/v4/transaction/refund")) {
            return refund(r, base);
        }
        return error(404, 404, "Unknown fapi endpoint " + path);
    }

    // --- helpers -------------------------------------------------------------------------------

    private Http.Response error(int http, int code, String message) {
        return Http.Response.json(http, Json.obj("code", code, "message", message,
                "incidentId", s.randomHex(6)));
    }

    private static Http.Response ok(JsonObject body) {
        return Http.Response.json(200, body);
    }

    private Model.Session session(Http.Request r) {
        for (String token : r.talnetecTokens()) {
            Model.Session session = s.session(token);
            if (session != null && !session.activationOnly) {
                return session;
            }
        }
        return null;
    }

    private Http.Response timeout() {
        return error(401, 401, "Your session has expired.");
    }

    private JsonObject jsonBody(Http.Request r) {
        return r.json != null && r.json.isJsonObject() ? r.json.getAsJsonObject() : null;
    }

    // --- API keys, logs ------------------------------------------------------------------------

    /** GET /fapi/v1/apikey/{sha1}: the secret a calling app's request is signed with. */
    private Http.Response apiKey(String sha1) {
        String wanted = sha1.toLowerCase(Locale.ROOT);
        for (Model.ApiKey key : s.apiKeys) {
            if (wanted.equals(key.sha1)) {
                if (!key.enabled) {
                    return Http.Response.json(403, Json.obj("code", 2302,
                            "message", "The API key of " + key.caller + " is disabled."));
                }
                return ok(Json.obj("code", 0, "message", "OK", "apiKey", key.secret));
            }
        }
        return Http.Response.json(404, Json.obj("code", 2301, "message", "No API key for this caller."));
    }

    /** POST /fapi/v1/logs: {"events": [...]}, kept in logs(). */
    private Http.Response logs(Http.Request r) {
        JsonObject body = jsonBody(r);
        JsonArray events = body == null ? null : Json.array(body, "events");
        if (events == null) {
            return error(400, 400, "Expected {\"events\": [...]}.");
        }
        for (JsonElement element : events) {
            if (!element.isJsonObject()) {
                continue;
            }
            Model.LogEvent event = new Model.LogEvent();
            event.received = new Date();
            event.event = element.getAsJsonObject();
            event.eventName = Json.str(event.event, "event");
            s.logs.add(event);
        }
        return ok(Json.obj("code", 0, "message", "OK", "received", events.size()));
    }

    // --- shelf, catalogue ----------------------------------------------------------------------

    /** GET /fapi/v1/shelf/{merchantId} or /shelf/account/{accountId}[?lastUpdate=...]. */
    private Http.Response shelf(Http.Request r, String id, boolean master, String base) {
        Model.Session session = session(r);
        if (session == null) {
            return Http.Response.json(401, Json.obj("code", 401, "message", "Your session has expired."));
        }
        Model.Merchant m = s.merchant(session.merchantId);
        boolean mine = master ? m.id.equals(id) && session.accountId == null
                : s.findAccount(m, id) != null && id.equals(session.accountId);
        if (!mine) {
            return Http.Response.json(403, Json.obj("code", 403, "message", "This is not your shelf."));
        }
        Date since = Json.parseJavaDate(r.param("lastUpdate"));
        JsonArray products = new JsonArray();
        if (since == null || m.shelfUpdated != null && m.shelfUpdated.after(since)) {
            List<Model.ShelfItem> items = new ArrayList<Model.ShelfItem>(m.shelf);
            Collections.sort(items, new Comparator<Model.ShelfItem>() {
                @Override
                public int compare(Model.ShelfItem a, Model.ShelfItem b) {
                    return b.updated.compareTo(a.updated);
                }
            });
            for (Model.ShelfItem item : items) {
                products.add(Json.obj(
                        "id", item.id,
                        "merchantId", m.id,
                        "title", item.title,
                        "amount", item.amount,
                        "currency", item.currency,
                        // relative: the app puts R.string.connyBaseUrl in front
                        "imageUrl", item.image == null ? null : "/conny/img/" + item.image,
                        "transactionCount", String.valueOf(item.transactionCount),
                        "updated", Json.javaDate(item.updated)));
            }
        }
        JsonObject body = Json.obj("code", 0, "message", "OK", "products", products,
                "lastUpdate", Json.javaDate(m.shelfUpdated));
        return ok(body);
    }

    /** GET /fapi/v1/erp/catalog: vats, products with variants, categories (register mode). */
    private Http.Response catalog(Http.Request r, String base) {
        Model.Session session = session(r);
        if (session == null) {
            return timeout();
        }
        Model.Merchant m = s.merchant(session.merchantId);
        if (!m.register || m.catalog == null) {
            return error(403, 1801, "The register is not enabled for this account.");
        }
        JsonObject catalog = new com.google.gson.JsonParser().parse(m.catalog.toString()).getAsJsonObject();
        JsonArray products = Json.array(catalog, "products");
        if (products != null) {
            for (JsonElement product : products) {
                absoluteImage(product.getAsJsonObject(), base);
                JsonArray variants = Json.array(product.getAsJsonObject(), "variants");
                if (variants != null) {
                    for (JsonElement variant : variants) {
                        absoluteImage(variant.getAsJsonObject(), base);
                    }
                }
            }
        }
        return ok(catalog);
    }

    private static void absoluteImage(JsonObject object, String base) {
        String image = Json.str(object, "image");
        if (image != null) {
            object.addProperty("image", Views.imageUrl(base, image));
        }
    }

    /** POST /fapi/v2/erp/order/save: the basket of a register payment, after register-confirm. */
    private Http.Response saveOrder(Http.Request r) {
        Model.Session session = session(r);
        if (session == null) {
            return timeout();
        }
        Model.Merchant m = s.merchant(session.merchantId);
        JsonObject body = jsonBody(r);
        if (body == null) {
            return error(400, 400, "Expected a JSON order.");
        }
        if (!m.register) {
            return error(403, 1801, "The register is not enabled for this account.");
        }
        String transactionId = Json.str(body, "transactionId");
        Model.Transaction t = transactionId == null ? null : s.transactionByStub(transactionId);
        if (t == null || !t.merchantId.equals(m.id)) {
            return error(404, 1201, "There is no transaction " + transactionId + ".");
        }
        String paymentId = Json.str(body, "paymentId");
        if (paymentId != null && !paymentId.equals(t.paymentStub)) {
            return error(400, 1202, "The payment " + paymentId + " does not belong to " + transactionId + ".");
        }
        if (t.order != null) {
            return error(409, 1208, "The order of " + transactionId + " is saved already.");
        }
        JsonArray items = Json.array(body, "items");
        if (items == null || items.size() == 0) {
            return error(400, 1803, "The order has no items.");
        }
        Model.Order order = new Model.Order();
        order.transactionId = t.stub;
        order.paymentId = t.paymentStub;
        order.merchantId = m.id;
        order.accountId = session.accountId;
        order.deviceId = Json.str(body, "deviceId");
        order.country = Json.str(body, "country") != null ? Json.str(body, "country") : m.country;
        order.currency = Json.str(body, "currency") != null ? Json.str(body, "currency") : m.currency;
        order.toGo = Json.bool(body, "toGo", false);
        order.net = nz(Json.lng(body, "net"));
        order.gross = nz(Json.lng(body, "gross"));
        order.vats = Json.array(body, "vats");
        order.timestamp = Json.now();
        long sum = 0;
        int line = 0;
        for (JsonElement element : items) {
            JsonObject i = element.getAsJsonObject();
            Model.OrderItem item = new Model.OrderItem();
            item.reference = "L" + (++line);
            item.origin = Json.str(i, "origin") != null ? Json.str(i, "origin") : "CUSTOM_ITEM";
            if (!item.origin.equals("CATALOG_ITEM") && !item.origin.equals("CUSTOM_ITEM")) {
                return error(400, 1806, "Unknown item origin " + item.origin + ".");
            }
            item.variantId = Json.str(i, "id");
            if (item.origin.equals("CATALOG_ITEM") && (item.variantId == null
                    || !s.catalogVariants.get(m.id).contains(item.variantId))) {
                return error(400, 1804, "The item " + Json.str(i, "name") + " is not in the catalogue.");
            }
            item.name = Json.str(i, "name");
            item.productName = Json.str(i, "productName");
            item.variantName = Json.str(i, "variantName");
            item.net = nz(Json.lng(i, "net"));
            item.gross = nz(Json.lng(i, "gross"));
            Long quantity = Json.lng(i, "quantity");
            item.quantity = quantity == null ? 1 : quantity.intValue();
            if (item.quantity < 0) { // a line removed from the basket comes with 0 and its voided record
                return error(400, 1807, "The item " + item.name + " has a negative quantity.");
            }
            item.vatRate = nz(Json.lng(i, "vatRate")).intValue();
            item.vatLabel = Json.str(i, "vatLabel");
            item.ean = Json.str(i, "ean");
            item.sku = Json.str(i, "sku");
            item.added = Json.array(i, "added");
            if (item.added == null || item.added.size() == 0) {
                item.added = Json.arr(Json.obj("timestamp", Json.javaDate(order.timestamp),
                        "quantity", item.quantity));
            }
            item.voided = Json.array(i, "voided") != null ? Json.array(i, "voided") : new JsonArray();
            sum += item.gross * item.quantity;
            order.items.add(item);
        }
        if (sum != t.amount) {
            return error(400, 1805, "The order's items add up to " + Json.decimal(sum)
                    + ", the payment is " + Json.decimal(t.amount) + ".");
        }
        order.receiptId = s.nextReceiptId(m);
        t.order = order;
        t.updated = Json.now();
        s.orders.add(order);
        return ok(Json.obj("receiptId", order.receiptId, "transactionId", t.stub));
    }

    // --- sales history -------------------------------------------------------------------------

    /** What a session may see: the master all of the merchant's sales, staff their own. */
    private List<Model.Transaction> visible(Model.Session session) {
        List<Model.Transaction> list = new ArrayList<Model.Transaction>();
        for (Model.Transaction t : s.transactions) {
            if (!t.merchantId.equals(session.merchantId)) {
                continue;
            }
            if (session.accountId != null && !session.accountId.equals(t.accountId)) {
                continue;
            }
            if (Views.historyState(t, s.pendingExpiryMinutes) == null) {
                continue;
            }
            list.add(t);
        }
        return list;
    }

    /**
     * GET /fapi/v4/transaction/list: newest created first; lastUpdate = updated after (exclusive),
     * createdFrom = created at or after, createdUntil = created before (exclusive); 0-based pages.
     */
    private Http.Response list(Http.Request r, String base) {
        Model.Session session = session(r);
        if (session == null) {
            return timeout();
        }
        Date lastUpdate = Json.parseJavaDate(r.queryParam("lastUpdate"));
        Date createdFrom = Json.parseJavaDate(r.queryParam("createdFrom"));
        Date createdUntil = Json.parseJavaDate(r.queryParam("createdUntil"));
        int pageSize = intParam(r.queryParam("pageSize"), 100);
        int page = intParam(r.queryParam("page"), 0);
        if (pageSize <= 0 || page < 0) {
            return error(400, 400, "pageSize must be positive and page at least 0.");
        }
        List<Model.Transaction> matching = new ArrayList<Model.Transaction>();
        for (Model.Transaction t : visible(session)) {
            if (lastUpdate != null && !t.updated.after(lastUpdate)) {
                continue;
            }
            if (createdFrom != null && t.created.before(createdFrom)) {
                continue;
            }
            if (createdUntil != null && !t.created.before(createdUntil)) {
                continue;
            }
            matching.add(t);
        }
        Collections.sort(matching, new Comparator<Model.Transaction>() {
            @Override
            public int compare(Model.Transaction a, Model.Transaction b) {
                int byDate = b.created.compareTo(a.created);
                return byDate != 0 ? byDate : b.intId - a.intId;
            }
        });
        JsonArray transactions = new JsonArray();
        long from = (long) page * pageSize;
        for (long i = from; i < Math.min(matching.size(), from + pageSize); i++) {
            transactions.add(Views.historyTransaction(s, matching.get((int) i), base));
        }
        return ok(Json.obj("transactions", transactions, "page", page, "pageSize", pageSize,
                "total", matching.size()));
    }

    private static int intParam(String value, int fallback) {
        if (value == null || value.isEmpty()) {
            return fallback;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** GET /fapi/v3/transaction/external?id=: a calling app's order; 404 when there is none. */
    private Http.Response byExternalId(Http.Request r, String base) {
        Model.Session session = session(r);
        if (session == null) {
            return timeout();
        }
        String id = r.queryParam("id");
        Model.Transaction found = null;
        for (Model.Transaction t : visible(session)) {
            if (id != null && id.equals(t.externalId)) {
                if (found == null || "paid".equals(t.state) || !"paid".equals(found.state) && t.created.after(found.created)) {
                    found = t;
                }
            }
        }
        if (found == null) {
            return error(404, 1201, "There is no transaction with the order id " + id + ".");
        }
        return ok(Json.obj("transaction", Views.historyTransaction(s, found, base)));
    }

    /** POST /fapi/v4/transaction/refund: full, partial amount, items, all items; PIN checked. */
    private Http.Response refund(Http.Request r, String base) {
        Model.Session session = session(r);
        if (session == null) {
            return timeout();
        }
        JsonObject body = jsonBody(r);
        if (body == null) {
            return error(400, 400, "Expected a JSON refund request.");
        }
        Model.Merchant m = s.merchant(session.merchantId);
        Model.Account account = s.findAccount(m, session.accountId);
        String transactionId = Json.str(body, "transactionId");
        Model.Transaction t = transactionId == null ? null : s.transactionByStub(transactionId);
        if (t == null || !t.merchantId.equals(m.id)) {
            return error(404, 1201, "There is no transaction " + transactionId + ".");
        }
        if (account != null && !account.canRefund) {
            return error(403, 1206, "Your account may not refund.");
        }
        String storedPin = account == null ? m.pincode : account.pincode;
        String pin = Json.str(body, "pin");
        if (storedPin != null && !storedPin.equals(pin)) {
            return error(403, 2001, "The PIN is wrong.");
        }
        if (!"paid".equals(t.state)) {
            return error(409, 1207, "The transaction " + t.stub + " is " + Views.historyState(t, s.pendingExpiryMinutes)
                    + " and can't be refunded.");
        }
        long left = t.refundable();
        if (left <= 0) {
            return error(409, 1204, "The transaction " + t.stub + " is refunded already.");
        }
        JsonObject purchaseReturn = Json.object(body, "purchaseReturn");
        Long amount = Json.lng(body, "amount");
        Model.Refund refund = new Model.Refund();
        if (purchaseReturn != null) {
            if (t.order == null) {
                return error(400, 1209, "The transaction " + t.stub + " has no order to return items of.");
            }
            Map<String, Integer> wanted = new LinkedHashMap<String, Integer>();
            JsonArray items = Json.array(purchaseReturn, "items");
            if (items == null || items.size() == 0) {
                for (Model.OrderItem item : t.order.items) {
                    if (item.quantity - item.returned > 0) {
                        wanted.put(item.reference, item.quantity - item.returned);
                    }
                }
            } else {
                for (JsonElement element : items) {
                    JsonObject i = element.getAsJsonObject();
                    String reference = Json.str(i, "reference");
                    Long quantity = Json.lng(i, "quantity");
                    if (reference == null || quantity == null || quantity <= 0) {
                        return error(400, 1210, "Each returned item needs a reference and a quantity.");
                    }
                    Integer before = wanted.get(reference);
                    wanted.put(reference, (before == null ? 0 : before) + quantity.intValue());
                }
            }
            if (wanted.isEmpty()) {
                return error(409, 1204, "Every item of " + t.stub + " is returned already.");
            }
            long sum = 0;
            for (Map.Entry<String, Integer> entry : wanted.entrySet()) {
                Model.OrderItem item = orderItem(t.order, entry.getKey());
                if (item == null) {
                    return error(400, 1210, "The order has no item " + entry.getKey() + ".");
                }
                if (entry.getValue() > item.quantity - item.returned) {
                    return error(400, 1205, "Only " + (item.quantity - item.returned) + " of "
                            + item.name + " can be returned.");
                }
                sum += item.gross * entry.getValue();
            }
            if (sum > left) {
                return error(400, 1205, "The items are worth " + Json.decimal(sum) + ", only "
                        + Json.decimal(left) + " is left to refund.");
            }
            for (Map.Entry<String, Integer> entry : wanted.entrySet()) {
                orderItem(t.order, entry.getKey()).returned += entry.getValue();
            }
            refund.amount = sum;
            refund.items = wanted;
            refund.deviceId = Json.str(purchaseReturn, "deviceId");
            refund.receiptId = s.nextReceiptId(m);
        } else if (amount != null) {
            if (amount <= 0) {
                return error(400, 1205, "The refund amount must be positive.");
            }
            if (amount > left) {
                return error(400, 1205, "Only " + Json.decimal(left) + " " + t.currency
                        + " is left to refund.");
            }
            if (amount < left && !m.partialRefund) {
                return error(403, 1208, "Partial refunds are not enabled for this account.");
            }
            refund.amount = amount;
        } else {
            refund.amount = left;
        }
        refund.id = s.nextRefundId();
        refund.created = Json.now();
        refund.accountId = session.accountId;
        t.refunds.add(refund);
        t.updated = refund.created;
        return ok(Json.obj("transaction", Views.historyTransaction(s, t, base)));
    }

    private static Model.OrderItem orderItem(Model.Order order, String reference) {
        for (Model.OrderItem item : order.items) {
            if (item.reference.equals(reference)) {
                return item;
            }
        }
        return null;
    }

    /** POST /fapi/v1/transaction/send-receipt: {"transactionId", "cardholderEmail"}. */
    private Http.Response sendReceipt(Http.Request r) {
        Model.Session session = session(r);
        if (session == null) {
            return timeout();
        }
        JsonObject body = jsonBody(r);
        String transactionId = body == null ? null : Json.str(body, "transactionId");
        String email = body == null ? null : Json.str(body, "cardholderEmail");
        Model.Transaction t = transactionId == null ? null : s.transactionByStub(transactionId);
        if (t == null || !t.merchantId.equals(session.merchantId)) {
            return error(404, 1201, "There is no transaction " + transactionId + ".");
        }
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return error(400, 1001, "The e-mail address " + email + " is not valid.");
        }
        Model.ReceiptRequest receipt = new Model.ReceiptRequest();
        receipt.transactionId = t.stub;
        receipt.email = email.trim();
        receipt.merchantId = session.merchantId;
        receipt.accountId = session.accountId;
        receipt.time = new Date();
        s.receipts.add(receipt);
        return ok(Json.obj("code", 0, "message", "OK"));
    }

    // --- loyalty -------------------------------------------------------------------------------

    private Http.Response loyaltyError(int code, String message) {
        return ok(Json.obj("code", code, "message", message));
    }

    /** The merchant's programme, or an answer saying why there is none. */
    private Model.Merchant loyaltyMerchant(Model.Session session) {
        return s.merchant(session.merchantId);
    }

    private Model.LoyaltyCustomer customerByEmail(Model.Merchant m, String email) {
        for (Model.LoyaltyCustomer customer : m.loyalty.customers) {
            if (customer.email != null && customer.email.equalsIgnoreCase(email)) {
                return customer;
            }
        }
        return null;
    }

    private Http.Response noProgram(Model.Merchant m) {
        if (m.loyalty == null || m.loyalty.program == null) {
            return loyaltyError(1602, "This account has no loyalty programme.");
        }
        if (!m.loyalty.enabled || !m.loyalty.program.active) {
            return loyaltyError(1605, "The loyalty programme is not active.");
        }
        return null;
    }

    /** A loyalty endpoint: answers for the merchant of a session whose programme is active. */
    private interface LoyaltyEndpoint {
        Http.Response answer(Http.Request r, Model.Merchant m, String base);
    }

    /** Refuses without a session or an active programme, else lets the endpoint answer. */
    private Http.Response loyalty(Http.Request r, String base, LoyaltyEndpoint endpoint) {
        Model.Session session = session(r);
        if (session == null) {
            return loyaltyError(401, "Your session has expired.");
        }
        Model.Merchant m = loyaltyMerchant(session);
        Http.Response none = noProgram(m);
        if (none != null) {
            return none;
        }
        return endpoint.answer(r, m, base);
    }

    /** GET /fapi/v1/loyalty/customer?email=. */
    private Http.Response loyaltyCustomer(Http.Request r, Model.Merchant m, String base) {
        String email = r.param("email");
        Model.LoyaltyCustomer customer = email == null ? null : customerByEmail(m, email.trim());
        // an unknown e-mail is a customer still to register: the answer holds no customer
        return ok(Views.loyaltyData(m, customer, base));
    }

    /** POST /fapi/v1/loyalty/register-customer: {"email", "piHash"?}; existing customers are kept. */
    private Http.Response loyaltyRegister(Http.Request r, Model.Merchant m, String base) {
        JsonObject body = jsonBody(r);
        String email = body == null ? null : Json.str(body, "email");
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return loyaltyError(400, "The e-mail address " + email + " is not valid.");
        }
        Model.LoyaltyCustomer customer = customerByEmail(m, email.trim());
        if (customer == null) {
            customer = new Model.LoyaltyCustomer();
            customer.profileId = s.nextProfileId();
            customer.email = email.trim();
            customer.current = s.newStampcard(m.loyalty.program.stampcardSize);
            m.loyalty.customers.add(customer);
        }
        String piHash = Json.str(body, "piHash");
        if (piHash != null && !customer.piHashes.contains(piHash)) {
            customer.piHashes.add(piHash);
        }
        return ok(Views.loyaltyData(m, customer, base));
    }

    /** POST /fapi/v1/loyalty/register-transaction: {"stampcardId", "stampId", "transactionId"}. */
    private Http.Response loyaltyStamp(Http.Request r, Model.Merchant m, String base) {
        JsonObject body = jsonBody(r);
        String cardId = body == null ? null : Json.str(body, "stampcardId");
        Long stampId = body == null ? null : Json.lng(body, "stampId");
        String transactionId = body == null ? null : Json.str(body, "transactionId");
        Model.LoyaltyCustomer customer = null;
        for (Model.LoyaltyCustomer c : m.loyalty.customers) {
            if (c.current != null && c.current.id.equals(cardId)) {
                customer = c;
            }
        }
        if (customer == null) {
            return loyaltyError(1601, "There is no open stamp card " + cardId + ".");
        }
        Model.Transaction t = transactionId == null ? null : s.transactionByStub(transactionId);
        if (t == null || !t.merchantId.equals(m.id) || !"paid".equals(t.state)) {
            return loyaltyError(1604, "The transaction " + transactionId + " is not a paid sale.");
        }
        if (t.loyaltyStamped) {
            return loyaltyError(1604, "The transaction " + transactionId + " has its stamp already.");
        }
        Model.Stampcard card = customer.current;
        if (stampId == null || stampId < 0 || stampId >= card.size || card.stamps.contains(stampId.intValue())) {
            return loyaltyError(1604, "Position " + stampId + " can't be stamped.");
        }
        card.stamps.add(stampId.intValue());
        card.transactions.add(t.stub);
        t.loyaltyStamped = true;
        if (card.stamps.size() >= card.size) {
            customer.collected.add(card);
            customer.current = s.newStampcard(m.loyalty.program.stampcardSize);
        }
        return ok(Views.loyaltyData(m, customer, base));
    }

    /** POST /fapi/v1/loyalty/redeem: {"profileId", "stampcardIds": [...]}. */
    private Http.Response loyaltyRedeem(Http.Request r, Model.Merchant m, String base) {
        JsonObject body = jsonBody(r);
        String profileId = body == null ? null : Json.str(body, "profileId");
        Model.LoyaltyCustomer customer = null;
        for (Model.LoyaltyCustomer c : m.loyalty.customers) {
            if (c.profileId.equals(profileId)) {
                customer = c;
            }
        }
        if (customer == null) {
            return loyaltyError(1603, "There is no loyalty customer " + profileId + ".");
        }
        if (!customer.activated) {
            return loyaltyError(403, "The customer has not confirmed the e-mail address yet.");
        }
        JsonArray ids = Json.array(body, "stampcardIds");
        if (ids == null || ids.size() == 0) {
            return loyaltyError(1604, "No stamp card to redeem.");
        }
        List<Model.Stampcard> cards = new ArrayList<Model.Stampcard>();
        for (JsonElement id : ids) {
            Model.Stampcard found = null;
            for (Model.Stampcard card : customer.collected) {
                if (card.id.equals(id.getAsString())) {
                    found = card;
                }
            }
            if (found == null) {
                return loyaltyError(1601, "The stamp card " + id.getAsString() + " is not full or redeemed already.");
            }
            if (!cards.contains(found)) {
                cards.add(found);
            }
        }
        customer.collected.removeAll(cards);
        customer.redeemed.addAll(cards);
        return ok(Views.loyaltyData(m, customer, base));
    }

    private static Long nz(Long value) {
        return value == null ? 0L : value;
    }
}

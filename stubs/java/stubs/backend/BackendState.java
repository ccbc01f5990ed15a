// Stands in for the app's backend servers, "conny" (PHP) and "fapi" (Java), which can't be had:
// the state the stand-in keeps, loaded from the plain data file stubs/backend/data.json at start
// (merchants with master and staff accounts, payment options, terminals, catalogue, shelf, loyalty
// programme and customers, API keys, basic-auth pairs, seeded sales) and changed by the requests it
// answers. Every handler runs with this object locked; tests read it through the public methods,
// which hand out copies of the lists.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class BackendState {

    /** A basic-auth pair the string resources hold (connyStaging*, fapi*, fapiApiKey*). */
    static final class BasicPair {
        String realm;
        String username;
        String password;
    }

    final File dataFile;
    boolean requireBasicAuth;
    final List<BasicPair> basicPairs = new ArrayList<BasicPair>();
    int sessionMinutes = 720;
    /** How long a pending card payment may stay unconfirmed before history shows it EXPIRED. */
    int pendingExpiryMinutes = 60 * 24;

    final List<Model.Merchant> merchants = new ArrayList<Model.Merchant>();
    final List<Model.ApiKey> apiKeys = new ArrayList<Model.ApiKey>();
    final Map<String, Model.Session> sessions = new LinkedHashMap<String, Model.Session>();
    final List<Model.Transaction> transactions = new ArrayList<Model.Transaction>();
    final List<Model.Order> orders = new ArrayList<Model.Order>();
    final List<Model.ReceiptRequest> receipts = new ArrayList<Model.ReceiptRequest>();
    final List<Model.LogEvent> logs = new ArrayList<Model.LogEvent>();
    final List<Model.Mail> mails = new ArrayList<Model.Mail>();
    final List<Model.ComputopAuthorization> computop = new ArrayList<Model.ComputopAuthorization>();
    final Map<String, Model.Image> images = new LinkedHashMap<String, Model.Image>();
    final List<Model.RequestRecord> requests = new ArrayList<Model.RequestRecord>();
    /** Catalogue variant ids per merchant, for checking saved orders. */
    final Map<String, Set<String>> catalogVariants = new LinkedHashMap<String, Set<String>>();

    private final SecureRandom random = new SecureRandom();
    private int transactionSeq = 100000;
    private int paymentSeq = 500000;
    private int refundSeq = 0;
    private int receiptSeq = 0;
    private int accountSeq = 3000;
    private int shelfSeq = 0;
    private int loyaltySeq = 0;
    private int imageSeq = 0;

    /**
     * Everything this class holds lives only in memory. The constructor reads the data file once,
     * and nothing in this class writes back to it, so any merchant, sale, session or picture added
     * or changed while requests are answered is lost when the process ends. The backend servers it
     * replaces keep such records from one run to the next.
     */
    BackendState(File dataFile) throws IOException {
        this.dataFile = dataFile;
        load();
    }

    // --- loading -------------------------------------------------------------------------------

    private void load() throws IOException {
        String text = new String(Files.readAllBytes(dataFile.toPath()), Http.UTF_8);
        JsonObject root = new JsonParser().parse(text).getAsJsonObject();
        Date now = Json.now();

        JsonObject auth = Json.object(root, "auth");
        if (auth != null) {
            requireBasicAuth = Json.bool(auth, "requireBasicAuth", false);
            Long minutes = Json.lng(auth, "sessionMinutes");
            if (minutes != null) {
                sessionMinutes = minutes.intValue();
            }
            Long pending = Json.lng(auth, "pendingExpiryMinutes");
            if (pending != null) {
                pendingExpiryMinutes = pending.intValue();
            }
            JsonArray pairs = Json.array(auth, "basic");
            if (pairs != null) {
                for (JsonElement element : pairs) {
                    basicPairs.add(Json.GSON.fromJson(element, BasicPair.class));
                }
            }
        }

        JsonArray keys = Json.array(root, "apiKeys");
        if (keys != null) {
            for (JsonElement element : keys) {
                Model.ApiKey key = Json.GSON.fromJson(element, Model.ApiKey.class);
                if (key.sha1 == null && key.caller != null) {
                    key.sha1 = sha1(key.caller);
                }
                key.sha1 = key.sha1 == null ? null : key.sha1.toLowerCase(Locale.ROOT);
                apiKeys.add(key);
            }
        }

        JsonArray merchantList = Json.array(root, "merchants");
        List<JsonObject> seeds = new ArrayList<JsonObject>();
        if (merchantList != null) {
            for (JsonElement element : merchantList) {
                JsonObject source = element.getAsJsonObject();
                JsonObject copy = new JsonParser().parse(source.toString()).getAsJsonObject();
                JsonArray shelf = Json.array(copy, "shelf");
                JsonObject loyalty = Json.object(copy, "loyalty");
                JsonArray seeded = Json.array(copy, "transactions");
                copy.remove("shelf");
                copy.remove("loyalty");
                copy.remove("transactions");
                copy.remove("comment");
                Model.Merchant merchant = Json.GSON.fromJson(copy, Model.Merchant.class);
                if (merchant.accounts == null) {
                    merchant.accounts = new ArrayList<Model.Account>();
                }
                for (Model.Account account : merchant.accounts) {
                    account.merchantId = merchant.id;
                    if (account.language == null) {
                        account.language = merchant.language;
                    }
                }
                if (merchant.terminals == null) {
                    merchant.terminals = new LinkedHashMap<String, Model.Terminal>();
                }
                if (merchant.paymentOptions == null) {
                    merchant.paymentOptions = new JsonArray();
                }
                if (merchant.transactionConfiguration == null) {
                    merchant.transactionConfiguration = new JsonObject();
                }
                merchant.shelf = new ArrayList<Model.ShelfItem>();
                if (shelf != null) {
                    for (JsonElement item : shelf) {
                        merchant.shelf.add(loadShelfItem(merchant, item.getAsJsonObject(), now));
                    }
                }
                merchant.shelfUpdated = latestShelfDate(merchant);
                if (loyalty != null) {
                    merchant.loyalty = loadLoyalty(loyalty);
                }
                indexCatalog(merchant);
                merchants.add(merchant);
                if (seeded != null) {
                    for (JsonElement seed : seeded) {
                        JsonObject seedObject = seed.getAsJsonObject();
                        seedObject.addProperty("__merchant", merchant.id);
                        seeds.add(seedObject);
                    }
                }
            }
        }
        for (JsonObject seed : seeds) {
            loadTransaction(seed, now);
        }
    }

    private Model.ShelfItem loadShelfItem(Model.Merchant merchant, JsonObject json, Date now) {
        Model.ShelfItem item = new Model.ShelfItem();
        item.id = Json.str(json, "id") != null ? Json.str(json, "id") : nextShelfId();
        item.title = Json.str(json, "title");
        Long amount = Json.lng(json, "amount");
        item.amount = amount == null ? 0 : amount;
        item.currency = Json.str(json, "currency") != null ? Json.str(json, "currency") : merchant.currency;
        item.image = Json.str(json, "image");
        Long count = Json.lng(json, "transactionCount");
        item.transactionCount = count == null ? 0 : count.intValue();
        item.updated = dateOf(json, now);
        return item;
    }

    private Model.Loyalty loadLoyalty(JsonObject json) {
        Model.Loyalty loyalty = new Model.Loyalty();
        loyalty.enabled = Json.bool(json, "enabled", true);
        JsonObject program = Json.object(json, "program");
        loyalty.program = program == null ? null : Json.GSON.fromJson(program, Model.Program.class);
        int size = loyalty.program == null ? 10 : loyalty.program.stampcardSize;
        JsonArray customers = Json.array(json, "customers");
        if (customers != null) {
            for (JsonElement element : customers) {
                JsonObject c = element.getAsJsonObject();
                Model.LoyaltyCustomer customer = new Model.LoyaltyCustomer();
                customer.profileId = Json.str(c, "profileId") != null ? Json.str(c, "profileId") : nextProfileId();
                customer.email = Json.str(c, "email");
                customer.activated = Json.bool(c, "activated", true);
                JsonArray hashes = Json.array(c, "piHashes");
                if (hashes != null) {
                    for (JsonElement hash : hashes) {
                        customer.piHashes.add(hash.getAsString());
                    }
                }
                Long collected = Json.lng(c, "collectedCards");
                for (int i = 0; collected != null && i < collected; i++) {
                    Model.Stampcard card = newStampcard(size);
                    for (int s = 0; s < size; s++) {
                        card.stamps.add(s);
                        card.transactions.add("seed");
                    }
                    customer.collected.add(card);
                }
                Long redeemed = Json.lng(c, "redeemedCards");
                for (int i = 0; redeemed != null && i < redeemed; i++) {
                    customer.redeemed.add(newStampcard(size));
                }
                customer.current = newStampcard(size);
                JsonArray stamps = Json.array(c, "stamps");
                if (stamps != null) {
                    for (JsonElement stamp : stamps) {
                        customer.current.stamps.add(stamp.getAsInt());
                        customer.current.transactions.add("seed");
                    }
                }
                loyalty.customers.add(customer);
            }
        }
        return loyalty;
    }

    private void indexCatalog(Model.Merchant merchant) {
        Set<String> ids = new TreeSet<String>();
        JsonArray products = Json.array(merchant.catalog, "products");
        if (products != null) {
            for (JsonElement product : products) {
                JsonArray variants = Json.array(product.getAsJsonObject(), "variants");
                if (variants != null) {
                    for (JsonElement variant : variants) {
                        String id = Json.str(variant.getAsJsonObject(), "id");
                        if (id != null) {
                            ids.add(id);
                        }
                    }
                }
            }
        }
        catalogVariants.put(merchant.id, ids);
    }

    /** A sale from the data file, so that history, refunds and receipts have something to show. */
    private void loadTransaction(JsonObject json, Date now) {
        Model.Merchant merchant = merchant(Json.str(json, "__merchant"));
        Model.Transaction t = new Model.Transaction();
        t.intId = ++transactionSeq;
        t.stub = Json.str(json, "id") != null ? Json.str(json, "id") : "T" + t.intId;
        t.intPaymentId = ++paymentSeq;
        t.paymentStub = Json.str(json, "paymentId") != null ? Json.str(json, "paymentId") : "P" + t.intPaymentId;
        t.merchantId = merchant.id;
        t.accountId = Json.str(json, "accountId");
        t.psp = oldPspName(Json.str(json, "psp"));
        t.type = "Cash".equals(t.psp) ? "PC" : "UN";
        t.form = Json.str(json, "form") != null ? Json.str(json, "form") : "POS";
        t.state = Json.str(json, "state") != null ? Json.str(json, "state") : "paid";
        t.currency = Json.str(json, "currency") != null ? Json.str(json, "currency") : merchant.currency;
        t.country = merchant.country;
        t.amount = nz(Json.lng(json, "amount"));
        t.tip = nz(Json.lng(json, "tip"));
        t.surcharge = nz(Json.lng(json, "surcharge"));
        t.totalAmount = Json.lng(json, "totalAmount");
        t.desc = Json.str(json, "desc");
        t.externalId = Json.str(json, "externalId");
        t.imageKey = Json.str(json, "image");
        t.created = dateOf(json, now);
        t.updated = t.created;
        t.payCode = "Cash".equals(t.psp) ? "PC.CP" : null;
        t.method = "Cash".equals(t.psp) ? "cash" : null;
        JsonObject card = Json.object(json, "card");
        if (card != null) {
            t.cardAccount = Json.str(card, "account");
            t.cardScheme = Json.str(card, "scheme");
            t.icc = Json.str(card, "icc");
            t.method = Json.str(card, "method");
            t.aid = Json.str(card, "aid");
            t.applicationLabel = Json.str(card, "applicationLabel");
            t.expiry = Json.str(card, "expiry");
            t.issueDate = Json.str(card, "issueDate");
            t.panSeq = Json.str(card, "panSeq");
            t.authCode = Json.str(card, "authCode");
            t.terminalId = Json.str(card, "terminalId");
            t.piHash = Json.str(card, "piHash");
            t.payCode = Json.str(card, "payCode") != null ? Json.str(card, "payCode") : "CC.CP";
        }
        JsonArray refunds = Json.array(json, "refunds");
        if (refunds != null) {
            for (JsonElement element : refunds) {
                JsonObject r = element.getAsJsonObject();
                Model.Refund refund = new Model.Refund();
                refund.id = nextRefundId();
                refund.amount = nz(Json.lng(r, "amount"));
                refund.created = dateOf(r, now);
                refund.accountId = t.accountId;
                t.refunds.add(refund);
                if (refund.created.after(t.updated)) {
                    t.updated = refund.created;
                }
            }
        }
        JsonObject order = Json.object(json, "order");
        if (order != null) {
            t.order = loadOrder(order, t, merchant);
            orders.add(t.order);
        }
        transactions.add(t);
    }

    /** The basket of a seeded register sale, as fapi/v2/erp/order/save would have kept it. */
    private Model.Order loadOrder(JsonObject json, Model.Transaction t, Model.Merchant merchant) {
        Model.Order order = new Model.Order();
        order.transactionId = t.stub;
        order.paymentId = t.paymentStub;
        order.merchantId = merchant.id;
        order.accountId = t.accountId;
        order.deviceId = Json.str(json, "deviceId");
        order.country = merchant.country;
        order.currency = t.currency;
        order.toGo = Json.bool(json, "toGo", false);
        order.timestamp = t.created;
        order.receiptId = nextReceiptId(merchant);
        int line = 0;
        for (JsonElement element : Json.array(json, "items")) {
            JsonObject i = element.getAsJsonObject();
            Model.OrderItem item = new Model.OrderItem();
            item.reference = "L" + (++line);
            item.origin = Json.str(i, "variantId") != null ? "CATALOG_ITEM" : "CUSTOM_ITEM";
            item.variantId = Json.str(i, "variantId");
            item.name = Json.str(i, "name");
            item.productName = Json.str(i, "productName");
            item.variantName = Json.str(i, "variantName");
            item.gross = nz(Json.lng(i, "gross"));
            item.quantity = Json.lng(i, "quantity") == null ? 1 : Json.lng(i, "quantity").intValue();
            item.vatRate = (int) nz(Json.lng(i, "vatRate"));
            item.vatLabel = Json.str(i, "vatLabel");
            item.added = Json.arr(Json.obj("timestamp", Json.javaDate(t.created), "quantity", item.quantity));
            item.voided = new JsonArray();
            order.gross += item.gross * item.quantity;
            order.items.add(item);
        }
        return order;
    }

    /** "created": UTC date, or "daysAgo" / "minutesAgo" counted back from start. */
    private static Date dateOf(JsonObject json, Date now) {
        Date date = Json.parseJavaDate(Json.str(json, "created"));
        if (date == null) {
            date = Json.parseJavaDate(Json.str(json, "updated"));
        }
        if (date != null) {
            return date;
        }
        long back = 0;
        Long days = Json.lng(json, "daysAgo");
        Long minutes = Json.lng(json, "minutesAgo");
        if (days != null) {
            back += days * 24L * 60L;
        }
        if (minutes != null) {
            back += minutes;
        }
        return new Date(now.getTime() - back * 60000L);
    }

    private static Date latestShelfDate(Model.Merchant merchant) {
        Date latest = null;
        for (Model.ShelfItem item : merchant.shelf) {
            if (latest == null || item.updated.after(latest)) {
                latest = item.updated;
            }
        }
        return latest;
    }

    // --- lookups used by the handlers -----------------------------------------------------------

    Model.Merchant merchant(String id) {
        for (Model.Merchant merchant : merchants) {
            if (merchant.id.equals(id)) {
                return merchant;
            }
        }
        return null;
    }

    Model.Account findAccount(Model.Merchant merchant, String id) {
        if (merchant == null || id == null) {
            return null;
        }
        for (Model.Account account : merchant.accounts) {
            if (id.equals(account.id) && !account.deleted) {
                return account;
            }
        }
        return null;
    }

    /** True when some master or staff account already uses the e-mail address or login. */
    boolean loginTaken(String name) {
        for (Model.Merchant merchant : merchants) {
            if (name.equalsIgnoreCase(merchant.email) || name.equalsIgnoreCase(merchant.login)) {
                return true;
            }
            for (Model.Account account : merchant.accounts) {
                if (!account.deleted && (name.equalsIgnoreCase(account.email)
                        || name.equalsIgnoreCase(account.login))) {
                    return true;
                }
            }
        }
        return false;
    }

    Model.Transaction transactionByStub(String stub) {
        for (Model.Transaction t : transactions) {
            if (t.stub.equals(stub)) {
                return t;
            }
        }
        return null;
    }

    Model.Transaction transactionByPaymentStub(String paymentStub) {
        for (Model.Transaction t : transactions) {
            if (t.paymentStub.equals(paymentStub)) {
                return t;
            }
        }
        return null;
    }

    /** The session a token stands for, or null when unknown or expired (expired ones are dropped). */
    Model.Session session(String token) {
        if (token == null) {
            return null;
        }
        Model.Session session = sessions.get(token);
        if (session == null) {
            return null;
        }
        long idle = System.currentTimeMillis() - session.lastUsed.getTime();
        if (idle > sessionMinutes * 60000L) {
            sessions.remove(token);
            return null;
        }
        session.lastUsed = new Date();
        return session;
    }

    Model.Session newSession(Model.Merchant merchant, Model.Account account, boolean activationOnly) {
        Model.Session session = new Model.Session();
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        session.token = hex(bytes);
        session.merchantId = merchant.id;
        session.accountId = account == null ? null : account.id;
        session.created = new Date();
        session.lastUsed = session.created;
        session.activationOnly = activationOnly;
        sessions.put(session.token, session);
        return session;
    }

    void dropSessionsOf(String accountId) {
        List<String> gone = new ArrayList<String>();
        for (Model.Session session : sessions.values()) {
            if (accountId.equals(session.accountId)) {
                gone.add(session.token);
            }
        }
        for (String token : gone) {
            sessions.remove(token);
        }
    }

    // --- ids -----------------------------------------------------------------------------------

    int nextTransactionNumber() {
        return ++transactionSeq;
    }

    int nextPaymentNumber() {
        return ++paymentSeq;
    }

    String nextRefundId() {
        return "RF" + (++refundSeq + 700000);
    }

    String nextReceiptId(Model.Merchant merchant) {
        return "R-" + merchant.id + "-" + String.format(Locale.US, "%06d", ++receiptSeq);
    }

    String nextAccountId() {
        return "A" + (++accountSeq);
    }

    String nextShelfId() {
        return "S" + (++shelfSeq + 9000);
    }

    String nextProfileId() {
        return "LP-" + (++loyaltySeq + 1000);
    }

    Model.Stampcard newStampcard(int size) {
        Model.Stampcard card = new Model.Stampcard();
        card.id = "SC-" + (++loyaltySeq + 1000);
        card.size = size;
        return card;
    }

    String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        return hex(data);
    }

    String randomDigits(int count) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < count; i++) {
            digits.append(random.nextInt(10));
        }
        return digits.toString();
    }

    /** Stores an uploaded picture and gives its key. */
    String storeImage(String prefix, Http.Part part) {
        Model.Image image = new Model.Image();
        String type = part.contentType == null ? "image/jpeg" : part.contentType;
        if (type.equalsIgnoreCase("image/jpg")) {
            type = "image/jpeg";
        }
        String extension = type.contains("png") ? "png" : "jpg";
        image.key = prefix + "-" + (++imageSeq) + "." + extension;
        image.contentType = type;
        image.bytes = part.bytes;
        images.put(image.key, image);
        return image.key;
    }

    /** The picture for a key: an uploaded one, else one made up from the key. */
    Model.Image image(String key) {
        Model.Image image = images.get(key);
        if (image == null) {
            image = new Model.Image();
            image.key = key;
            image.contentType = "image/png";
            image.bytes = Png.forKey(key, 96);
        }
        return image;
    }

    static String sha1(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            return hex(digest.digest(text.getBytes(Http.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return text.toString();
    }

    /** The app's PSP spellings (ADYEN, Adyen, adyen) to the old names conny answers with. */
    static String oldPspName(String psp) {
        if (psp == null) {
            return null;
        }
        String lower = psp.trim().toLowerCase(Locale.ROOT);
        if (lower.equals("adyen")) {
            return "Adyen";
        } else if (lower.equals("cash")) {
            return "Cash";
        } else if (lower.equals("demo")) {
            return "Demo";
        } else if (lower.equals("computop")) {
            return "Computop";
        }
        return null;
    }

    private static long nz(Long value) {
        return value == null ? 0 : value;
    }

    // --- read access for tests ------------------------------------------------------------------

    public synchronized List<Model.Merchant> merchants() {
        return new ArrayList<Model.Merchant>(merchants);
    }

    public synchronized Model.Merchant merchantById(String id) {
        return merchant(id);
    }

    /** A merchant by its master account's e-mail address or login. */
    public synchronized Model.Merchant merchantByEmail(String email) {
        for (Model.Merchant merchant : merchants) {
            if (email.equalsIgnoreCase(merchant.email) || email.equalsIgnoreCase(merchant.login)) {
                return merchant;
            }
        }
        return null;
    }

    /** Every staff account of every merchant. */
    public synchronized List<Model.Account> accounts() {
        List<Model.Account> all = new ArrayList<Model.Account>();
        for (Model.Merchant merchant : merchants) {
            all.addAll(merchant.accounts);
        }
        return all;
    }

    /** A staff account by id, e-mail address or login. */
    public synchronized Model.Account account(String idOrEmail) {
        for (Model.Merchant merchant : merchants) {
            for (Model.Account account : merchant.accounts) {
                if (idOrEmail.equals(account.id) || idOrEmail.equalsIgnoreCase(account.email)
                        || idOrEmail.equalsIgnoreCase(account.login)) {
                    return account;
                }
            }
        }
        return null;
    }

    public synchronized List<Model.Transaction> transactions() {
        return new ArrayList<Model.Transaction>(transactions);
    }

    public synchronized List<Model.Transaction> transactionsOf(String merchantId) {
        List<Model.Transaction> list = new ArrayList<Model.Transaction>();
        for (Model.Transaction t : transactions) {
            if (t.merchantId.equals(merchantId)) {
                list.add(t);
            }
        }
        return list;
    }

    public synchronized Model.Transaction transaction(String stub) {
        return transactionByStub(stub);
    }

    /** The newest transaction of all, or null. */
    public synchronized Model.Transaction lastTransaction() {
        return transactions.isEmpty() ? null : transactions.get(transactions.size() - 1);
    }

    public synchronized List<Model.Order> orders() {
        return new ArrayList<Model.Order>(orders);
    }

    public synchronized List<Model.ReceiptRequest> sentReceipts() {
        return new ArrayList<Model.ReceiptRequest>(receipts);
    }

    public synchronized List<Model.LogEvent> logs() {
        return new ArrayList<Model.LogEvent>(logs);
    }

    public synchronized List<Model.Mail> mails() {
        return new ArrayList<Model.Mail>(mails);
    }

    public synchronized List<Model.ComputopAuthorization> computopAuthorizations() {
        return new ArrayList<Model.ComputopAuthorization>(computop);
    }

    public synchronized List<Model.RequestRecord> requests() {
        return new ArrayList<Model.RequestRecord>(requests);
    }

    public synchronized List<Model.Session> sessions() {
        return new ArrayList<Model.Session>(sessions.values());
    }

    public synchronized List<Model.LoyaltyCustomer> loyaltyCustomers(String merchantId) {
        Model.Merchant merchant = merchant(merchantId);
        if (merchant == null || merchant.loyalty == null) {
            return Collections.emptyList();
        }
        return new ArrayList<Model.LoyaltyCustomer>(merchant.loyalty.customers);
    }

    public synchronized List<Model.ApiKey> apiKeys() {
        return new ArrayList<Model.ApiKey>(apiKeys);
    }

    public synchronized Model.Image storedImage(String key) {
        return images.get(key);
    }

    /**
     * The provider's terms page (a web page outside the app, which the app opens with the header
     * X-Authorization: base64 of "login:password"): the master account of that login accepts the
     * terms, and its next login says so. False when the header names no master account.
     */
    public synchronized boolean acceptTerms(String xAuthorization) {
        String[] pair = new String(java.util.Base64.getDecoder().decode(xAuthorization.trim()), Http.UTF_8).split(":", 2);
        Model.Merchant merchant = merchantByEmail(pair[0]);
        if (merchant == null || pair.length < 2 || !pair[1].equals(merchant.password)) {
            return false;
        }
        merchant.termsAccepted = true;
        return true;
    }

    /** Ends every session, as if they had all timed out: the app's next call gets 401. */
    public synchronized void expireSessions() {
        sessions.clear();
    }
}

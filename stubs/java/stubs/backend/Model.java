// Stands in for the app's backend servers, "conny" (PHP) and "fapi" (Java), which can't be had:
// the state the stand-in keeps. Merchants, accounts, payment options, terminals, catalogue, shelf,
// loyalty programme and API keys are read from stubs/backend/data.json (see DataFile); sessions,
// transactions, orders, refunds, receipts asked for, loyalty stamps, uploaded images and logs are
// made while it runs. Tests read these objects through BackendState; the fields are public for that.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Model {

    private Model() {
    }

    /** A merchant: its master account, settings, payment options and everything it owns. */
    public static final class Merchant {
        public String id;
        /** registering, registered, confirmed, pending, incomplete, ..., successful. */
        public String state = "successful";
        public String email;
        public String login;
        public String password;
        /** Further user names and passwords that log in to the master account. */
        public List<Credentials> alternateLogins = new ArrayList<Credentials>();
        public String firstname;
        public String lastname;
        public String birthday;
        public String companyName = "";
        public String displayName;
        public int companyType = 1;
        public String country = "DE";
        public String currency = "EUR";
        public String language = "de_DE";
        public String street = "";
        public String streetNumber = "";
        public String zipCode = "";
        public String city = "";
        public String vatId;
        /** Key of the merchant's image in the image store, or null. */
        public String image;
        /** The master's refund PIN, or null when none is set. */
        public String pincode;
        public boolean termsAccepted = true;
        public boolean otpEnabled;
        public boolean register;
        public boolean partialRefund = true;
        public boolean qrPrint;
        public boolean qrSearch;
        public boolean dhl;
        /** Moved to another provider: every login is answered with code 888. */
        public boolean migrated;
        public String migrationMessage;
        /** Logins from an app older than this (X-App-Version) get code 417. */
        public String minAppVersion;
        public String updateMessage;
        /** Logins from an app older than this get the "version" warning. */
        public String latestAppVersion;
        public JsonObject transactionConfiguration = new JsonObject();
        /** The payment options exactly as the login response carries them. */
        public JsonArray paymentOptions = new JsonArray();
        /** Adyen terminals registered to the merchant, by terminal id ("Shuttle-ab12"). */
        public Map<String, Terminal> terminals = new LinkedHashMap<String, Terminal>();
        public List<Account> accounts = new ArrayList<Account>();
        public List<ShelfItem> shelf = new ArrayList<ShelfItem>();
        /** Last change of the shelf (items added, sold, renamed). */
        public Date shelfUpdated;
        /** vats, products (with variants), categories. */
        public JsonObject catalog;
        public Loyalty loyalty;

        public String displayNameOrCompany() {
            if (companyType == 100 || isEmpty(displayName) && isEmpty(companyName)) {
                return (nz(firstname) + " " + nz(lastname)).trim();
            }
            return isEmpty(displayName) ? companyName : displayName;
        }
    }

    /** A staff (key, sub) account of a merchant. */
    public static final class Account {
        public String id;
        public String email;
        public String login;
        public String password;
        public String firstname = "";
        public String lastname = "";
        public String language;
        public String externalId;
        public String birthday;
        /** Activated (password set by its owner); an unconfirmed account gets "setPassword". */
        public boolean confirmed = true;
        public boolean canRefund;
        public boolean blocked;
        public boolean otpEnabled;
        public boolean deleted;
        public String pincode;
        public String avatar;
        /** Filled when loading: the merchant the account belongs to. */
        public transient String merchantId;

        public String fullName() {
            return (nz(firstname) + " " + nz(lastname)).trim();
        }
    }

    public static final class Credentials {
        public String username;
        public String password;
    }

    public static final class Terminal {
        public List<String> features = new ArrayList<String>();
    }

    /** An item of the simple shelf (quick products of a merchant without the register). */
    public static final class ShelfItem {
        public String id;
        public String title;
        public long amount;
        public String currency;
        public String image;
        public int transactionCount;
        public Date updated;
    }

    public static final class Loyalty {
        public boolean enabled = true;
        public Program program;
        public List<LoyaltyCustomer> customers = new ArrayList<LoyaltyCustomer>();
    }

    public static final class Program {
        public String description;
        public String stampImage;
        public int stampcardSize = 10;
        public boolean active = true;
    }

    public static final class LoyaltyCustomer {
        public String profileId;
        public String email;
        /** Card tokens (pi_hash) that identify the customer at the till. */
        public List<String> piHashes = new ArrayList<String>();
        /** False until the customer confirmed the e-mail: redeeming is refused (403). */
        public boolean activated = true;
        public Stampcard current;
        /** Full cards not redeemed yet. */
        public List<Stampcard> collected = new ArrayList<Stampcard>();
        public List<Stampcard> redeemed = new ArrayList<Stampcard>();
    }

    public static final class Stampcard {
        public String id;
        public int size;
        public List<Integer> stamps = new ArrayList<Integer>();
        /** Transaction stub of each stamp, in stamping order. */
        public List<String> transactions = new ArrayList<String>();
    }

    /** A calling app (by package name) or web caller (by domain) and its API key. */
    public static final class ApiKey {
        public String caller;
        /** Lower-case hex SHA-1 of the caller's UTF-8 name; computed from caller when absent. */
        public String sha1;
        public boolean enabled = true;
        public String secret;
        public String merchantId;
    }

    /** A login: the token the app sends as "Authorization: Talnetec <token>". */
    public static final class Session {
        public String token;
        public String merchantId;
        /** Null for the master account. */
        public String accountId;
        public Date created;
        public Date lastUsed;
        /** Issued with the setPassword warning: good for the activation call only. */
        public boolean activationOnly;
    }

    /** A payment registered with conny (register-confirm) and what happened to it since. */
    public static final class Transaction {
        public int intId;
        public String stub;
        public String paymentStub;
        public int intPaymentId;
        public String merchantId;
        /** Null when the master account took it. */
        public String accountId;
        /** Old PSP name: Cash, Demo, Adyen, Computop. */
        public String psp;
        /** conny type: PC (cash), UN (card, demo), CC, DD. */
        public String type;
        /** POS or MOTO. */
        public String form = "POS";
        /** pending, paid, rejected, timeout, cancelled (refunds are in refunds). */
        public String state;
        public String currency;
        public String country;
        /** Amount in minor units without the tip; the app sends it with the surcharge included. */
        public long amount;
        public long tip;
        public long surcharge;
        /** Cash handed over (cash payments), or the total the update reported. */
        public Long totalAmount;
        public String desc;
        public String externalId;
        public String imageKey;
        public String signatureKey;
        public Date created;
        public Date updated;
        public Double latitude;
        public Double longitude;
        public String payCode;
        public String method;
        public String pspPaymentId;
        public String authCode;
        public String piHash;
        // card data as conny receives it
        public String cardAccount;
        public String aid;
        public String applicationLabel;
        public String applicationPreferredName;
        public String iin;
        public String panSeq;
        /** YYMM. */
        public String expiry;
        /** YYMM. */
        public String issueDate;
        public String icc;
        public String cardScheme;
        public String terminalId;
        public String terminalVersion;
        public String vendor;
        public String model;
        public boolean loyaltyStamped;
        public Order order;
        public List<Refund> refunds = new ArrayList<Refund>();
        public int updateCount;

        public long refunded() {
            long sum = 0;
            for (Refund refund : refunds) {
                sum += refund.amount;
            }
            return sum;
        }

        /** What is left to refund: the base amount less earlier refunds, for paid payments. */
        public long refundable() {
            return "paid".equals(state) ? Math.max(0, amount - refunded()) : 0;
        }

        public long total() {
            return amount + tip;
        }
    }

    public static final class Refund {
        public String id;
        public long amount;
        public Date created;
        public String accountId;
        /** Set for item refunds: the purchase return's receipt and items. */
        public String receiptId;
        public String deviceId;
        public Map<String, Integer> items;
    }

    /** A register order saved with fapi/v2/erp/order/save. */
    public static final class Order {
        public String receiptId;
        public String transactionId;
        public String paymentId;
        public String merchantId;
        public String accountId;
        public String deviceId;
        public String country;
        public String currency;
        public boolean toGo;
        public long net;
        public long gross;
        public Date timestamp;
        public JsonArray vats;
        public List<OrderItem> items = new ArrayList<OrderItem>();
    }

    public static final class OrderItem {
        public String reference;
        public String origin;
        public String variantId;
        public String name;
        public String productName;
        public String variantName;
        public long net;
        public long gross;
        public int quantity;
        public int vatRate;
        public String vatLabel;
        public String ean;
        public String sku;
        public JsonArray added;
        public JsonArray voided;
        /** Quantity given back by item refunds so far. */
        public int returned;
    }

    /** A receipt e-mail the app asked for (fapi/v1/transaction/send-receipt). */
    public static final class ReceiptRequest {
        public String transactionId;
        public String email;
        public String merchantId;
        public String accountId;
        public Date time;
    }

    /** One tracking event uploaded to fapi/v1/logs. */
    public static final class LogEvent {
        public Date received;
        public JsonObject event;
        public String eventName;
    }

    /** An e-mail the backend would have sent (staff invitation). */
    public static final class Mail {
        public String to;
        public String subject;
        public String text;
        public Date time;
    }

    /** An authorisation by the Computop Paygate stand-in. */
    public static final class ComputopAuthorization {
        public String payId;
        public String xId;
        public String transId;
        public String refNr;
        public String merchantId;
        public long amount;
        public String currency;
        public String status;
        public String code;
        public boolean reversed;
        public Map<String, String> request;
        public Date time;
    }

    /** A stored image (uploaded or made up for the data file's image keys). */
    public static final class Image {
        public String key;
        public String contentType;
        public byte[] bytes;
    }

    /** One request the stand-in answered. */
    public static final class RequestRecord {
        public Date time;
        public String method;
        public String path;
        /** The raw query string, or null. */
        public String query;
        public int status;
        public String token;

        @Override
        public String toString() {
            return method + " " + path + " -> " + status;
        }
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }
}

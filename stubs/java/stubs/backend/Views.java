// Stands in for the app's backend servers, "conny" (PHP) and "fapi" (Java), which can't be had:
// turns the state into the JSON objects the app's parsers read — the merchant entity of the login
// (MerchantResponseEntity), the staff entity (KeyAccountEntity), conny's payment
// (PhpTransactionPaymentEntity), fapi's history transaction (HistoryTransactionEntity), loyalty
// data (LoyaltyData) and image addresses. Each value is computed from the state when asked.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Views {

    private Views() {
    }

    /** Absolute address of a stored or made-up picture, on the host the app called. */
    static String imageUrl(String base, String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        if (key.startsWith("http://") || key.startsWith("https://")) {
            return key;
        }
        return base + "/conny/img/" + key;
    }

    /** The JSON text conny puts in merchant_image / account_avatar. */
    static String imageJson(String base, String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        String url = imageUrl(base, key);
        return Json.GSON.toJson(Json.obj("thumb", url + "?size=thumb", "original", url,
                "preview", url + "?size=preview"));
    }

    // --- conny ---------------------------------------------------------------------------------

    /** The login's response object (§2 of the backend notes); account is null for the master. */
    static JsonObject merchantEntity(Model.Merchant m, Model.Account account, String base) {
        JsonObject o = Json.obj(
                "id_marketplace_merchant", m.id,
                "merchant_state", m.state,
                "is_master", account == null,
                "merchant_email", m.email,
                "merchant_firstname", Model.nz(m.firstname),
                "merchant_lastname", Model.nz(m.lastname),
                "merchant_company_name", Model.nz(m.companyName),
                "company_name", Model.nz(m.companyName),
                "merchant_display_name", m.displayName,
                "company_type", m.companyType,
                "payment_country", m.country,
                "language", m.language,
                "address_street", Model.nz(m.street),
                "address_street_number", Model.nz(m.streetNumber),
                "address_zip_code", Model.nz(m.zipCode),
                "address_city", Model.nz(m.city),
                "commercial_vat_id", m.vatId,
                "login", m.login,
                "merchant_birthday", m.birthday,
                "merchant_image", imageJson(base, m.image),
                "pincode", m.pincode != null,
                "terms_accepted", m.termsAccepted ? 1 : 0,
                "is_otp_enabled", m.otpEnabled,
                "has_register", m.register,
                "can_partial_refund", m.partialRefund,
                "qr_print", m.qrPrint,
                "qr_search", m.qrSearch,
                "dhl", m.dhl,
                "blocked", false,
                "payment_options", m.paymentOptions,
                "transaction_configuration", m.transactionConfiguration);
        JsonObject devices = new JsonObject();
        for (Map.Entry<String, Model.Terminal> terminal : m.terminals.entrySet()) {
            devices.add(terminal.getKey(), Json.obj("features", terminal.getValue().features));
        }
        o.add("psp_onboard", Json.obj("adyen", Json.obj("devices", devices)));
        if (account != null) {
            o.add("account", accountEntity(account, base));
        }
        return o;
    }

    /** KeyAccountEntity: flags as ints, 1 meaning true. */
    static JsonObject accountEntity(Model.Account a, String base) {
        return Json.obj(
                "id_intpay_account", a.id,
                "account_email", a.email,
                "account_firstname", Model.nz(a.firstname),
                "account_lastname", Model.nz(a.lastname),
                "account_language", a.language,
                "account_login", a.login,
                "account_external_id", a.externalId,
                "account_birthday", a.birthday,
                "account_confirmed", a.confirmed ? 1 : 0,
                "account_can_refund", a.canRefund ? 1 : 0,
                "account_blocked", a.blocked ? 1 : 0,
                "account_otp_enabled", a.otpEnabled ? 1 : 0,
                "account_has_pincode", a.pincode != null ? 1 : 0,
                "account_deleted", a.deleted ? 1 : 0,
                "account_avatar", imageJson(base, a.avatar));
    }

    /** conny's word for the payment's state. */
    static String connyState(Model.Transaction t) {
        if ("paid".equals(t.state) && t.amount > 0 && t.refundable() == 0) {
            return "refunded";
        }
        return t.state;
    }

    /** PhpTransactionPaymentEntity of the transaction's (only) payment. */
    static JsonObject connyPayment(Model.Transaction t, boolean loyalty, String base) {
        return Json.obj(
                "id_intpay_transaction_payment", t.intPaymentId,
                "fk_intpay_transaction", t.intId,
                "payment_stub", t.paymentStub,
                "payment_country", t.country,
                "currency", t.currency,
                "amount", Json.decimal(t.amount),
                "tip", Json.decimal(t.tip),
                "surcharge", new JsonPrimitive(new BigDecimal(t.surcharge).movePointLeft(2)),
                "state", connyState(t),
                "rejected", "rejected".equals(t.state) || "timeout".equals(t.state) ? "1" : "0",
                "type", t.type,
                "pay_code", t.payCode,
                "method", t.method,
                "loyalty", loyalty,
                "desc", t.desc,
                "image_url", imageUrl(base, t.imageKey),
                "creation_date", Json.phpDate(t.created),
                "updated_date", Json.phpDate(t.updated),
                "auth_code", t.authCode,
                "terminal_id", t.terminalId,
                "psp_payment_id", t.pspPaymentId,
                "card_scheme", t.cardScheme,
                "aid", t.aid,
                "application_label", t.applicationLabel,
                "application_preferred_name", t.applicationPreferredName,
                "iin", t.iin,
                "pan_seq", t.panSeq,
                "account", t.cardAccount,
                "expiry", t.expiry,
                "issue_date", t.issueDate,
                "icc", t.icc,
                "latitude", t.latitude == null ? null : String.valueOf(t.latitude),
                "longitude", t.longitude == null ? null : String.valueOf(t.longitude));
    }

    /** PhpRegisterConfirmResponseEntity. */
    static JsonObject connyTransaction(Model.Transaction t, Model.Merchant m, boolean loyalty,
            String base) {
        JsonObject o = Json.obj(
                "id_intpay_transaction", t.intId,
                "transaction_stub", t.stub,
                "external_id", t.externalId,
                "fk_marketplace_merchant", t.merchantId,
                "psp", t.psp,
                "state", connyState(t),
                "form", t.form,
                "desc", t.desc,
                "creation_date", Json.phpDate(t.created),
                "updated_date", Json.phpDate(t.updated));
        if (t.terminalId != null && m.terminals.containsKey(t.terminalId)) {
            o.add("device", Json.obj("pspSerialNr", t.terminalId,
                    "features", m.terminals.get(t.terminalId).features));
        }
        o.add("payments", Json.arr(connyPayment(t, loyalty, base)));
        return o;
    }

    // --- fapi ----------------------------------------------------------------------------------

    /** History state: DONE, REFUNDED, CANCELLED, EXPIRED, FAILED; null for a pending payment. */
    static String historyState(Model.Transaction t, int pendingExpiryMinutes) {
        if ("paid".equals(t.state)) {
            return t.amount > 0 && t.refundable() == 0 ? "REFUNDED" : "DONE";
        } else if ("cancelled".equals(t.state)) {
            return "CANCELLED";
        } else if ("rejected".equals(t.state) || "timeout".equals(t.state)) {
            return "FAILED";
        } else if ("pending".equals(t.state)) {
            long age = System.currentTimeMillis() - t.created.getTime();
            return age > pendingExpiryMinutes * 60000L ? "EXPIRED" : null;
        }
        return null;
    }

    static String historyPsp(Model.Transaction t) {
        return t.psp == null ? null : t.psp.toUpperCase(Locale.ROOT);
    }

    /** conny's YYMM to fapi's MMYY; null for anything else. */
    static String mmyy(String yymm) {
        if (yymm == null || !yymm.matches("[0-9]{4}")) {
            return null;
        }
        String mmyy = yymm.substring(2) + yymm.substring(0, 2);
        return mmyy.matches("(0[1-9]|1[0-2])[0-9]{2}") ? mmyy : null;
    }

    static String entryMode(Model.Transaction t) {
        if ("MOTO".equals(t.form)) {
            return "MANUAL";
        }
        String icc = t.icc == null ? "" : t.icc.toUpperCase(Locale.ROOT);
        String method = t.method == null ? "" : t.method.toLowerCase(Locale.ROOT);
        if (icc.equals("CONTACTLESS") || method.startsWith("tap")) {
            return "CONTACTLESS";
        } else if (icc.startsWith("SWIPE") || method.equals("swipe")) {
            return "MAGNETIC_READER";
        } else if (icc.equals("KEYED") || method.equals("manual")) {
            return "MANUAL";
        } else if (icc.equals("ICC") || method.startsWith("chip")) {
            return "ICC";
        }
        return null;
    }

    static String cvm(Model.Transaction t) {
        String method = t.method == null ? "" : t.method.toLowerCase(Locale.ROOT);
        if (method.equals("chippin") || method.equals("tappin")) {
            return "PIN";
        } else if (method.equals("chipsign") || method.equals("tapsign") || method.equals("swipe")) {
            return "SIGN";
        } else if (method.equals("tapdevicecvm")) {
            return "ON_DEVICE_CVM";
        } else if (method.equals("chip") || method.equals("tapgo") || method.equals("manual")) {
            return "NO_CVM";
        }
        return null;
    }

    static String cardBrand(String scheme) {
        if (scheme == null) {
            return null;
        }
        String s = scheme.toLowerCase(Locale.ROOT).replace("_", " ");
        if (s.contains("maestro")) {
            return "MAESTRO";
        } else if (s.contains("master")) {
            return "MASTERCARD";
        } else if (s.contains("electron")) {
            return "VISA_ELECTRON";
        } else if (s.contains("v pay") || s.contains("vpay")) {
            return "VPAY";
        } else if (s.contains("visa")) {
            return "VISA";
        } else if (s.contains("amex") || s.contains("american")) {
            return "AMEX";
        } else if (s.contains("diners")) {
            return "DINERS";
        } else if (s.contains("giro") || s.equals("ec")) {
            return "GIROCARD";
        } else if (s.contains("jcb")) {
            return "JCB";
        }
        return null;
    }

    /** Last four digits of the masked PAN; null when it has none. */
    static String panTruncated(String account) {
        if (account == null) {
            return null;
        }
        String digits = account.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return null;
        }
        return digits.length() > 4 ? digits.substring(digits.length() - 4) : digits;
    }

    static String saleState(Model.Transaction t) {
        if ("paid".equals(t.state)) {
            return "DONE";
        } else if ("cancelled".equals(t.state)) {
            return "CANCELLED";
        }
        return "FAILED";
    }

    /** HistoryTransactionEntity (fapi's transaction list, lookup and refund answers). */
    static JsonObject historyTransaction(BackendState s, Model.Transaction t, String base) {
        Model.Merchant m = s.merchant(t.merchantId);
        Model.Account account = s.findAccount(m, t.accountId);
        String accountId = account == null ? m.id : account.id;
        String accountName = account == null ? m.displayNameOrCompany() : account.fullName();
        boolean card = !"Cash".equals(t.psp);
        JsonObject o = Json.obj(
                "id", t.stub,
                "externalId", t.externalId,
                "state", historyState(t, s.pendingExpiryMinutes),
                "type", "MOTO".equals(t.form) ? "MOTO" : "POS",
                "psp", historyPsp(t),
                "amount", t.total(),
                "tip", t.tip,
                "surcharge", t.surcharge,
                "refundableAmount", t.refundable(),
                "currency", t.currency,
                "paymentCountry", t.country,
                "created", Json.javaDate(t.created),
                "updated", Json.javaDate(t.updated),
                "account", Json.obj("id", accountId, "name", accountName),
                "description", t.desc,
                "productImage", imageUrl(base, t.imageKey),
                "terminalId", t.terminalId,
                "authCode", t.authCode,
                "aid", card ? t.aid : null,
                "panTruncated", card ? panTruncated(t.cardAccount) : null,
                "panSequenceNumber", card ? t.panSeq : null,
                "issueDate", card ? mmyy(t.issueDate) : null,
                "expiry", card ? mmyy(t.expiry) : null,
                "entryMode", card ? entryMode(t) : null,
                "cvm", card ? cvm(t) : null,
                "cardBrand", card ? cardBrand(t.cardScheme) : null,
                "latitude", t.latitude,
                "longitude", t.longitude);
        JsonArray payments = new JsonArray();
        payments.add(Json.obj(
                "id", t.paymentStub,
                "type", "SALE",
                "state", saleState(t),
                "amount", t.total(),
                "baseAmount", t.amount,
                "currency", t.currency,
                "receiptId", t.order == null ? null : t.order.receiptId,
                "updated", Json.javaDate(t.updated)));
        for (Model.Refund refund : t.refunds) {
            payments.add(Json.obj(
                    "id", refund.id,
                    "type", "REFUND",
                    "state", "DONE",
                    "amount", refund.amount,
                    "baseAmount", refund.amount,
                    "currency", t.currency,
                    "receiptId", refund.receiptId,
                    "updated", Json.javaDate(refund.created)));
        }
        o.add("payments", payments);
        if (t.order != null) {
            o.add("orders", orders(t));
        }
        return o;
    }

    private static JsonObject orders(Model.Transaction t) {
        Model.Order order = t.order;
        JsonArray items = new JsonArray();
        for (Model.OrderItem item : order.items) {
            items.add(Json.obj(
                    "reference", item.reference,
                    "origin", item.origin,
                    "variantId", item.variantId,
                    "variantName", item.variantName,
                    "productName", item.productName,
                    "name", item.name,
                    "currency", order.currency,
                    "vatRate", item.vatRate,
                    "vatLabel", item.vatLabel,
                    "gross", item.gross,
                    "ean", item.ean,
                    "sku", item.sku,
                    "added", item.added,
                    "voided", item.voided));
        }
        JsonObject purchaseOrder = Json.obj(
                "accountId", t.accountId,
                "receiptId", order.receiptId,
                "deviceId", order.deviceId,
                "timestamp", Json.javaDate(order.timestamp),
                "toGo", order.toGo,
                "items", items);
        JsonArray returns = new JsonArray();
        for (Model.Refund refund : t.refunds) {
            if (refund.items == null) {
                continue;
            }
            JsonArray returned = new JsonArray();
            for (Map.Entry<String, Integer> entry : refund.items.entrySet()) {
                returned.add(Json.obj("reference", entry.getKey(), "quantity", entry.getValue()));
            }
            returns.add(Json.obj(
                    "receiptId", refund.receiptId,
                    "deviceId", refund.deviceId,
                    "timestamp", Json.javaDate(refund.created),
                    "items", returned));
        }
        return Json.obj("purchaseOrder", purchaseOrder, "purchaseReturns", returns);
    }

    /** LoyaltyData with code 0 for a customer of the merchant's programme. */
    static JsonObject loyaltyData(Model.Merchant m, Model.LoyaltyCustomer c, String base) {
        Model.Program program = m.loyalty.program;
        JsonObject o = Json.obj("code", 0, "message", "OK");
        if (c == null) {
            // no such customer yet: the programme alone, so that the app offers its terms
            o.add("currentProgram", Json.obj("description", program.description,
                    "stampImage", imageUrl(base, program.stampImage), "stampcardSize", program.stampcardSize));
            return o;
        }
        List<String> collected = new ArrayList<String>();
        for (Model.Stampcard card : c.collected) {
            collected.add(card.id);
        }
        o.add("customer", Json.obj(
                "profileId", c.profileId,
                "email", c.email,
                "canRedeem", !c.collected.isEmpty(),
                "collectedStampcards", collected,
                "redeemedStampcardsCount", c.redeemed.size()));
        if (c.current != null) {
            o.add("currentStampcard", Json.obj("id", c.current.id, "size", c.current.size,
                    "stamps", c.current.stamps));
        }
        o.add("currentProgram", Json.obj(
                "description", program.description,
                "stampImage", imageUrl(base, program.stampImage),
                "stampcardSize", program.stampcardSize));
        return o;
    }

    static JsonElement orNull(JsonElement element) {
        return element;
    }

    static Date max(Date a, Date b) {
        return a == null ? b : b == null ? a : a.after(b) ? a : b;
    }
}

/*
 * Reads backend JSON replies with Gson's streaming JsonReader, pulling out only the fields it
 * knows and skipping every other value, so unknown fields never break parsing.
 * parseTransactionUpdateResponse is the main entry point: it walks the top-level "meta", "status"
 * and "response" members. It hands the status object to parseStatus, which in turn uses
 * parseWarnings and parseErrors for the nested arrays, and it fills a fresh Purchase from the
 * response. Each helper expects the reader to be placed just before the value it parses and leaves
 * it just after that value. This position contract is what lets the helpers be called in sequence
 * on one reader.
 */
package de.raltenia.payment.communication.beconnector.json;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import de.raltenia.payment.commons.DateHelper;
import de.raltenia.payment.commons.Log;
import de.raltenia.payment.communication.beconnector.domain.Error;
import de.raltenia.payment.communication.beconnector.domain.Meta;
import de.raltenia.payment.communication.beconnector.domain.SessionToken;
import de.raltenia.payment.communication.beconnector.domain.Status;
import de.raltenia.payment.communication.beconnector.domain.Warning;
import de.raltenia.payment.injection.ParseModule;
import de.raltenia.payment.logic.data.Customer;
import de.raltenia.payment.logic.data.OldPayment;
import de.raltenia.payment.logic.data.Product;
import de.raltenia.payment.logic.data.Purchase;
import de.raltenia.payment.ui.data.LoyaltyData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JSONParser {

    private static final String LOG_TAG = JSONParser.class.getSimpleName();
    private final Gson mGson;

    public JSONParser() {
        // The Gson instance is configured by ParseModule's default builder, so it picks up
        // whatever adapters that module registers.
        mGson = new ParseModule().createDefaultGsonBuilder().create();
    }

    /**
     * The reader must sit at the start of an array, otherwise beginArray throws. Each object
     * element becomes one Error, even when it has no known fields, and elements that are not
     * objects are skipped.
     */
    private List<Error> parseErrors(JsonReader reader) throws IOException {
        List<Error> result = new ArrayList<Error>();
        reader.beginArray();
        while (reader.hasNext()) {
            JsonToken token = reader.peek();
            if (token == JsonToken.BEGIN_OBJECT) {
                reader.beginObject();
                Error e = new Error();
                while (reader.hasNext()) {
                    String errorFieldName = reader.nextName();
                    // Field names here are matched ignoring case, so "Code" and "code" are treated
                    // the same.
                    if (errorFieldName.equalsIgnoreCase("aux")) {
                        e.setAux(reader.nextString());
                    } else if (errorFieldName.equalsIgnoreCase("message")) {
                        e.setMessage(reader.nextString());
                    } else if (errorFieldName.equalsIgnoreCase("code")) {
                        e.setCode(reader.nextInt());
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
                result.add(e);
            } else {
                reader.skipValue();
            }
        }
        reader.endArray();
        return result;
    }

    /**
     * Returns null and consumes nothing when the next value is not an object, for example JSON
     * null. Otherwise it returns a Meta holding only the session token, version and minimum
     * version.
     */
    public Meta parseMeta(JsonReader reader) throws IOException {
        Meta meta = null;
        // Comparing the enum names gives the same result as comparing the tokens directly.
        if (reader.peek().name().equals(JsonToken.BEGIN_OBJECT.name())) {
            reader.beginObject();
            meta = new Meta();
            while (reader.hasNext()) {
                JsonToken jsonToken = reader.peek();
                if (jsonToken == JsonToken.NAME) {
                    final String name = reader.nextName();
                    if (name.equals("session_token")) {
                        final SessionToken sessionToken = parseSessionToken(reader);
                        meta.sessionToken = sessionToken;
                    } else if (name.equals("version")) {
                        meta.version = reader.nextString();
                    } else if (name.equals("min_version")) {
                        meta.minVersion = reader.nextString();
                    } else {
                        reader.skipValue();
                    }
                } else {
                    // On any token other than a name, parsing stops with null and the object is
                    // left open on the reader.
                    Log.v(LOG_TAG, "unexpected type " + jsonToken.name() + " in " + reader.toString());
                    return null;
                }
            }
            reader.endObject();
        }
        return meta;
    }

    /**
     * Only "content" is kept. A non-object value gives null and is left unread.
     */
    public SessionToken parseSessionToken(JsonReader reader) throws IOException {
        SessionToken sessionToken = null;
        if (reader.peek().name().equals(JsonToken.BEGIN_OBJECT.name())) {
            reader.beginObject();
            sessionToken = new SessionToken();
            while (reader.hasNext()) {
                final String name = reader.nextName();
                if (name.equals("content")) {
                    sessionToken.content = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }
        return sessionToken;
    }

    /**
     * The scalar keys are matched case-sensitively, while "warnings" and "errors" ignore case. A
     * non-object value gives null without being consumed.
     */
    public Status parseStatus(JsonReader reader) throws IOException {
        Status status = null;
        if (reader.peek().name().equals(JsonToken.BEGIN_OBJECT.name())) {
            reader.beginObject();
            status = new Status();
            while (reader.hasNext()) {
                final String name = reader.nextName();
                if (name.equals("code")) {
                    // The numeric code goes through setErrorCode, while result, message and aux
                    // are plain field writes.
                    status.setErrorCode(reader.nextInt());
                } else if (name.equals("result")) {
                    status.result = reader.nextString();
                } else if (name.equals("message")) {
                    status.message = reader.nextString();
                } else if (name.equals("aux")) {
                    status.aux = reader.nextString();
                } else if (name.equalsIgnoreCase("warnings")) {
                    status.warnings = parseWarnings(reader);
                } else if (name.equalsIgnoreCase("errors")) {
                    status.errors = parseErrors(reader);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }
        return status;
    }

    /**
     * A plain default Gson is used here rather than mGson, so only Gson's default mapping applies
     * to LoyaltyData. fromJson consumes exactly the one value at the reader's position.
     */
    private LoyaltyData parseLoyaltyData(JsonReader reader) throws IOException {
        LoyaltyData loyaltyData;
        Gson gson = new Gson();
        loyaltyData = gson.fromJson(reader, LoyaltyData.class);

        return loyaltyData;
    }

    /**
     * Example: {"status":{"code":200},"response":{"image_url":"u","payments":[{"loyalty":{}}]}}
     * yields a Status with code 200, a Product whose image URL is "u", and loyalty data on the
     * purchase. The returned status is null when no "status" member appears.
     */
    public PaymentCommandResponseContent parseTransactionUpdateResponse(JsonReader reader) throws IOException {
        // Customer and Product are created up front, so the response branch can set URLs on them
        // without null checks.
        de.raltenia.payment.logic.data.Purchase result = new Purchase();
        result.setCustomer(new Customer());
        result.setItem(new Product());
        // Lenient mode makes the reader accept JSON that is slightly off the standard, such as
        // unquoted names, instead of throwing.
        reader.setLenient(true);
        // The opening brace is consumed only if present, so the reader may also be handed in
        // already positioned inside the top-level object.
        if (reader.peek().equals(JsonToken.BEGIN_OBJECT)) {
            reader.beginObject();
        }
        Status status = null;
        while (reader.hasNext()) {
            final String name = reader.nextName();
            if (name.equals("meta")) {
                // The meta block is parsed only to move the reader past it, and its result is
                // discarded.
                parseMeta(reader);
            } else if (name.equals("status")) {
                status = parseStatus(reader);
            } else if (name.equals("response")) {
                if (reader.peek().equals(JsonToken.BEGIN_OBJECT)) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String urlName = reader.nextName();
                        // getItem() returns an Optional whose content is cast to Product. This
                        // works because a Product was set on this purchase above.
                        if (urlName.equals("image_url")) {
                            ((Product) result.getItem().get()).setImageUrl(reader.nextString());
                        } else if (urlName.equals("payer_signature_image_url")) {
                            result.getCustomer().setSignatureUrl(reader.nextString());
                        } else if (urlName.equals("payments")) {
                            // A "payments" value that is not an array is neither read nor skipped
                            // at this point.
                            if (reader.peek().equals(JsonToken.BEGIN_ARRAY)) {
                                reader.beginArray();
                                while (reader.hasNext()) {
                                    if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                                        reader.beginObject();
                                        LoyaltyData loyaltyData = null;
                                        while (reader.hasNext()) {
                                            String childName = reader.nextName();
                                            if (childName.equals("loyalty")) {
                                                // With several payment entries, the last loyalty
                                                // block read replaces earlier ones on the purchase.
                                                loyaltyData = parseLoyaltyData(reader);
                                                result.setLoyaltyData(loyaltyData);

                                            } else if (childName.equals("updated_date")) {
                                                Date updateDate = DateHelper.getDateFromBackendString(reader.nextString());
                                                // The date is parsed in any case but applied only if
                                                // the purchase already holds a payment, and then
                                                // always to the first payment, whichever array entry
                                                // it came from.
                                                if (result.hasPayments()) {
                                                    OldPayment payment = result.getFirstPayment();
                                                    payment.setUpdateDate(updateDate);
                                                }
                                            } else if (childName.equals("creation_date")) {
                                                Date creationDate = DateHelper.getDateFromBackendString(reader.nextString());
                                                if (result.hasPayments()) {
                                                    OldPayment payment = result.getFirstPayment();
                                                    payment.setCreationDate(creationDate);
                                                }
                                            } else {
                                                reader.skipValue();
                                            }
                                        }
                                        reader.endObject();
                                    } else {
                                        reader.skipValue();
                                    }
                                }
                                reader.endArray();
                            }
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                } else {
                    reader.skipValue();
                }
            } else {
                reader.skipValue();
            }
        }

        // Status and purchase are returned together, because the caller needs both the backend
        // verdict and the filled purchase.
        return new PaymentCommandResponseContent(status, result);
    }

    /**
     * Works like parseErrors, but each Warning keeps only aux and message, matched ignoring case.
     */
    private List<Warning> parseWarnings(JsonReader reader) throws IOException {
        List<Warning> result = new ArrayList<Warning>();
        reader.beginArray();
        while (reader.hasNext()) {
            JsonToken token = reader.peek();
            if (token == JsonToken.BEGIN_OBJECT) {
                reader.beginObject();
                Warning w = new Warning();
                while (reader.hasNext()) {
                    String warningName = reader.nextName();
                    if (warningName.equalsIgnoreCase("aux")) {
                        w.setAux(reader.nextString());
                    } else if (warningName.equalsIgnoreCase("message")) {
                        w.setMessage(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
                result.add(w);
            } else {
                reader.skipValue();
            }
        }
        reader.endArray();
        return result;
    }


    /**
     * Immutable pair of the parsed Status, which may be null, and the Purchase built from the same
     * reply.
     */
    public static class PaymentCommandResponseContent {
        private final Status mStatus;
        private final Purchase mPurchase;

        public PaymentCommandResponseContent(Status status, Purchase purchase) {
            mStatus = status;
            mPurchase = purchase;
        }

        public Purchase getPurchase() {
            return mPurchase;
        }

        public Status getStatus() {
            return mStatus;
        }
    }

}

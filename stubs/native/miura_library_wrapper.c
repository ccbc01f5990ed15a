/*
 * Stand-in for libMiuraLibraryWrapper.so, the JNI half of the Miura card reader library behind
 * de.talnetec.emv.MiuraCardReader (the real one, with libmiura.so and libgnustl_shared.so, can't
 * be had). The real library spoke Miura's protocol with the reader over the Bluetooth socket that
 * de.talnetec.emv.BluetoothService opens. This one speaks a small text protocol over the same
 * socket with a simulated reader, which whoever runs the app plays (a test feeds the reader's
 * bytes into the RFCOMM socket that Robolectric's shadows provide and reads what is sent).
 *
 * Native methods (MiuraCardReader):
 *   int  initNative()                          start a reader on a connected socket; returns a
 *                                              handle (never 0); sends START and reports
 *                                              INSERT_CARD_REQUESTED
 *   void onMessageReceivedNative(byte[], int, int)  bytes the reader sent
 *   void abortTransactionNative(int)           sends ABORT, completes the transaction as ABORTED
 *   int  onReadyForNextTransactionNative(int)  sends READY, forgets the card; returns 0
 *   void stopNative(int)                       frees the handle; a transaction still running
 *                                              completes as ABORTED
 *
 * Java called back:
 *   MiuraCardReader.onStatus(int status, byte[] data, int length)   status = ordinal of
 *       MiuraCardReader.Status (SEND_MESSAGE after each line sent, card status, PIN status and
 *       digit count with the count in data[0], P2PE errors, swipe / insert card requested);
 *   BluetoothService.mOutStream.write(byte[]) / flush()              bytes to the reader;
 *   TransactionListener.onTransactionComplete(TerminalTransactionData, TransactionResultStatus,
 *       ReadyForNextTransactionHandler)                              on the transaction listener
 *       of the TerminalConnection that owns the reader (MiuraCardReader.mStatusReceiver is that
 *       connection's status listener), with the MiuraCardReader itself as the ready handler.
 *
 * Library -> reader, one line each, ending in '\n':
 *   START   a transaction begins (on initNative)
 *   ABORT   the app cancelled the running transaction
 *   READY   the app is done with the card (onReadyForNextTransaction)
 *
 * Reader -> library, lines ending in '\n' ('\r' ignored; lines may arrive split or several at
 * once):
 *   INSERT                          insert card requested
 *   SWIPE                           swipe requested
 *   CARD CHIP | CARD SWIPE | CARD NONE
 *                                   card with chip in the slot / card without chip (a swipe is
 *                                   then requested, the card counts as swiped) / card removed
 *   PIN <n>                         n PIN digits entered (0..12)
 *   PIN OK | INCORRECT | LAST | ERROR | DONE
 *                                   PIN status (DONE = entry completed)
 *   P2PE COPY_ERROR | FILE_MISSING | HSM_CERT | RSA_KEY | TRANSPORT_KEY | DUKPT_KEY |
 *        DUKPT_SERIAL | INTERNAL    key-loading error
 *   DATA key=value ...              card data for the result
 *   RESULT APPROVED | DECLINED | ABORTED | NOT_INITIALIZED [key=value ...]
 *                                   the transaction is complete. APPROVED (the card is read and
 *                                   wants to go online) and DECLINED carry a
 *                                   TerminalTransactionData; ABORTED and NOT_INITIALIZED
 *                                   (TERMINAL_NOT_INITIALIZED) carry null.
 * Keys (a '+' in a value stands for a space; defaults are a Visa test card):
 *   pan expiry(YYMMDD) effective(YYMMDD) aid label name seq iin df terminal auth track ksn
 *   currency country date(YYMMDD) time(HHMMSS) pindata pinksn cvm(ordinal of
 *   TerminalTransactionData.CardHolderVerificationMethod) emv(hex TLV; built from the other
 *   values when absent) entry(chip|swipe)
 * A chip card gets EMV data (tags 4F 50 5F24 5F25 5F34 82 84 95 9A 9C 5F2A 9F1A 9F02 9F10 9F26
 * 9F27 9F34 9F36 9F37); a swiped card gets encrypted track data and a key serial instead. The
 * CVM defaults to PIN_OFFLINE_ENCIPHERED after "PIN OK", else SIGNATURE.
 *
 * MIURA_STUB_DEBUG=1 in the environment logs each line to stderr.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>
#include <time.h>

/* Ordinals of de.talnetec.emv.MiuraCardReader.Status */
enum {
    ST_SEND_MESSAGE = 0,
    ST_RECEIVE_MESSAGE = 1,
    ST_CARD_WITHOUT_CHIP_IN_SLOT = 2,
    ST_CARD_WITH_CHIP_IN_SLOT = 3,
    ST_NO_CARD_IN_SLOT = 4,
    ST_PIN_ENTRY_LAST_ATTEMPT = 5,
    ST_PIN_ENTRY_PIN_OK = 6,
    ST_PIN_ENTRY_INCORRECT_PIN = 7,
    ST_PIN_ENTRY_ERROR = 8,
    ST_PIN_ENTRY_COMPLETED = 9,
    ST_PIN_ENTRY_DIGIT_COUNT = 10,
    ST_P2PE_FIRST = 11, /* P2P2_COPY_ERROR .. P2P2_IMPORT_INTERNAL_ERROR = 11..18 */
    ST_CARD_SWIPE_REQUESTED = 19,
    ST_INSERT_CARD_REQUESTED = 20
};

#define CLS_READER_STATUS_LISTENER "Lde/talnetec/emv/StatusEventListener;"
#define CLS_TERMINAL_CONNECTION "Lde/talnetec/emv/library/TerminalConnection;"
#define CLS_TRANSACTION_LISTENER "Lde/talnetec/emv/library/listeners/TransactionListener;"
#define CLS_RESULT_STATUS "de/talnetec/emv/library/listeners/TransactionListener$TransactionResultStatus"
#define CLS_DATA "de/talnetec/emv/TerminalTransactionData"

#define MAX_READERS 32
#define LINE_MAX_LEN 2048
#define VALUE_MAX 1024

/* Card data keys: key, Java setter (or field when is_field), default */
typedef struct {
    const char *key;
    const char *java_name;
    int is_field;
    const char *def;
} field_def;

enum {
    F_PAN, F_EXPIRY, F_EFFECTIVE, F_AID, F_LABEL, F_NAME, F_SEQ, F_IIN, F_DF, F_TERMINAL, F_AUTH,
    F_TRACK, F_KSN, F_CURRENCY, F_COUNTRY, F_DATE, F_TIME, F_PINDATA, F_PINKSN, F_CVM, F_EMV,
    F_ENTRY, F_COUNT
};

static const field_def FIELDS[F_COUNT] = {
    {"pan", "setMaskedPan", 0, "476173******0119"},
    {"expiry", "setExpiryDate", 0, "291231"},
    {"effective", "setEffectiveDate", 0, "230101"},
    {"aid", "setAid", 0, "A0000000031010"},
    {"label", "setApplicationLabel", 0, "VISA CREDIT"},
    {"name", "setApplicationName", 0, "Visa"},
    {"seq", "sequenceNumber", 1, "01"},
    {"iin", "setIssuerIdentificationNumber", 0, "476173"},
    {"df", "setDedicatedFileName", 0, NULL},
    /* the reader's id in its model-serial form ("M010-..."), which the app's screens split at '-' */
    {"terminal", "setTerminalId", 0, "M010-01080001"},
    {"auth", "setAuthCode", 0, NULL},
    {"track", "setEncryptedTrackData", 0, NULL},
    {"ksn", "setKeySerial", 0, NULL},
    {"currency", "setCurrency", 0, "978"},
    {"country", "setCountryCode", 0, "276"},
    {"date", "setTransactionDate", 0, NULL},
    {"time", "setTransactionTime", 0, NULL},
    {"pindata", "setPinDataName", 0, NULL},
    {"pinksn", "setPinKsnName", 0, NULL},
    {"cvm", NULL, 0, NULL},
    {"emv", NULL, 0, NULL},
    {"entry", NULL, 0, NULL},
};

typedef struct {
    int used;
    jobject reader;             /* global ref to the MiuraCardReader */
    pthread_mutex_t lock;       /* guards in_transaction */
    int in_transaction;         /* 1 from START until a result, an abort or stop */
    int swiped;                 /* the card has no chip */
    int pin_ok;                 /* "PIN OK" was seen */
    unsigned atc;               /* application transaction counter for 9F36 */
    char line[LINE_MAX_LEN];
    size_t line_len;
    char values[F_COUNT][VALUE_MAX];
    int has_value[F_COUNT];
} reader_state;

static reader_state *g_readers[MAX_READERS];
static pthread_mutex_t g_table_lock = PTHREAD_MUTEX_INITIALIZER;

static int debug_enabled(void) {
    const char *d = getenv("MIURA_STUB_DEBUG");
    return d != NULL && *d != '\0' && strcmp(d, "0") != 0;
}

static void debug(const char *what, const char *text) {
    if (debug_enabled()) {
        fprintf(stderr, "[miura-stub] %s %s\n", what, text);
        fflush(stderr);
    }
}

static reader_state *lookup(jint handle) {
    reader_state *st = NULL;
    pthread_mutex_lock(&g_table_lock);
    if (handle > 0 && handle <= MAX_READERS) {
        st = g_readers[handle - 1];
    }
    pthread_mutex_unlock(&g_table_lock);
    return st;
}

static void clear_exception(JNIEnv *env, const char *where) {
    if ((*env)->ExceptionCheck(env)) {
        if (debug_enabled()) {
            fprintf(stderr, "[miura-stub] Java exception in %s:\n", where);
            (*env)->ExceptionDescribe(env);
        }
        (*env)->ExceptionClear(env);
    }
}

/* MiuraCardReader.onStatus(status, data, length) */
static void report(JNIEnv *env, reader_state *st, int status, jbyteArray data, int length) {
    jclass cls = (*env)->GetObjectClass(env, st->reader);
    jmethodID on_status = (*env)->GetMethodID(env, cls, "onStatus", "(I[BI)V");
    if (on_status == NULL) {
        clear_exception(env, "GetMethodID onStatus");
        return;
    }
    (*env)->CallVoidMethod(env, st->reader, on_status, (jint) status, data, (jint) length);
    clear_exception(env, "onStatus");
    (*env)->DeleteLocalRef(env, cls);
}

static void report_plain(JNIEnv *env, reader_state *st, int status) {
    report(env, st, status, NULL, 0);
}

/* Writes a line to BluetoothService.mOutStream, then reports SEND_MESSAGE. */
static void send_line(JNIEnv *env, reader_state *st, const char *text) {
    jsize length = (jsize) strlen(text);
    jbyteArray bytes = (*env)->NewByteArray(env, length);
    if (bytes == NULL) {
        clear_exception(env, "NewByteArray");
        return;
    }
    (*env)->SetByteArrayRegion(env, bytes, 0, length, (const jbyte *) text);
    debug("->", text);

    jclass reader_cls = (*env)->GetObjectClass(env, st->reader);
    jfieldID service_field = (*env)->GetFieldID(env, reader_cls, "mBluetoothService",
                                                "Lde/talnetec/emv/BluetoothService;");
    jobject service = service_field != NULL ? (*env)->GetObjectField(env, st->reader, service_field) : NULL;
    clear_exception(env, "mBluetoothService");
    if (service != NULL) {
        jclass service_cls = (*env)->GetObjectClass(env, service);
        jfieldID out_field = (*env)->GetFieldID(env, service_cls, "mOutStream", "Ljava/io/OutputStream;");
        jobject out = out_field != NULL ? (*env)->GetObjectField(env, service, out_field) : NULL;
        clear_exception(env, "mOutStream");
        if (out != NULL) {
            jclass out_cls = (*env)->GetObjectClass(env, out);
            jmethodID write = (*env)->GetMethodID(env, out_cls, "write", "([B)V");
            jmethodID flush = (*env)->GetMethodID(env, out_cls, "flush", "()V");
            if (write != NULL && flush != NULL) {
                (*env)->CallVoidMethod(env, out, write, bytes);
                if (!(*env)->ExceptionCheck(env)) {
                    (*env)->CallVoidMethod(env, out, flush);
                }
            }
            clear_exception(env, "write to reader");
            (*env)->DeleteLocalRef(env, out_cls);
            (*env)->DeleteLocalRef(env, out);
        }
        (*env)->DeleteLocalRef(env, service_cls);
        (*env)->DeleteLocalRef(env, service);
    }
    (*env)->DeleteLocalRef(env, reader_cls);

    report(env, st, ST_SEND_MESSAGE, bytes, (int) length);
    (*env)->DeleteLocalRef(env, bytes);
}

/* The transaction listener of the TerminalConnection whose status listener is mStatusReceiver. */
static jobject find_transaction_listener(JNIEnv *env, reader_state *st) {
    jobject listener = NULL;
    jclass reader_cls = (*env)->GetObjectClass(env, st->reader);
    jfieldID receiver_field = (*env)->GetFieldID(env, reader_cls, "mStatusReceiver", CLS_READER_STATUS_LISTENER);
    jobject receiver = receiver_field != NULL ? (*env)->GetObjectField(env, st->reader, receiver_field) : NULL;
    clear_exception(env, "mStatusReceiver");
    if (receiver != NULL) {
        jclass receiver_cls = (*env)->GetObjectClass(env, receiver);
        jfieldID outer_field = (*env)->GetFieldID(env, receiver_cls, "this$0", CLS_TERMINAL_CONNECTION);
        jobject connection = outer_field != NULL ? (*env)->GetObjectField(env, receiver, outer_field) : NULL;
        clear_exception(env, "TerminalConnection of the status listener");
        if (connection != NULL) {
            jclass connection_cls = (*env)->GetObjectClass(env, connection);
            jfieldID listener_field = (*env)->GetFieldID(env, connection_cls, "transactionListener", CLS_TRANSACTION_LISTENER);
            listener = listener_field != NULL ? (*env)->GetObjectField(env, connection, listener_field) : NULL;
            clear_exception(env, "transactionListener");
            (*env)->DeleteLocalRef(env, connection_cls);
            (*env)->DeleteLocalRef(env, connection);
        }
        (*env)->DeleteLocalRef(env, receiver_cls);
        (*env)->DeleteLocalRef(env, receiver);
    }
    (*env)->DeleteLocalRef(env, reader_cls);
    return listener;
}

static const char *value_of(reader_state *st, int field) {
    return st->has_value[field] ? st->values[field] : FIELDS[field].def;
}

static void set_value(reader_state *st, int field, const char *value) {
    size_t i;
    for (i = 0; value[i] != '\0' && i < VALUE_MAX - 1; i++) {
        st->values[field][i] = value[i] == '+' ? ' ' : value[i];
    }
    st->values[field][i] = '\0';
    st->has_value[field] = 1;
}

static void forget_card(reader_state *st) {
    memset(st->has_value, 0, sizeof(st->has_value));
    st->swiped = 0;
    st->pin_ok = 0;
}

/* ---- EMV data ---- */

static void append_tlv(char *out, size_t size, const char *tag, const char *hex_value) {
    size_t length = strlen(hex_value) / 2;
    size_t used = strlen(out);
    if (length == 0 || length > 127) {
        return;
    }
    snprintf(out + used, size - used, "%s%02X%s", tag, (unsigned) length, hex_value);
}

static void ascii_to_hex(const char *text, char *out, size_t size) {
    size_t used = 0;
    out[0] = '\0';
    for (; *text != '\0' && used + 3 < size; text++) {
        used += (size_t) snprintf(out + used, size - used, "%02X", (unsigned char) *text);
    }
}

static int all_digits(const char *text, size_t length) {
    size_t i;
    if (strlen(text) < length) {
        return 0;
    }
    for (i = 0; i < length; i++) {
        if (text[i] < '0' || text[i] > '9') {
            return 0;
        }
    }
    return 1;
}

/* A YYMMDD (or YYMM, completed with the given day) date as 3 BCD bytes in hex. */
static void emv_date(const char *date, const char *day, char *out) {
    out[0] = '\0';
    if (date != NULL && all_digits(date, 6)) {
        memcpy(out, date, 6);
        out[6] = '\0';
    } else if (date != NULL && all_digits(date, 4)) {
        memcpy(out, date, 4);
        memcpy(out + 4, day, 2);
        out[6] = '\0';
    }
}

static const char *cvm_results(int cvm) {
    switch (cvm) {
        case 1: return "010002";  /* plaintext PIN offline, successful */
        case 2: return "020000";  /* enciphered PIN online */
        case 3: return "030002";
        case 4: return "040002";  /* enciphered PIN offline, successful */
        case 5: return "050002";
        case 6: return "1E0300";  /* signature */
        case 7: return "1F0002";  /* no CVM */
        default: return "3F0000";
    }
}

static void build_emv(reader_state *st, int cvm, const char *date, char *out, size_t size) {
    char buffer[VALUE_MAX];
    char emv_day[8];
    const char *value;
    out[0] = '\0';

    value = value_of(st, F_AID);
    if (value != NULL) append_tlv(out, size, "4F", value);
    value = value_of(st, F_LABEL);
    if (value != NULL) {
        ascii_to_hex(value, buffer, sizeof(buffer));
        append_tlv(out, size, "50", buffer);
    }
    emv_date(value_of(st, F_EXPIRY), "31", emv_day);
    append_tlv(out, size, "5F24", emv_day);
    emv_date(value_of(st, F_EFFECTIVE), "01", emv_day);
    append_tlv(out, size, "5F25", emv_day);
    value = value_of(st, F_SEQ);
    if (value != NULL && all_digits(value, 2)) {
        char seq[3] = {value[0], value[1], '\0'};
        append_tlv(out, size, "5F34", seq);
    }
    append_tlv(out, size, "82", "1800");
    value = value_of(st, F_DF) != NULL ? value_of(st, F_DF) : value_of(st, F_AID);
    if (value != NULL) append_tlv(out, size, "84", value);
    append_tlv(out, size, "95", "0000000000");
    append_tlv(out, size, "9A", date);
    append_tlv(out, size, "9C", "00");
    append_tlv(out, size, "5F2A", "0978");
    append_tlv(out, size, "9F1A", "0276");
    append_tlv(out, size, "9F02", "000000000000"); /* the reader is not told the amount */
    append_tlv(out, size, "9F10", "06010A03A00000");
    snprintf(buffer, sizeof(buffer), "%08X%08X", 0x5A17C0DEu ^ st->atc, 0x0B5E55EDu * (st->atc + 1));
    append_tlv(out, size, "9F26", buffer);          /* application cryptogram (ARQC) */
    append_tlv(out, size, "9F27", "80");
    append_tlv(out, size, "9F34", cvm_results(cvm));
    snprintf(buffer, sizeof(buffer), "%04X", st->atc & 0xFFFF);
    append_tlv(out, size, "9F36", buffer);
    snprintf(buffer, sizeof(buffer), "%08X", (unsigned) rand());
    append_tlv(out, size, "9F37", buffer);
}

static jbyteArray hex_to_bytes(JNIEnv *env, const char *hex) {
    size_t length = strlen(hex) / 2;
    size_t i;
    jbyteArray array;
    jbyte *bytes = (jbyte *) malloc(length > 0 ? length : 1);
    if (bytes == NULL) {
        return NULL;
    }
    for (i = 0; i < length; i++) {
        unsigned value = 0;
        sscanf(hex + 2 * i, "%2x", &value);
        bytes[i] = (jbyte) value;
    }
    array = (*env)->NewByteArray(env, (jsize) length);
    if (array != NULL) {
        (*env)->SetByteArrayRegion(env, array, 0, (jsize) length, bytes);
    }
    free(bytes);
    return array;
}

static void call_string_setter(JNIEnv *env, jobject data, jclass cls, const char *name, int is_field, const char *value) {
    jstring text;
    if (value == NULL) {
        return;
    }
    text = (*env)->NewStringUTF(env, value);
    if (text == NULL) {
        clear_exception(env, "NewStringUTF");
        return;
    }
    if (is_field) {
        jfieldID field = (*env)->GetFieldID(env, cls, name, "Ljava/lang/String;");
        if (field != NULL) {
            (*env)->SetObjectField(env, data, field, text);
        }
    } else {
        jmethodID setter = (*env)->GetMethodID(env, cls, name, "(Ljava/lang/String;)V");
        if (setter != NULL) {
            (*env)->CallVoidMethod(env, data, setter, text);
        }
    }
    clear_exception(env, name);
    (*env)->DeleteLocalRef(env, text);
}

static void call_bytes_setter(JNIEnv *env, jobject data, jclass cls, const char *name, jbyteArray bytes) {
    jmethodID setter = (*env)->GetMethodID(env, cls, name, "([B)V");
    if (setter != NULL) {
        (*env)->CallVoidMethod(env, data, setter, bytes);
    }
    clear_exception(env, name);
}

/* A TerminalTransactionData filled from the card the reader read. */
static jobject build_data(JNIEnv *env, reader_state *st) {
    jclass cls = (*env)->FindClass(env, CLS_DATA);
    jmethodID constructor;
    jobject data;
    struct timeval now;
    struct tm local;
    time_t seconds;
    char date[8], clock[8];
    int swiped, cvm, i;
    char emv[4 * VALUE_MAX];

    if (cls == NULL) {
        clear_exception(env, "FindClass TerminalTransactionData");
        return NULL;
    }
    constructor = (*env)->GetMethodID(env, cls, "<init>", "()V");
    data = constructor != NULL ? (*env)->NewObject(env, cls, constructor) : NULL;
    if (data == NULL) {
        clear_exception(env, "new TerminalTransactionData");
        return NULL;
    }

    gettimeofday(&now, NULL);
    seconds = now.tv_sec;
    localtime_r(&seconds, &local);
    strftime(date, sizeof(date), "%y%m%d", &local);
    strftime(clock, sizeof(clock), "%H%M%S", &local);

    swiped = st->swiped;
    if (st->has_value[F_ENTRY]) {
        swiped = strcmp(st->values[F_ENTRY], "swipe") == 0;
    }
    cvm = st->pin_ok ? 4 : 6; /* PIN_OFFLINE_ENCIPHERED or SIGNATURE */
    if (st->has_value[F_CVM]) {
        cvm = atoi(st->values[F_CVM]);
    }

    for (i = 0; i < F_COUNT; i++) {
        if (FIELDS[i].java_name != NULL) {
            call_string_setter(env, data, cls, FIELDS[i].java_name, FIELDS[i].is_field, value_of(st, i));
        }
    }
    if (!st->has_value[F_DATE]) call_string_setter(env, data, cls, "setTransactionDate", 0, date);
    if (!st->has_value[F_TIME]) call_string_setter(env, data, cls, "setTransactionTime", 0, clock);

    {
        jmethodID set_cvm = (*env)->GetMethodID(env, cls, "setCvm", "(I)V");
        jmethodID set_timestamp = (*env)->GetMethodID(env, cls, "setTimestamp", "(J)V");
        if (set_cvm != NULL) (*env)->CallVoidMethod(env, data, set_cvm, (jint) cvm);
        if (set_timestamp != NULL) {
            (*env)->CallVoidMethod(env, data, set_timestamp,
                                   (jlong) now.tv_sec * 1000 + (jlong) (now.tv_usec / 1000));
        }
        clear_exception(env, "setCvm/setTimestamp");
    }

    if (swiped) {
        if (!st->has_value[F_TRACK]) {
            call_string_setter(env, data, cls, "setEncryptedTrackData", 0, "B64F1F5A0C2E9C3D8E7F6A5B4C3D2E1F0A1B2C3D4E5F6071");
        }
        if (!st->has_value[F_KSN]) {
            call_string_setter(env, data, cls, "setKeySerial", 0, "FFFF9876543210E00001");
        }
    }
    if (st->has_value[F_EMV] || !swiped) {
        jbyteArray bytes;
        if (st->has_value[F_EMV]) {
            snprintf(emv, sizeof(emv), "%s", st->values[F_EMV]);
        } else {
            build_emv(st, cvm, st->has_value[F_DATE] ? st->values[F_DATE] : date, emv, sizeof(emv));
        }
        bytes = hex_to_bytes(env, emv);
        if (bytes != NULL) {
            call_bytes_setter(env, data, cls, "setEmvData", bytes);
            call_bytes_setter(env, data, cls, "setEmvDataOnline", bytes);
            (*env)->DeleteLocalRef(env, bytes);
        }
    }
    (*env)->DeleteLocalRef(env, cls);
    return data;
}

/*
 * Ends the running transaction once: TransactionListener.onTransactionComplete(data, status,
 * reader). status is a TransactionResultStatus name; data is built only when with_data is set.
 */
static void complete(JNIEnv *env, reader_state *st, const char *status_name, int with_data) {
    jobject listener, data = NULL, status;
    jclass status_cls, listener_cls;
    jfieldID status_field;
    jmethodID on_complete;
    int claimed;

    pthread_mutex_lock(&st->lock);
    claimed = st->in_transaction;
    st->in_transaction = 0;
    pthread_mutex_unlock(&st->lock);
    if (!claimed) {
        debug("ignored result outside a transaction:", status_name);
        return;
    }
    st->atc++;

    listener = find_transaction_listener(env, st);
    if (listener == NULL) {
        debug("no transaction listener for", status_name);
        return;
    }
    status_cls = (*env)->FindClass(env, CLS_RESULT_STATUS);
    if (status_cls == NULL) {
        clear_exception(env, "FindClass TransactionResultStatus");
        (*env)->DeleteLocalRef(env, listener);
        return;
    }
    status_field = (*env)->GetStaticFieldID(env, status_cls, status_name, "L" CLS_RESULT_STATUS ";");
    status = status_field != NULL ? (*env)->GetStaticObjectField(env, status_cls, status_field) : NULL;
    clear_exception(env, "TransactionResultStatus constant");
    if (status == NULL) {
        (*env)->DeleteLocalRef(env, status_cls);
        (*env)->DeleteLocalRef(env, listener);
        return;
    }
    if (with_data) {
        data = build_data(env, st);
    }
    listener_cls = (*env)->GetObjectClass(env, listener);
    on_complete = (*env)->GetMethodID(env, listener_cls, "onTransactionComplete",
                                      "(Lde/talnetec/emv/TerminalTransactionData;L" CLS_RESULT_STATUS
                                      ";Lde/talnetec/emv/ReadyForNextTransactionHandler;)V");
    if (on_complete != NULL) {
        debug("transaction complete:", status_name);
        (*env)->CallVoidMethod(env, listener, on_complete, data, status, st->reader);
    }
    clear_exception(env, "onTransactionComplete");
    (*env)->DeleteLocalRef(env, listener_cls);
    if (data != NULL) (*env)->DeleteLocalRef(env, data);
    (*env)->DeleteLocalRef(env, status);
    (*env)->DeleteLocalRef(env, status_cls);
    (*env)->DeleteLocalRef(env, listener);
}

/* key=value words after the first one or two words of a line */
static void read_values(reader_state *st, char *rest) {
    char *save = NULL;
    char *word;
    for (word = strtok_r(rest, " \t", &save); word != NULL; word = strtok_r(NULL, " \t", &save)) {
        char *equals = strchr(word, '=');
        int i;
        if (equals == NULL) {
            continue;
        }
        *equals = '\0';
        for (i = 0; i < F_COUNT; i++) {
            if (strcmp(word, FIELDS[i].key) == 0) {
                set_value(st, i, equals + 1);
                break;
            }
        }
    }
}

static const char *P2PE_NAMES[] = {
    "COPY_ERROR", "FILE_MISSING", "HSM_CERT", "RSA_KEY", "TRANSPORT_KEY", "DUKPT_KEY",
    "DUKPT_SERIAL", "INTERNAL"
};

static void handle_line(JNIEnv *env, reader_state *st, char *line) {
    char *save = NULL;
    char *command, *argument, *rest;

    debug("<-", line);
    command = strtok_r(line, " \t", &save);
    if (command == NULL) {
        return;
    }
    argument = strtok_r(NULL, " \t", &save);
    rest = save != NULL ? save : (char *) "";

    if (strcmp(command, "INSERT") == 0) {
        report_plain(env, st, ST_INSERT_CARD_REQUESTED);
    } else if (strcmp(command, "SWIPE") == 0) {
        report_plain(env, st, ST_CARD_SWIPE_REQUESTED);
    } else if (strcmp(command, "CARD") == 0 && argument != NULL) {
        if (strcmp(argument, "CHIP") == 0) {
            st->swiped = 0;
            report_plain(env, st, ST_CARD_WITH_CHIP_IN_SLOT);
        } else if (strcmp(argument, "SWIPE") == 0) {
            st->swiped = 1;
            report_plain(env, st, ST_CARD_WITHOUT_CHIP_IN_SLOT);
            report_plain(env, st, ST_CARD_SWIPE_REQUESTED);
        } else if (strcmp(argument, "NONE") == 0) {
            report_plain(env, st, ST_NO_CARD_IN_SLOT);
        }
    } else if (strcmp(command, "PIN") == 0 && argument != NULL) {
        if (argument[0] >= '0' && argument[0] <= '9') {
            jbyte count = (jbyte) atoi(argument);
            jbyteArray data = (*env)->NewByteArray(env, 1);
            if (data != NULL) {
                (*env)->SetByteArrayRegion(env, data, 0, 1, &count);
                report(env, st, ST_PIN_ENTRY_DIGIT_COUNT, data, 1);
                (*env)->DeleteLocalRef(env, data);
            }
        } else if (strcmp(argument, "OK") == 0) {
            st->pin_ok = 1;
            report_plain(env, st, ST_PIN_ENTRY_PIN_OK);
        } else if (strcmp(argument, "INCORRECT") == 0) {
            report_plain(env, st, ST_PIN_ENTRY_INCORRECT_PIN);
        } else if (strcmp(argument, "LAST") == 0) {
            report_plain(env, st, ST_PIN_ENTRY_LAST_ATTEMPT);
        } else if (strcmp(argument, "ERROR") == 0) {
            report_plain(env, st, ST_PIN_ENTRY_ERROR);
        } else if (strcmp(argument, "DONE") == 0) {
            report_plain(env, st, ST_PIN_ENTRY_COMPLETED);
        }
    } else if (strcmp(command, "P2PE") == 0 && argument != NULL) {
        int i;
        for (i = 0; i < (int) (sizeof(P2PE_NAMES) / sizeof(P2PE_NAMES[0])); i++) {
            if (strcmp(argument, P2PE_NAMES[i]) == 0) {
                report_plain(env, st, ST_P2PE_FIRST + i);
            }
        }
    } else if (strcmp(command, "DATA") == 0) {
        /* the argument is already a key=value word */
        if (argument != NULL) {
            read_values(st, argument);
        }
        read_values(st, rest);
    } else if (strcmp(command, "RESULT") == 0 && argument != NULL) {
        read_values(st, rest);
        if (strcmp(argument, "APPROVED") == 0) {
            complete(env, st, "APPROVED", 1);
        } else if (strcmp(argument, "DECLINED") == 0) {
            complete(env, st, "DECLINED", 1);
        } else if (strcmp(argument, "ABORTED") == 0) {
            complete(env, st, "ABORTED", 0);
        } else if (strcmp(argument, "NOT_INITIALIZED") == 0) {
            complete(env, st, "TERMINAL_NOT_INITIALIZED", 0);
        }
    }
}

/* ---- JNI ---- */

JNIEXPORT jint JNICALL
Java_de_talnetec_emv_MiuraCardReader_initNative(JNIEnv *env, jobject self) {
    reader_state *st = (reader_state *) calloc(1, sizeof(reader_state));
    jint handle = 0;
    int i;
    jclass cls;
    jfieldID handle_field;

    if (st == NULL) {
        return 0;
    }
    pthread_mutex_init(&st->lock, NULL);
    st->reader = (*env)->NewGlobalRef(env, self);
    st->used = 1;

    pthread_mutex_lock(&g_table_lock);
    for (i = 0; i < MAX_READERS; i++) {
        if (g_readers[i] == NULL) {
            g_readers[i] = st;
            handle = i + 1;
            break;
        }
    }
    pthread_mutex_unlock(&g_table_lock);
    if (handle == 0) {
        (*env)->DeleteGlobalRef(env, st->reader);
        pthread_mutex_destroy(&st->lock);
        free(st);
        return 0;
    }

    /* The reader may answer START at once, and the Bluetooth thread drops what arrives while
     * mNativeReader is still 0: store the handle before anything is sent. */
    cls = (*env)->GetObjectClass(env, self);
    handle_field = (*env)->GetFieldID(env, cls, "mNativeReader", "I");
    if (handle_field != NULL) {
        (*env)->SetIntField(env, self, handle_field, handle);
    }
    clear_exception(env, "mNativeReader");
    (*env)->DeleteLocalRef(env, cls);

    pthread_mutex_lock(&st->lock);
    st->in_transaction = 1;
    pthread_mutex_unlock(&st->lock);
    send_line(env, st, "START\n");
    report_plain(env, st, ST_INSERT_CARD_REQUESTED);
    return handle;
}

JNIEXPORT void JNICALL
Java_de_talnetec_emv_MiuraCardReader_onMessageReceivedNative(JNIEnv *env, jobject self,
                                                             jbyteArray message, jint length,
                                                             jint handle) {
    reader_state *st = lookup(handle);
    jsize available;
    jbyte *bytes;
    jint i;
    (void) self;

    if (st == NULL || message == NULL) {
        return;
    }
    available = (*env)->GetArrayLength(env, message);
    if (length > available) {
        length = available;
    }
    bytes = (*env)->GetByteArrayElements(env, message, NULL);
    if (bytes == NULL) {
        clear_exception(env, "GetByteArrayElements");
        return;
    }
    for (i = 0; i < length; i++) {
        char c = (char) bytes[i];
        if (c == '\r') {
            continue;
        }
        if (c == '\n') {
            st->line[st->line_len] = '\0';
            st->line_len = 0;
            handle_line(env, st, st->line);
            /* a callback may have stopped the reader */
            if (lookup(handle) != st) {
                break;
            }
        } else if (st->line_len < LINE_MAX_LEN - 1) {
            st->line[st->line_len++] = c;
        }
    }
    (*env)->ReleaseByteArrayElements(env, message, bytes, JNI_ABORT);
}

JNIEXPORT void JNICALL
Java_de_talnetec_emv_MiuraCardReader_abortTransactionNative(JNIEnv *env, jobject self, jint handle) {
    reader_state *st = lookup(handle);
    int running;
    (void) self;
    if (st == NULL) {
        return;
    }
    pthread_mutex_lock(&st->lock);
    running = st->in_transaction;
    pthread_mutex_unlock(&st->lock);
    if (running) {
        send_line(env, st, "ABORT\n");
        complete(env, st, "ABORTED", 0);
    }
}

JNIEXPORT jint JNICALL
Java_de_talnetec_emv_MiuraCardReader_onReadyForNextTransactionNative(JNIEnv *env, jobject self, jint handle) {
    reader_state *st = lookup(handle);
    (void) self;
    if (st == NULL) {
        return -1;
    }
    forget_card(st);
    send_line(env, st, "READY\n");
    return 0;
}

JNIEXPORT void JNICALL
Java_de_talnetec_emv_MiuraCardReader_stopNative(JNIEnv *env, jobject self, jint handle) {
    reader_state *st = lookup(handle);
    (void) self;
    if (st == NULL) {
        return;
    }
    /* The connection is gone: a transaction still running cannot finish on this reader. */
    complete(env, st, "ABORTED", 0);

    pthread_mutex_lock(&g_table_lock);
    g_readers[handle - 1] = NULL;
    pthread_mutex_unlock(&g_table_lock);

    (*env)->DeleteGlobalRef(env, st->reader);
    pthread_mutex_destroy(&st->lock);
    free(st);
}

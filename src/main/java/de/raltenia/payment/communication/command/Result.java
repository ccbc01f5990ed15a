/*
 * Carries the outcome of a command: an optional payload, an error message, an exception text, an
 * HTTP status line, and a status that callers branch on. Only createOk and createSocketTimeout set
 * status. The other factories leave it null, which CommandExecutor treats as a failure. The nested
 * enum maps backend numeric codes to statuses, and the public code field stays independent of
 * status.
 */
package de.raltenia.payment.communication.command;

import android.content.res.Resources;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;

import de.raltenia.payment.communication.beconnector.domain.Error;
import de.raltenia.payment.communication.beconnector.domain.Warning;
import de.talnetec.androidphone.R;

import java.util.List;

import org.apache.http.StatusLine;

public class Result<T> {

    /**
     * The public fields aux, code and status are written by callers after construction, not by any
     * constructor.
     */
    public String aux;
    public int code;
    /**
     * Null unless a factory or caller sets it.
     */
    public CommandResultStatus status;
    private final String errorMsg;
    private List<Error> errorList;
    private List<Warning> warnings;
    private final Optional<String> mExceptionMessage;
    private final Optional<StatusLine> mHttpStatus;

    /**
     * Always non-null: a null payload becomes Optional.absent().
     */
    private final Optional<T> data;


    public enum CommandResultStatus {

        ApiKeyDisabled(2302),
        ApiKeyNotFound(2301),
        Fail(500),
        Forbidden(403),
        Unauthorized(401),
        NoMerchantCountry(-500),
        Ok(200),
        /**
         * PinIncorrect shares 403 with Forbidden but is marked internal, so createFromCode can
         * never return it.
         */
        PinIncorrect(403, true),
        SocketTimeout(-502),
        UnsupportedCurrency(-501);

        private final int code;
        private final boolean internal;

        CommandResultStatus(int code) {
            this(code, false);
        }

        CommandResultStatus(int code, boolean internal) {
            this.code = code;
            this.internal = internal;
        }

        public int getCode() {
            return code;
        }


        /**
         * Scans the constants in declaration order and returns the first non-internal match, or
         * absent for an unknown code. Example: 403 gives Forbidden, -502 gives SocketTimeout, and
         * 999 gives absent.
         */
        public static Optional<CommandResultStatus> createFromCode(int code) {
            for (CommandResultStatus status : values()) {
                if (status.code == code && !status.internal) {
                    return Optional.of(status);
                }
            }
            return Optional.absent();
        }
    }


    /**
     * Only the exception message, HTTP status and payload are wrapped in Optional here. errorMsg
     * is stored raw and wrapped each time getErrorMessage is called.
     */
    public Result(String errorMsg, String exceptionMessage, StatusLine httpStatus, T data) {
        this.errorMsg = errorMsg;
        mExceptionMessage = Optional.fromNullable(exceptionMessage);
        mHttpStatus = Optional.fromNullable(httpStatus);

        this.data = Optional.fromNullable(data);

    }

    /**
     * Each shorter overload passes null for the arguments it omits, so every error path ends in
     * the four-argument form with status left null.
     */
    public static <T> Result<T> createError(String errorMsg) {
        return createError(errorMsg, null);
    }

    public static <T> Result<T> createError(String errorMsg, String exceptionMessage) {
        return createError(errorMsg, exceptionMessage, null);
    }

    public static <T> Result<T> createError(String errorMsg, String exceptionMessage, StatusLine httpStatus) {
        return createError(errorMsg, exceptionMessage, httpStatus, null);
    }

    public static <T> Result<T> createError(String errorMsg, String exceptionMessage, StatusLine httpStatus, T data) {
        return new Result<T>(errorMsg, exceptionMessage, httpStatus, data);
    }

    /**
     * An Ok result carries no error message, exception text or HTTP status.
     */
    public static <T> Result<T> createOk(T data) {
        Result<T> result = new Result<T>(null, null, null, data);
        result.status = CommandResultStatus.Ok;
        return result;
    }

    public static <T> Result<T> createNetworkError(Resources res, String exceptionMessage) {
        return createNetworkError(res, exceptionMessage, null);
    }

    /**
     * The user-facing message is always the network_error resource string, while the caller's text
     * is kept separately as the exception message.
     */
    public static <T> Result<T> createNetworkError(Resources res, String exceptionMessage, StatusLine httpStatus) {
        return createError(res.getString(R.string.network_error), exceptionMessage, httpStatus);
    }

    /**
     * The reported exception message is the literal "SocketTimeout", and status is set to
     * SocketTimeout so callers can tell a timeout from other network errors.
     */
    public static <T> Result<T> createSocketTimeout(Resources res) {
        Result<T> result = createNetworkError(res, "SocketTimeout");
        result.status = CommandResultStatus.SocketTimeout;
        return result;
    }

    public List<Warning> getWarnings() {
        return warnings;
    }


    public Optional<T> getData() {
        return data;
    }

    public Optional<String> getErrorMessage() {
        return Optional.fromNullable(errorMsg);
    }

    public Optional<String> getExceptionMessage() {
        return mExceptionMessage;
    }

    public Optional<StatusLine> getHttpStatus() {
        return mHttpStatus;
    }

    /**
     * This and isMerchantMigratedError test the public code field, not status, so they only hold
     * after a caller has assigned code.
     */
    public boolean isUpdateError() {
        return code == 417;
    }

    public boolean isMerchantMigratedError() {
        return code == 888;
    }

    public void setErrors(List<Error> errors) {
        errorList = errors;
    }

    public void setWarnings(List<Warning> warnings) {
        this.warnings = warnings;
    }


    @Override
    public String toString() {
        // Warnings and the exception message are not part of this text.
        return MoreObjects.toStringHelper(this)
                .add("data", data)
                .add("status", status)
                .add("errorList", errorList)
                .add("errorMsg", getErrorMessage())
                .add("aux", aux)
                .add("HTTP status", getHttpStatus())
                .toString();
    }

}

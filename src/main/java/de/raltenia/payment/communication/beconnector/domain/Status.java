/*
 * Deserialized status block of a backend response, turned into a command Result by createResult.
 * The numeric code is looked up as a CommandResultStatus, and aux, code, warnings and errors are
 * copied across, so callers see the same details the backend sent.
 */
package de.raltenia.payment.communication.beconnector.domain;

import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;

import de.raltenia.payment.commons.Log;
import de.raltenia.payment.communication.command.Result;

import java.util.Collections;
import java.util.List;

import org.apache.http.StatusLine;

public class Status {

  private static final String LOG_TAG = Status.class.getSimpleName();

  /**
   * Starts as an empty list, so a response that omits the key still hands createResult a non-null
   * list.
   */
  @SerializedName("errors")
  public List<Error> errors = Collections.emptyList();

  @SerializedName("warnings")
  public List<Warning> warnings = Collections.emptyList();

  @SerializedName("code")
  private int code;

  @SerializedName("message")
  public String message;

  public String aux;

  public String value;

  @SerializedName("result")
  public String result;

  public <T> Result<T> createResult(T data) {
    return createResult(data, null);
  }

  public <T> Result<T> createResult(T data, StatusLine statusLine) {
    Result<T> result = new Result<>(message, null, statusLine, data);
    // An absent Optional means the backend sent a code this client does not recognise; status then
    // keeps whatever the Result constructor set, and only a warning is logged.
    Optional<Result.CommandResultStatus> status = Result.CommandResultStatus.createFromCode(code);
    if (status.isPresent()) {
      result.status = status.get();
    } else {
      Log.w(LOG_TAG, "Unknown status code: " + code);
    }
    result.aux = aux;
    result.code = code;
    result.setWarnings(warnings);
    result.setErrors(errors);
    return result;
  }

  public int getErrorCode() {
    return code;
  }

  public void setErrorCode(int errorCode) {
    this.code = errorCode;
  }

  @Override
  public String toString() {
    return "Status{" +
           "code=" + code +
           ", message='" + message + '\'' +
           ", aux='" + aux + '\'' +
           ", value='" + value + '\'' +
           ", result='" + result + '\'' +
           '}';
  }
}

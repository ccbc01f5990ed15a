/*
 * Response wrapper whose only content is the deserialized status, readable through getStatus.
 */
package de.raltenia.payment.communication.beconnector.domain;

public class ResponseStructure {

  private Status status;

  public Status getStatus() {
    return status;
  }
}

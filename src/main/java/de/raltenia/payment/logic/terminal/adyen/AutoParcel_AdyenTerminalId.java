/*
 * Immutable implementation of AdyenTerminalId holding one non-null id string; it equals any
 * AdyenTerminalId whose id string is equal.
 */
package de.raltenia.payment.logic.terminal.adyen;

final class AutoParcel_AdyenTerminalId extends AdyenTerminalId {

  private final String id;

  AutoParcel_AdyenTerminalId(
      String id) {
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
  }

  @Override
  public String id() {
    return id;
  }

  @Override
  public String toString() {
    return "AdyenTerminalId{"
        + "id=" + id
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AdyenTerminalId) {
      AdyenTerminalId that = (AdyenTerminalId) o;
      return (this.id.equals(that.id()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Works out to 1000003 ^ id.hashCode(), the single-field form of the scheme used by the other
    // value types here.
    int h = 1;
    h *= 1000003;
    h ^= this.id.hashCode();
    return h;
  }

}

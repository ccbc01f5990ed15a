/*
 * Immutable implementation of AdyenBluetoothDevice holding the three values copied by from.
 * Equality compares bond state, address and name against any AdyenBluetoothDevice, and hashCode
 * mixes the same three fields, so the two stay consistent.
 */
package de.raltenia.payment.logic.terminal.adyen;

final class AutoParcel_AdyenBluetoothDevice extends AdyenBluetoothDevice {

  private final int getBondState;
  private final String getAddress;
  private final String getName;

  AutoParcel_AdyenBluetoothDevice(
      int getBondState,
      String getAddress,
      String getName) {
    this.getBondState = getBondState;
    // Rejecting a null address or name here lets equals and hashCode dereference these fields
    // without further checks.
    if (getAddress == null) {
      throw new NullPointerException("Null getAddress");
    }
    this.getAddress = getAddress;
    if (getName == null) {
      throw new NullPointerException("Null getName");
    }
    this.getName = getName;
  }

  @Override
  public int getBondState() {
    return getBondState;
  }

  @Override
  public String getAddress() {
    return getAddress;
  }

  @Override
  public String getName() {
    return getName;
  }

  @Override
  public String toString() {
    return "AdyenBluetoothDevice{"
        + "getBondState=" + getBondState + ", "
        + "getAddress=" + getAddress + ", "
        + "getName=" + getName
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any AdyenBluetoothDevice subtype and reads the other side through its getters rather
    // than its fields.
    if (o instanceof AdyenBluetoothDevice) {
      AdyenBluetoothDevice that = (AdyenBluetoothDevice) o;
      return (this.getBondState == that.getBondState())
           && (this.getAddress.equals(that.getAddress()))
           && (this.getName.equals(that.getName()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and then XORs in one field, so field order changes the
    // result; int overflow simply wraps.
    int h = 1;
    h *= 1000003;
    h ^= this.getBondState;
    h *= 1000003;
    h ^= this.getAddress.hashCode();
    h *= 1000003;
    h ^= this.getName.hashCode();
    return h;
  }

}

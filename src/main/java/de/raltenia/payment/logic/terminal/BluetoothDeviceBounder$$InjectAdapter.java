/*
 * Supplies BluetoothDeviceBounder instances to the Dagger object graph, registering the class
 * under its provide and members keys and creating a new instance on every get call.
 */
package de.raltenia.payment.logic.terminal;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class BluetoothDeviceBounder$$InjectAdapter extends Binding<BluetoothDeviceBounder>
    implements Provider<BluetoothDeviceBounder> {
  public BluetoothDeviceBounder$$InjectAdapter() {
    super("de.raltenia.payment.logic.terminal.BluetoothDeviceBounder", "members/de.raltenia.payment.logic.terminal.BluetoothDeviceBounder", false, BluetoothDeviceBounder.class);
  }


  @Override
  public BluetoothDeviceBounder get() {
    BluetoothDeviceBounder result = new BluetoothDeviceBounder();
    return result;
  }

}

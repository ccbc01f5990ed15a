/*
 * Supplies BluetoothDeviceScanner instances to the Dagger object graph. attach must run first: it
 * asks the linker for the DeviceDiscovery binding. getDependencies reports that binding so the
 * graph can check it, and get builds a new scanner from the instance the binding supplies.
 */
package de.raltenia.payment.logic.terminal;

import dagger.internal.Binding;
import dagger.internal.Linker;

import de.talnetec.emv.library.DeviceDiscovery;

import java.util.Set;

import javax.inject.Provider;

public final class BluetoothDeviceScanner$$InjectAdapter extends Binding<BluetoothDeviceScanner>
    implements Provider<BluetoothDeviceScanner> {
  private Binding<DeviceDiscovery> deviceDiscovery;

  public BluetoothDeviceScanner$$InjectAdapter() {
    super("de.raltenia.payment.logic.terminal.BluetoothDeviceScanner", "members/de.raltenia.payment.logic.terminal.BluetoothDeviceScanner", false, BluetoothDeviceScanner.class);
  }

  @Override
  public void attach(Linker linker) {
    // The key is the dependency's fully qualified class name, with the scanner class named as the
    // requester.
    deviceDiscovery = (Binding<DeviceDiscovery>) linker.requestBinding("de.talnetec.emv.library.DeviceDiscovery", BluetoothDeviceScanner.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(deviceDiscovery);
  }

  @Override
  public BluetoothDeviceScanner get() {
    BluetoothDeviceScanner result = new BluetoothDeviceScanner(deviceDiscovery.get());
    return result;
  }

}

/*
 * Dagger binding that builds NetworkHelper. attach() must run first to resolve the
 * ConnectivityManager binding from the linker, and getDependencies() reports that binding to the
 * graph. get() then constructs a new NetworkHelper on every call, because the binding is
 * registered as not a singleton.
 */
package de.raltenia.payment.commons;

import android.net.ConnectivityManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final  class NetworkHelper$$InjectAdapter extends Binding<NetworkHelper> implements Provider<NetworkHelper> {
  private Binding<ConnectivityManager> connectivityManager;

  public NetworkHelper$$InjectAdapter() {
    super("de.raltenia.payment.commons.NetworkHelper", "members/de.raltenia.payment.commons.NetworkHelper", false, NetworkHelper.class);
  }
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    connectivityManager = (Binding<ConnectivityManager>) linker.requestBinding("android.net.ConnectivityManager", NetworkHelper.class, getClass().getClassLoader());
  }
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(connectivityManager);
  }

  @Override
  public NetworkHelper get() {
      // connectivityManager stays null until attach() has run, so calling get() earlier fails.
      NetworkHelper result = new NetworkHelper(connectivityManager.get());
    return result;
  }

}

/*
 * Dagger 1 binding that builds NetworkInformationHelper. attach requests the
 * ApplicationInformationHelper binding by its class-name key, and getDependencies reports it for
 * graph validation. get, usable only after attach, passes that binding's instance to the
 * constructor.
 */
package de.raltenia.payment.util;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing an injection site for NetworkInformationHelper.
 */
public final class NetworkInformationHelper$$InjectAdapter extends Binding<NetworkInformationHelper>  implements Provider<NetworkInformationHelper> {

	private Binding<ApplicationInformationHelper> applicationInformationHelper;

	public NetworkInformationHelper$$InjectAdapter() {
	    // With the singleton flag false, each get call creates a new helper.
	    super("de.raltenia.payment.util.NetworkInformationHelper",
	          "members/de.raltenia.payment.util.NetworkInformationHelper",
	          false,
	          NetworkInformationHelper.class);
	}

  @Override
  public void attach(Linker linker) {
		applicationInformationHelper = (Binding<ApplicationInformationHelper>) linker.requestBinding("de.raltenia.payment.util.ApplicationInformationHelper",
				NetworkInformationHelper.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
	getBindings.add(applicationInformationHelper);
  }


  @Override
  public NetworkInformationHelper get() {
	  // Whether the injected ApplicationInformationHelper is shared depends on that binding, not
	  // on this one.
	  NetworkInformationHelper result = new NetworkInformationHelper(applicationInformationHelper.get());
	    return result;
  }
}

/*
 * Registers InteractorsModule with the Dagger 1 runtime: it names the four included modules and
 * creates the module instance. It contributes no bindings of its own, because getBindings is not
 * overridden.
 */
package de.raltenia.payment.injection.interactors;

import dagger.internal.ModuleAdapter;

import de.raltenia.payment.injection.ApplicationModule;

public final class InteractorsModule$$ModuleAdapter extends ModuleAdapter<InteractorsModule> {
  private static final String[] INJECTS = {

  };

  private static final Class<?>[] STATIC_INJECTIONS = {

  };

  private static final Class<?>[] INCLUDES = {
      ApplicationModule.class,
      UserModule.class,
      TransactionModule.class,
      PrinterModule.class,
  };

  public InteractorsModule$$ModuleAdapter() {
    // The flags mark the module as not overriding other bindings, complete, and a library.
    super(InteractorsModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override public InteractorsModule newModule() {
    return new InteractorsModule();
  }
}

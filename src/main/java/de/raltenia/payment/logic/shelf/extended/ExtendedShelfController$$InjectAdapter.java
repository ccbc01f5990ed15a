package de.raltenia.payment.logic.shelf.extended;

import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.communication.api.JavaTalnetecBackendApi;

import java.util.Set;

import javax.inject.Provider;

/**
 * A class implementing the logic to provide dependency injected instances of
 * {@link ExtendedShelfController}.
 */
public final class ExtendedShelfController$$InjectAdapter extends Binding<ExtendedShelfController>
    implements Provider<ExtendedShelfController> {

  /**
   * The JavaTalnetecBackendApi adapter.
   */
  private Binding<JavaTalnetecBackendApi> backendApi;

  /**
   * The key must equal ExtendedShelfController's fully qualified name. false marks the binding as
   * not a singleton.
   */
  public ExtendedShelfController$$InjectAdapter() {
    super("de.raltenia.payment.logic.shelf.extended.ExtendedShelfController",
        "members/de.raltenia.payment.logic.shelf.extended.ExtendedShelfController", false,
        ExtendedShelfController.class);
  }

  @Override
  public void attach(Linker linker) {
    // Resolved by this key string, so renaming or moving JavaTalnetecBackendApi requires changing
    // it.
    backendApi = (Binding<JavaTalnetecBackendApi>) linker.requestBinding(
        "de.raltenia.payment.communication.api.JavaTalnetecBackendApi", ExtendedShelfController.class,
        getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(backendApi);
  }

  @Override
  public ExtendedShelfController get() {
    // Builds a new controller on every get(), since the binding is not a singleton.
    ExtendedShelfController result = new ExtendedShelfController(backendApi.get());
    return result;
  }
}

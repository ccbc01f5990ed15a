/*
 * Lets the dependency graph build a SendWebReceiptPresenter by calling SendWebReceiptModule's
 * provider method. getBindings registers one binding under the presenter's class name; the linker
 * then calls attach, where that binding requests its four inputs by key, and getDependencies
 * reports them so the graph can check that they exist. Each get() resolves the four inputs and
 * calls the module method again, since the binding is not a singleton and so yields a new
 * presenter each time.
 */
package de.raltenia.payment.ui.payment.receipt;

import android.content.res.Resources;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import de.raltenia.payment.communication.api.JavaTalnetecBackendApi;
import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.logic.controller.LogoutController;
import de.raltenia.payment.ui.webreceipt.SendWebReceiptPresenter;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manifest of {@code @Provides} methods for SendWebReceiptModule.
 *
 * @see de.raltenia.payment.ui.payment.receipt.SendWebReceiptModule
 */
public final class SendWebReceiptModule$$ModuleAdapter extends ModuleAdapter<SendWebReceiptModule> {
  /**
   * The "members/" prefix plus a class name marks SendWebReceiptDialog as a class whose fields
   * this module may inject.
   */
  private static final String[] INJECTS = { "members/de.raltenia.payment.ui.webreceipt.SendWebReceiptDialog" };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = {  };

  public SendWebReceiptModule$$ModuleAdapter() {
    // Not overriding other bindings, complete and not a library, as the inline labels state; there
    // are no static injections or included modules.
    super(SendWebReceiptModule.class, INJECTS, STATIC_INJECTIONS,
        false /*overrides*/,
        INCLUDES,
        true /*complete*/,
        false /*library*/);
  }

  @Override public void getBindings(BindingsGroup map, SendWebReceiptModule module) {
    map.contributeProvidesBinding("de.raltenia.payment.ui.webreceipt.SendWebReceiptPresenter", new ProvideSendWebReceiptPresenterProvidesAdapter(module));
  }

  /**
   * A binding to {@link SendWebReceiptModule#provideSendWebReceiptPresenter} which records its {@code @Provides} dependencies.
   */
  public static final class ProvideSendWebReceiptPresenterProvidesAdapter extends ProvidesBinding<SendWebReceiptPresenter> implements Provider<SendWebReceiptPresenter> {
    private final SendWebReceiptModule module;
    private Binding<EventTracker> eventTracker;
    private Binding<LogoutController> logoutController;
    private Binding<Resources> resources;
    private Binding<JavaTalnetecBackendApi> backendApi;

    public ProvideSendWebReceiptPresenterProvidesAdapter(SendWebReceiptModule module) {
      super("de.raltenia.payment.ui.webreceipt.SendWebReceiptPresenter", false /*singleton*/, "de.raltenia.payment.ui.payment.receipt.SendWebReceiptModule", "provideSendWebReceiptPresenter");
      this.module = module;
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      // Each key is a fully qualified type name; these requests must happen here, before get()
      // dereferences the fields.
      eventTracker = (Binding<EventTracker>) linker.requestBinding("de.raltenia.payment.communication.tracking.EventTracker", SendWebReceiptModule.class, getClass().getClassLoader());
      logoutController = (Binding<LogoutController>) linker.requestBinding("de.raltenia.payment.logic.controller.LogoutController", SendWebReceiptModule.class, getClass().getClassLoader());
      resources = (Binding<Resources>) linker.requestBinding("android.content.res.Resources", SendWebReceiptModule.class, getClass().getClassLoader());
      backendApi = (Binding<JavaTalnetecBackendApi>) linker.requestBinding("de.raltenia.payment.communication.api.JavaTalnetecBackendApi", SendWebReceiptModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(eventTracker);
      getBindings.add(logoutController);
      getBindings.add(resources);
      getBindings.add(backendApi);
    }

    @Override public SendWebReceiptPresenter get() {
      // Argument order follows the module method's parameters: tracker, logout controller,
      // resources, backend API.
      return module.provideSendWebReceiptPresenter(eventTracker.get(), logoutController.get(), resources.get(), backendApi.get());
    }
  }
}

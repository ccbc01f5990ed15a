/*
 * Registers the terminal screens' only provider binding, for the overview presenter, with a Dagger
 * 1 object graph. getBindings wraps the module in that binding. attach resolves the resources and
 * terminal library keys, getDependencies reports them for validation, and get passes the resolved
 * values to provideTerminalOverviewPresenter. Because the binding is singleton, the graph calls
 * get's module method once and reuses the presenter.
 */
package de.raltenia.payment.injection;

import android.content.res.Resources;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import de.raltenia.payment.logic.terminal.adyen.AdyenTerminalLibrary;
import de.raltenia.payment.ui.terminal.TerminalOverviewPresenter;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manifest of {@code @Provides} methods for {@link TerminalActivityModule}.
 */
public final class TerminalActivityModule$$ModuleAdapter extends ModuleAdapter<TerminalActivityModule> {
  /**
   * Members-injection keys for the activity and the three terminal fragments listed in the
   * module's injects.
   */
  private static final String[] INJECTS = { "members/de.raltenia.payment.ui.terminal.TerminalManagementActivity", "members/de.raltenia.payment.ui.terminal.TerminalOverviewFragment", "members/de.raltenia.payment.ui.terminal.TerminalScanFragment", "members/de.raltenia.payment.ui.terminal.TerminalDialogFragment", };

  private static final Class<?>[] STATIC_INJECTIONS = { };

  private static final Class<?>[] INCLUDES = { };

  public TerminalActivityModule$$ModuleAdapter() {
    // Flags: no overrides, complete=true, library=false. Every dependency must resolve with the
    // activity-level graph, and unused bindings are reported during full validation.
    super(de.raltenia.payment.injection.TerminalActivityModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  /**
   * The module has a no-argument constructor, so the graph can create it itself without the caller
   * supplying an instance.
   */
  @Override public TerminalActivityModule newModule() {
    return new TerminalActivityModule();
  }

  @Override public void getBindings(BindingsGroup map,
      de.raltenia.payment.injection.TerminalActivityModule module) {
    // The single binding this module contributes, keyed by the presenter's fully qualified class
    // name.
    map.contributeProvidesBinding("de.raltenia.payment.ui.terminal.TerminalOverviewPresenter", new ProvideTerminalOverviewPresenterProvidesAdapter(module));
  }

  /**
   * A {@code Binding<de.raltenia.payment.ui.terminal.TerminalOverviewPresenter>} implementation
   * which was annotated with
   * {@link de.raltenia.payment.injection.TerminalActivityModule#provideTerminalOverviewPresenter}
   */
  public static final class ProvideTerminalOverviewPresenterProvidesAdapter extends ProvidesBinding<TerminalOverviewPresenter> implements Provider<TerminalOverviewPresenter> {
    private final TerminalActivityModule module;
    /**
     * Stays null until attach runs, so get() must only be called after linking.
     */
    private Binding<Resources> resources;
    private Binding<AdyenTerminalLibrary> adyenTerminalLibrary;

    public ProvideTerminalOverviewPresenterProvidesAdapter(TerminalActivityModule module) {
      // True marks the binding as singleton, in line with @Singleton on the module method; the
      // last two arguments name that method for error reports.
      super("de.raltenia.payment.ui.terminal.TerminalOverviewPresenter", true, "de.raltenia.payment.injection.TerminalActivityModule", "provideTerminalOverviewPresenter");
      this.module = module;
      // Not a library binding, so the presenter must actually be used by an injected class or full
      // validation flags it.
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      // The module class is given as the requester so a missing resources or library binding is
      // reported against this module.
      resources = (Binding<Resources>) linker.requestBinding("android.content.res.Resources", TerminalActivityModule.class, getClass().getClassLoader());
      adyenTerminalLibrary = (Binding<AdyenTerminalLibrary>) linker.requestBinding("de.raltenia.payment.logic.terminal.adyen.AdyenTerminalLibrary", TerminalActivityModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
        Set<Binding<?>> injectMembersBindings) {
      // Both are provision dependencies; nothing is added to the members-injection set.
      getBindings.add(resources);
      getBindings.add(adyenTerminalLibrary);
    }

    @Override
    public TerminalOverviewPresenter get() {
      // Arguments keep the module method's order: resources first, then the terminal library.
      return module.provideTerminalOverviewPresenter(resources.get(), adyenTerminalLibrary.get());
    }
  }
}

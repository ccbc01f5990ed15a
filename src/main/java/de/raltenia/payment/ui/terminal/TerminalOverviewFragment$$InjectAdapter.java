package de.raltenia.payment.ui.terminal;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binding for the fragment. injectMembers sets mPresenter on an existing instance, and get()
 * creates a new fragment and injects it.
 */
public final class TerminalOverviewFragment$$InjectAdapter extends Binding<TerminalOverviewFragment> implements MembersInjector<TerminalOverviewFragment>, Provider<TerminalOverviewFragment> {
  private Binding<TerminalOverviewPresenter> mPresenter;

  public TerminalOverviewFragment$$InjectAdapter() {
    super("de.raltenia.payment.ui.terminal.TerminalOverviewFragment", "members/de.raltenia.payment.ui.terminal.TerminalOverviewFragment", false, TerminalOverviewFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The binding is resolved by key string, which must equal the presenter's fully qualified
    // class name.
    mPresenter = (Binding<TerminalOverviewPresenter>) linker.requestBinding("de.raltenia.payment.ui.terminal.TerminalOverviewPresenter", TerminalOverviewFragment.class, getClass().getClassLoader());
  }

  /**
   * Used internally to collect dependencies to other bindings.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The presenter is registered as a members-injection dependency because it is a field, not a
    // constructor argument.
    injectMembersBindings.add(mPresenter);
  }

  /**
   * Returns a fully-injected instance of T.
   */
  @Override
  public TerminalOverviewFragment get() {
    TerminalOverviewFragment result = new TerminalOverviewFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@literal @}{@code Inject} annotated fields in the given instance.
   */
  @Override
  public void injectMembers(TerminalOverviewFragment object) {
    object.mPresenter = mPresenter.get();
  }

}

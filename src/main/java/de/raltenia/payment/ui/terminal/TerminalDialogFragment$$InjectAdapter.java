package de.raltenia.payment.ui.terminal;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding that creates TerminalDialogFragment instances and injects their members.
 */
public final class TerminalDialogFragment$$InjectAdapter extends Binding<TerminalDialogFragment> implements MembersInjector<TerminalDialogFragment>, Provider<TerminalDialogFragment> {
  private Binding<TerminalOverviewPresenter> mPresenter;

  public TerminalDialogFragment$$InjectAdapter() {
    // The provider key and the members key both name this class; false marks the binding as not a
    // singleton.
    super("de.raltenia.payment.ui.terminal.TerminalDialogFragment", "members/de.raltenia.payment.ui.terminal.TerminalDialogFragment", false, TerminalDialogFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Resolved by the presenter's key through this class's loader and linked before any injection
    // runs.
    mPresenter = (Binding<TerminalOverviewPresenter>) linker.requestBinding("de.raltenia.payment.ui.terminal.TerminalOverviewPresenter", TerminalDialogFragment.class, getClass().getClassLoader());
  }

  /**
   * Used internally to get a list of this binding's (i.e. any @Inject-annotated
   * fields') dependencies. These dependencies must be linked first so that
   * they can be injected into the returned instance.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listed as a members dependency because the presenter is set on a field, not passed to the
    // constructor.
    injectMembersBindings.add(mPresenter);
  }

  @Override
  public TerminalDialogFragment get() {
    TerminalDialogFragment result = new TerminalDialogFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Used internally to inject dependencies into members at injection time.
   */
  @Override
  public void injectMembers(TerminalDialogFragment object) {
    // Asks the binding on every injection, so its own scope decides whether the presenter instance
    // is shared.
    object.mPresenter = mPresenter.get();
  }

}

package de.raltenia.payment.ui.history.list;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<SalesHistoryMonthFragment>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Owning the dependencies
 * <li>Being a {@code MembersInjector<SalesHistoryMonthFragment>}
 * <li>Being a {@code Provider<SalesHistoryMonthFragment>}
 * </ul>
 * via the utility methods {@code Binding.initializeDependencies},
 * {@code Binding.injectMembers}, and {@code Binding.getMembersInjector}.
 * 
 */
public final class SalesHistoryMonthFragment$$InjectAdapter
  extends Binding<SalesHistoryMonthFragment>
  implements MembersInjector<SalesHistoryMonthFragment>, Provider<SalesHistoryMonthFragment>
{
  /**
   * Resolved in attach; null until the graph is linked.
   */
  private Binding<SalesHistoryMonthPresenter> mPresenter;

  /**
   * Constructs a new {@code Binding<SalesHistoryMonthFragment>} implementation which
   * satisfies Dagger's infrastructure requirements including:
   * <ul>
   * <li>Owning the dependencies
   * <li>Being a {@code MembersInjector<SalesHistoryMonthFragment>}
   * <li>Being a {@code Provider<SalesHistoryMonthFragment>}
   * </ul>
   * via the utility methods {@code Binding.initializeDependencies},
   * {@code Binding.injectMembers}, and {@code Binding.getMembersInjector}.
   * 
   */
  public SalesHistoryMonthFragment$$InjectAdapter() {
    // The first key provides the fragment, the second injects its members; a new instance is built
    // on every request.
    super("de.raltenia.payment.ui.history.list.SalesHistoryMonthFragment", "members/de.raltenia.payment.ui.history.list.SalesHistoryMonthFragment", NOT_SINGLETON, SalesHistoryMonthFragment.class);
  }



  /**
   * Invoked by a {@link Linker} to aid a {@code Binding} in getting
   * linked and for requesting its dependent {@code Binding} objects via
   * {@code requestBinding}, which associates the {@code Binding}s of
   * the dependent objects to the field injector references.
   * 
   * This method is invoked on all {@code Binding}s for a given object
   * graph before the method {@code getDependencies} is invoked on any
   * of them.
   * 
   */
  @Override
  public void attach(Linker linker) {
    mPresenter = (Binding<SalesHistoryMonthPresenter>) linker.requestBinding("de.raltenia.payment.ui.history.list.SalesHistoryMonthPresenter", SalesHistoryMonthFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Registered as a members-injection dependency, since the presenter is set into a field rather
    // than passed to a constructor.
    injectMembersBindings.add(mPresenter);
  }

  /**
   * Injects the dependent fields of the given {@code Object} instance.
   * 
   */
  @Override
  public void injectMembers(SalesHistoryMonthFragment object) {
    // Writes the package-private field directly; each call yields a fresh, non-singleton
    // presenter.
    object.mPresenter = mPresenter.get();
  }

  /**
   * Invoked by a {@link Provider} implementation to create an instance.
   * 
   * Constructs an instance using the default no-arg constructor and
   * injects its dependent members.
   * 
   */
  @Override
  public SalesHistoryMonthFragment get() {
    // Built with the no-arg constructor, so it has no "month" argument; newInstance is the path
    // that sets one.
    SalesHistoryMonthFragment result = new SalesHistoryMonthFragment();
    injectMembers(result);
    return result;
  }

}

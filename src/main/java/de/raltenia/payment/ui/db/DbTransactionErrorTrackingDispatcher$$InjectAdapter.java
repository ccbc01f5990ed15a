/*
 * Dagger 1 binding that builds DbTransactionErrorTrackingDispatcher. attach resolves its bindings
 * through the Linker, getDependencies reports them, and get passes an EventTracker and Resources
 * to the constructor before running member injection. attach must run before get or injectMembers,
 * since both read the bindings it sets.
 */
package de.raltenia.payment.ui.db;

import android.content.res.Resources;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.communication.tracking.EventTracker;

import java.util.Set;

import javax.inject.Provider;

public  final class DbTransactionErrorTrackingDispatcher$$InjectAdapter extends Binding<DbTransactionErrorTrackingDispatcher> implements MembersInjector<DbTransactionErrorTrackingDispatcher>, Provider<DbTransactionErrorTrackingDispatcher> {
  private Binding<EventTracker> eventTracker;
  private Binding<Resources> resources;
  private Binding<DbErrorTrackingDispatcher> supertype;

  public DbTransactionErrorTrackingDispatcher$$InjectAdapter() {
    // Registers under the class key for provision and under the "members/" key for member
    // injection; the false flag marks the binding as not a singleton.
    super("de.raltenia.payment.ui.db.DbTransactionErrorTrackingDispatcher", "members/de.raltenia.payment.ui.db.DbTransactionErrorTrackingDispatcher", false, DbTransactionErrorTrackingDispatcher.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override
   public void attach(Linker linker) {
    eventTracker = (Binding<EventTracker>) linker.requestBinding("de.raltenia.payment.communication.tracking.EventTracker", DbTransactionErrorTrackingDispatcher.class, getClass().getClassLoader());
    resources = (Binding<Resources>) linker.requestBinding("android.content.res.Resources", DbTransactionErrorTrackingDispatcher.class, getClass().getClassLoader());
    // The supertype is requested only by its members key, so the abstract
    // DbErrorTrackingDispatcher gets its fields injected without Dagger ever constructing it.
    supertype = (Binding<DbErrorTrackingDispatcher>) linker.requestBinding("members/de.raltenia.payment.ui.db.DbErrorTrackingDispatcher", DbTransactionErrorTrackingDispatcher.class, getClass().getClassLoader(), false, true);
  }

  /**
   * {@inheritDoc}
   *
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(eventTracker);
    getBindings.add(resources);
    injectMembersBindings.add(supertype);
  }

  @Override
  public DbTransactionErrorTrackingDispatcher get() {
    DbTransactionErrorTrackingDispatcher result = new DbTransactionErrorTrackingDispatcher(eventTracker.get(), resources.get());
    // Constructor dependencies come from the two get bindings; injectMembers then only delegates
    // to the supertype binding.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DbTransactionErrorTrackingDispatcher object) {
    supertype.injectMembers(object);
  }

}

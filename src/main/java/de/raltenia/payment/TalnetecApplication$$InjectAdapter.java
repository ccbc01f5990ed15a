/*
 * Dagger adapter for TalnetecApplication. Once attach has looked up the four field bindings
 * through the Linker, get and injectMembers fill the application's @Inject fields from them.
 * attach must run before get or injectMembers, because the binding fields stay null until then.
 */
package de.raltenia.payment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.communication.tracking.Tracker;
import de.raltenia.payment.communication.tracking.UncaughtExceptionTracker;
import de.raltenia.payment.logic.controller.PincodeController;
import de.raltenia.payment.logic.controller.TransactionEngineController;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injects members of {@link de.raltenia.payment.TalnetecApplication}.
 */
public final class TalnetecApplication$$InjectAdapter extends Binding<TalnetecApplication> implements MembersInjector<TalnetecApplication>, Provider<TalnetecApplication> {
  private Binding<Tracker> mTracker;
  private Binding<PincodeController> mPincodeController;
  private Binding<TransactionEngineController> mTransactionEngineController;
  private Binding<UncaughtExceptionTracker> mUncaughtExceptionTracker;

  public TalnetecApplication$$InjectAdapter() {
    // The arguments are the provide key, the members key, a false singleton flag, and the class
    // that requires the binding. Each get call builds a new TalnetecApplication and does not cache
    // it.
    super("de.raltenia.payment.TalnetecApplication", "members/de.raltenia.payment.TalnetecApplication", false, TalnetecApplication.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Bindings are looked up by fully qualified type name. These strings must match the keys that
    // the installed modules provide, or linking fails for that type.
    mTracker = (Binding<Tracker>)linker.requestBinding("de.raltenia.payment.communication.tracking.Tracker", TalnetecApplication.class, getClass().getClassLoader());
    mPincodeController = (Binding<PincodeController>)linker.requestBinding("de.raltenia.payment.logic.controller.PincodeController", TalnetecApplication.class, getClass().getClassLoader());
    mTransactionEngineController = (Binding<TransactionEngineController>)linker.requestBinding("de.raltenia.payment.logic.controller.TransactionEngineController", TalnetecApplication.class, getClass().getClassLoader());
    mUncaughtExceptionTracker = (Binding<UncaughtExceptionTracker>)linker.requestBinding("de.raltenia.payment.communication.tracking.UncaughtExceptionTracker", TalnetecApplication.class, getClass().getClassLoader());
  }

  /**
   * Used internally linking bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four go into injectMembersBindings and none into getBindings, because the application is
    // built with its no-argument constructor and only its fields are injected.
    injectMembersBindings.add(mTracker);
    injectMembersBindings.add(mPincodeController);
    injectMembersBindings.add(mTransactionEngineController);
    injectMembersBindings.add(mUncaughtExceptionTracker);
  }

  /**
   * Returns the fully injected instance.
   */
  @Override
  public TalnetecApplication get() {
    // Used when the graph is asked for a TalnetecApplication. The real Android application object
    // is injected through injectMembers instead, when ObjectGraph.inject(this) is called.
    TalnetecApplication result = new TalnetecApplication();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */
  @Override
  public void injectMembers(TalnetecApplication object) {
    // Assigns the package-private @Inject fields directly, which requires this adapter to be in
    // the same package as TalnetecApplication.
    object.mTracker = mTracker.get();
    object.mPincodeController = mPincodeController.get();
    object.mTransactionEngineController = mTransactionEngineController.get();
    object.mUncaughtExceptionTracker = mUncaughtExceptionTracker.get();
  }
}

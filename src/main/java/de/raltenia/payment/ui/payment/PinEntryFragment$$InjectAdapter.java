package de.raltenia.payment.ui.payment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.logic.terminal.adyen.AdyenTerminalLibrary;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding from the fields of a class to the locations that they should be injected.
 * Executed during the dependency injection process.
 */
public final class PinEntryFragment$$InjectAdapter extends Binding<PinEntryFragment> implements MembersInjector<PinEntryFragment>, Provider<PinEntryFragment> {
  private Binding<AdyenTerminalLibrary> mAdyenTerminalLibrary;
  private Binding<CardInstructionFragment> supertype;

  public PinEntryFragment$$InjectAdapter() {
    // The first key is for get(), the second for members injection. The false flag leaves the
    // binding unscoped, so every get() builds a new fragment.
    super("de.raltenia.payment.ui.payment.PinEntryFragment", "members/de.raltenia.payment.ui.payment.PinEntryFragment", false, PinEntryFragment.class);
  }

  /**
   * Links to the locations where we will inject.
   */
  @Override
  public void attach(Linker linker) {
    mAdyenTerminalLibrary = (Binding<AdyenTerminalLibrary>) linker.requestBinding("de.raltenia.payment.logic.terminal.adyen.AdyenTerminalLibrary", PinEntryFragment.class, getClass().getClassLoader());
    // The members binding of the superclass is requested so that fields declared on
    // CardInstructionFragment are injected too.
    supertype = (Binding<CardInstructionFragment>) linker.requestBinding("members/de.raltenia.payment.ui.payment.CardInstructionFragment", PinEntryFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Adds this bindings' dependencies to your {@code Set}s of required classes.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings are needed only for field injection, not to construct the fragment.
    injectMembersBindings.add(mAdyenTerminalLibrary);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a new instance of the injected class.
   */
  @Override
  public PinEntryFragment get() {
    PinEntryFragment result = new PinEntryFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any dependencies into the fields of {@code object}.
   */
  @Override
  public void injectMembers(PinEntryFragment object) {
    // The subclass field is set before the superclass members are injected.
    object.mAdyenTerminalLibrary = mAdyenTerminalLibrary.get();
    supertype.injectMembers(object);
  }

}

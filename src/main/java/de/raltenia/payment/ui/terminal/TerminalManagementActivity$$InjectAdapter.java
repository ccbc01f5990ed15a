package de.raltenia.payment.ui.terminal;

import android.content.res.Resources;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.communication.api.PhpTalnetecBackendApiFacade;
import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.logic.controller.LogoutController;
import de.raltenia.payment.logic.terminal.BluetoothDeviceBounder;
import de.raltenia.payment.logic.terminal.adyen.AdyenTerminalLibrary;
import de.raltenia.payment.ui.ToplevelActivity;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code InjectAdapter} implementation for {@link de.raltenia.payment.ui.terminal.TerminalManagementActivity}.
 * Injects any dependencies fields annotated with {@code Inject} by building new instances. Instances
 * will also have their {@code MembersInjector} applied.
 */
public final class TerminalManagementActivity$$InjectAdapter extends Binding<TerminalManagementActivity> implements MembersInjector<TerminalManagementActivity>, Provider<TerminalManagementActivity> {
  private Binding<AdyenTerminalLibrary> mAdyenTerminalLibrary;
  private Binding<EventTracker> mEventTracker;
  private Binding<Resources> mResources;
  private Binding<LogoutController> mLogoutController;
  private Binding<BluetoothDeviceBounder> mBluetoothDeviceBounder;
  private Binding<PhpTalnetecBackendApiFacade> mBackendApiFacade;
  private Binding<ToplevelActivity> supertype;

  public TerminalManagementActivity$$InjectAdapter() {
    // The first key provides instances and the "members/" key injects fields. The false flag marks
    // the binding as not a singleton.
    super("de.raltenia.payment.ui.terminal.TerminalManagementActivity", "members/de.raltenia.payment.ui.terminal.TerminalManagementActivity", false, TerminalManagementActivity.class);
  }

  /**
   * {@inheritDoc}
   *
   * <p>This method is invoked by the {@link Linker} after all {@link Binding}s have been created.
   * Within this method, calls to {@linkplain Linker#requestBinding} can be safely made.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // The keys are fully qualified type names and must match the field types. Moving or renaming a
    // type requires updating its key.
    mAdyenTerminalLibrary = (Binding<AdyenTerminalLibrary>) linker.requestBinding("de.raltenia.payment.logic.terminal.adyen.AdyenTerminalLibrary", TerminalManagementActivity.class, getClass().getClassLoader());
    mEventTracker = (Binding<EventTracker>) linker.requestBinding("de.raltenia.payment.communication.tracking.EventTracker", TerminalManagementActivity.class, getClass().getClassLoader());
    mResources = (Binding<Resources>) linker.requestBinding("android.content.res.Resources", TerminalManagementActivity.class, getClass().getClassLoader());
    mLogoutController = (Binding<LogoutController>) linker.requestBinding("de.raltenia.payment.logic.controller.LogoutController", TerminalManagementActivity.class, getClass().getClassLoader());
    mBluetoothDeviceBounder = (Binding<BluetoothDeviceBounder>) linker.requestBinding("de.raltenia.payment.logic.terminal.BluetoothDeviceBounder", TerminalManagementActivity.class, getClass().getClassLoader());
    mBackendApiFacade = (Binding<PhpTalnetecBackendApiFacade>) linker.requestBinding("de.raltenia.payment.communication.api.PhpTalnetecBackendApiFacade", TerminalManagementActivity.class, getClass().getClassLoader());
    // Requests only the superclass's member injection; the trailing flags relax the checks for
    // that supertype binding.
    supertype = (Binding<ToplevelActivity>) linker.requestBinding("members/de.raltenia.payment.ui.ToplevelActivity", TerminalManagementActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * {@inheritDoc}
   *
   * @param getBindings unused.
   * @param injectMembersBindings Collection of dependencies not otherwise provided by a
   *     module. Bindings that are not yet linked will be linked with
   *     {@linkplain BindingsGroup#requireBinding(Binding) a just in time binding}.
   *     The index and order of the elements in this collection are
   *     dependent on the implementation of {@code attach}.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All dependencies are field injections. getBindings stays empty because construction needs
    // none.
    injectMembersBindings.add(mAdyenTerminalLibrary);
    injectMembersBindings.add(mEventTracker);
    injectMembersBindings.add(mResources);
    injectMembersBindings.add(mLogoutController);
    injectMembersBindings.add(mBluetoothDeviceBounder);
    injectMembersBindings.add(mBackendApiFacade);
    injectMembersBindings.add(supertype);
  }

  /**
   * {@inheritDoc}
   *
   * <p>This method is invoked by clients of the {@link Provider} completely independently of
   * {@linkplain ObjectGraph} and whose caller does not manage the instance's lifecycle.
   *
   * <p>This injector delegates to this binding's {@link MembersInjector}.
   */
  @Override
  public TerminalManagementActivity get() {
    // Builds through the no-arg constructor. An activity created by Android instead injects itself
    // in buildGraphAndInjectSelf.
    TerminalManagementActivity result = new TerminalManagementActivity();
    injectMembers(result);
    return result;
  }

  /**
   * {@inheritDoc}
   *
   * <p>This injects {@code members}' dependencies.
   *
   * <p>Note to implementors: The caller of this method will typically be a different
   * MembersInjector; you may want the injector for this binding's supertype instead.
   */
  @Override
  public void injectMembers(TerminalManagementActivity object) {
    // Fields are assigned directly, so they must stay non-private. The superclass members are
    // injected after the activity's own fields.
    object.mAdyenTerminalLibrary = mAdyenTerminalLibrary.get();
    object.mEventTracker = mEventTracker.get();
    object.mResources = mResources.get();
    object.mLogoutController = mLogoutController.get();
    object.mBluetoothDeviceBounder = mBluetoothDeviceBounder.get();
    object.mBackendApiFacade = mBackendApiFacade.get();
    supertype.injectMembers(object);
  }
}

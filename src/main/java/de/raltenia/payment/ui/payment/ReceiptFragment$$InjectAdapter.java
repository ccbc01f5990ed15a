/*
 * Connects ReceiptFragment to the dependency graph. attach asks the Linker for a binding for each
 * of the five injected types, using the fully qualified type name as the key. getDependencies
 * reports those bindings to the graph. injectMembers copies each binding's current value into the
 * fragment's package-visible fields. get builds a fresh fragment and injects it, so attach must
 * run before get or injectMembers, or the binding fields are still null and those calls fail.
 */
package de.raltenia.payment.ui.payment;

import android.content.res.Resources;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.logic.controller.LogoutController;
import de.raltenia.payment.logic.controller.SessionDataController;
import de.raltenia.payment.ui.util.TransactionVatHelper;
import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

public final class ReceiptFragment$$InjectAdapter extends Binding<ReceiptFragment> implements MembersInjector<ReceiptFragment>, Provider<ReceiptFragment> {
  private Binding<Resources> mResources;
  private Binding<TransactionVatHelper> mVatHelper;
  private Binding<EventBus> mEventBus;
  private Binding<SessionDataController> mSessionDataController;
  private Binding<LogoutController> mLogoutController;

  public ReceiptFragment$$InjectAdapter() {
    // The first key is used for provisioning and the second for members injection; the false flag
    // marks the binding as not a singleton, so each get call returns a new fragment.
    super("de.raltenia.payment.ui.payment.ReceiptFragment", "members/de.raltenia.payment.ui.payment.ReceiptFragment", false, ReceiptFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    mResources = (Binding<Resources>) linker.requestBinding("android.content.res.Resources", ReceiptFragment.class, getClass().getClassLoader());
    mVatHelper = (Binding<TransactionVatHelper>) linker.requestBinding("de.raltenia.payment.ui.util.TransactionVatHelper", ReceiptFragment.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", ReceiptFragment.class, getClass().getClassLoader());
    mSessionDataController = (Binding<SessionDataController>) linker.requestBinding("de.raltenia.payment.logic.controller.SessionDataController", ReceiptFragment.class, getClass().getClassLoader());
    mLogoutController = (Binding<LogoutController>) linker.requestBinding("de.raltenia.payment.logic.controller.LogoutController", ReceiptFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into injectMembersBindings and none into getBindings, because the
    // fragment is built with its no-argument constructor and needs these values only as fields.
    injectMembersBindings.add(mResources);
    injectMembersBindings.add(mVatHelper);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mSessionDataController);
    injectMembersBindings.add(mLogoutController);
  }

  @Override
  public ReceiptFragment get() {
    ReceiptFragment result = new ReceiptFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ReceiptFragment object) {
    // Each value is read through the binding at injection time, so the fragment holds whatever
    // instance the graph supplies then.
    object.mResources = mResources.get();
    object.mVatHelper = mVatHelper.get();
    object.mEventBus = mEventBus.get();
    object.mSessionDataController = mSessionDataController.get();
    object.mLogoutController = mLogoutController.get();
  }
}

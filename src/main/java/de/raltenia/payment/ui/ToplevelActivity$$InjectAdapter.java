/*
 * Dagger binding that fills the four injected fields of ToplevelActivity. attach looks up one
 * binding per field by its key string, getDependencies reports those bindings to the graph, and
 * injectMembers copies each binding's get() result into the matching field. attach must run first,
 * since the binding fields stay null until then.
 */
package de.raltenia.payment.ui;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.logic.controller.AppAccessHelper;
import de.raltenia.payment.logic.controller.LogoutController;
import de.raltenia.payment.logic.controller.SessionDataController;
import de.greenrobot.event.EventBus;

import java.util.Set;

public final class ToplevelActivity$$InjectAdapter extends Binding<ToplevelActivity> implements MembersInjector<ToplevelActivity> {
  private Binding<AppAccessHelper> mAppAccessHelper;
  private Binding<EventBus> mEventBus;
  private Binding<LogoutController> mLogoutController;
  private Binding<SessionDataController> mSessionDataController;

  public ToplevelActivity$$InjectAdapter() {
    // No provide key is given, so this binding only injects members into an existing activity and
    // never creates one; false marks it as not a singleton.
    super(null, "members/de.raltenia.payment.ui.ToplevelActivity", false, ToplevelActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key is the dependency's fully qualified type name, ToplevelActivity is named as the
    // class requiring it, and this adapter's class loader loads the type.
    mAppAccessHelper = (Binding<AppAccessHelper>)linker.requestBinding("de.raltenia.payment.logic.controller.AppAccessHelper", ToplevelActivity.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>)linker.requestBinding("de.greenrobot.event.EventBus", ToplevelActivity.class, getClass().getClassLoader());
    mLogoutController = (Binding<LogoutController>)linker.requestBinding("de.raltenia.payment.logic.controller.LogoutController", ToplevelActivity.class, getClass().getClassLoader());
    mSessionDataController = (Binding<SessionDataController>)linker.requestBinding("de.raltenia.payment.logic.controller.SessionDataController", ToplevelActivity.class, getClass().getClassLoader());
  }

  /**
   * Adds the member injection dependencies to the given set.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four go into the members-injection set rather than the get set, since they are needed
    // only when fields are assigned.
    injectMembersBindings.add(mAppAccessHelper);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mLogoutController);
    injectMembersBindings.add(mSessionDataController);
  }

  /**
   * Injects members on {@code object}.
   */
  @Override
  public void injectMembers(ToplevelActivity object) {
    object.mAppAccessHelper = mAppAccessHelper.get();
    object.mEventBus = mEventBus.get();
    object.mLogoutController = mLogoutController.get();
    object.mSessionDataController = mSessionDataController.get();
  }
}

/*
 * Builds SalesHistoryListActivity for the Dagger 1 runtime and fills its injected fields. attach
 * asks the Linker for the bindings of the three dependencies and of the DrawerNavigationActivity
 * members, and getDependencies reports them. get and injectMembers then read from those bindings,
 * so attach must run first; until then the binding fields are null. injectMembers sets this
 * class's fields and then passes the object to the supertype binding, which injects the parent's
 * members.
 */
package de.raltenia.payment.ui.history.list;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.ui.DrawerNavigationActivity;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code MemberInjector} implementation for {@link SalesHistoryListActivity}.
 */
public final class SalesHistoryListActivity$$InjectAdapter extends Binding<SalesHistoryListActivity> implements MembersInjector<SalesHistoryListActivity>, Provider<SalesHistoryListActivity> {
  private Binding<SalesHistoryPresenter> mPresenter;
  private Binding<QrCodePresenter> mQrCodePresenter;
  private Binding<EventTracker> mEventTracker;
  private Binding<DrawerNavigationActivity> supertype;

  /** Creates a new injector for {@link SalesHistoryListActivity}. */
  public SalesHistoryListActivity$$InjectAdapter() {
    // The first key is for providing instances and the "members/" key is for member injection; the
    // false marks the binding as not a singleton.
    super("de.raltenia.payment.ui.history.list.SalesHistoryListActivity", "members/de.raltenia.payment.ui.history.list.SalesHistoryListActivity", false,
        SalesHistoryListActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mPresenter = (Binding<SalesHistoryPresenter>) linker.requestBinding(
        "de.raltenia.payment.ui.history.list.SalesHistoryPresenter", SalesHistoryListActivity.class, getClass().getClassLoader());
    mQrCodePresenter = (Binding<QrCodePresenter>) linker.requestBinding(
        "de.raltenia.payment.ui.history.list.QrCodePresenter", SalesHistoryListActivity.class, getClass().getClassLoader());
    mEventTracker = (Binding<EventTracker>) linker.requestBinding("de.raltenia.payment.communication.tracking.EventTracker", SalesHistoryListActivity.class, getClass().getClassLoader());
    // The parent is requested under its "members/" key, so its binding injects the fields declared
    // in DrawerNavigationActivity rather than building a new instance.
    supertype = (Binding<DrawerNavigationActivity>) linker.requestBinding(
        "members/de.raltenia.payment.ui.DrawerNavigationActivity", SalesHistoryListActivity.class,
        getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four bindings are member-injection dependencies; nothing goes into getBindings, because
    // the constructor itself takes no arguments.
    injectMembersBindings.add(mPresenter);
    injectMembersBindings.add(mQrCodePresenter);
    injectMembersBindings.add(mEventTracker);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SalesHistoryListActivity get() {
    SalesHistoryListActivity result = new SalesHistoryListActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SalesHistoryListActivity object) {
    object.mPresenter = mPresenter.get();
    object.mQrCodePresenter = mQrCodePresenter.get();
    object.mEventTracker = mEventTracker.get();
    // The supertype runs after this class's own fields are set, so parent and child fields are
    // both filled before the object is handed out.
    supertype.injectMembers(object);
  }

}

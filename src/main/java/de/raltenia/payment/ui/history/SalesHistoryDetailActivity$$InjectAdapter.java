/*
 * Lets Dagger's object graph create and fill a SalesHistoryDetailActivity. attach looks up one
 * binding for each of the four injected fields and the members binding of ToplevelActivity.
 * getDependencies reports all five as members injection dependencies, and injectMembers copies a
 * value from each field binding into the activity before handing it to the supertype binding.
 * attach must run before get or injectMembers, because the binding fields stay null until then.
 * The key strings must equal the keys under which the modules contribute these types.
 */
package de.raltenia.payment.ui.history;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.ui.ToplevelActivity;
import de.raltenia.payment.ui.history.refund.RefundProcessingPresenter;
import de.raltenia.payment.ui.history.refund.RefundProcessingView;
import de.raltenia.payment.ui.history.webreceipt.WebReceiptControlPresenter;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<SalesHistoryDetailActivity>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the fields of SalesHistoryDetailActivity and its supertypes
 * </ul>
 */
public final class SalesHistoryDetailActivity$$InjectAdapter extends Binding<SalesHistoryDetailActivity> implements MembersInjector<SalesHistoryDetailActivity>, Provider<SalesHistoryDetailActivity> {
  private Binding<SalesHistoryDetailPresenter> mDetailPresenter;
  private Binding<RefundProcessingPresenter> mRefundProcessingPresenter;
  private Binding<RefundProcessingView> mRefundProcessingView;
  private Binding<WebReceiptControlPresenter> mWebReceiptControlPresenter;
  private Binding<ToplevelActivity> supertype;

  /** Constructor. */
  public SalesHistoryDetailActivity$$InjectAdapter() {
    // The plain key is used for provision and the "members/" key for members injection; false
    // means every get builds a new activity.
    super("de.raltenia.payment.ui.history.SalesHistoryDetailActivity",
          "members/de.raltenia.payment.ui.history.SalesHistoryDetailActivity",
          /* singleton */ false,
          SalesHistoryDetailActivity.class);
  }

  /** Used internally to link bindings/providers together. */
  @Override public void attach(Linker linker) {
    mDetailPresenter = (Binding<SalesHistoryDetailPresenter>) linker.requestBinding("de.raltenia.payment.ui.history.SalesHistoryDetailPresenter", SalesHistoryDetailActivity.class, getClass().getClassLoader());
    mRefundProcessingPresenter = (Binding<RefundProcessingPresenter>) linker.requestBinding("de.raltenia.payment.ui.history.refund.RefundProcessingPresenter", SalesHistoryDetailActivity.class, getClass().getClassLoader());
    mRefundProcessingView = (Binding<RefundProcessingView>) linker.requestBinding("de.raltenia.payment.ui.history.refund.RefundProcessingView", SalesHistoryDetailActivity.class, getClass().getClassLoader());
    mWebReceiptControlPresenter = (Binding<WebReceiptControlPresenter>) linker.requestBinding("de.raltenia.payment.ui.history.webreceipt.WebReceiptControlPresenter", SalesHistoryDetailActivity.class, getClass().getClassLoader());
    // mustHaveInjections false accepts a ToplevelActivity that declares no injectable fields of
    // its own.
    supertype = (Binding<ToplevelActivity>) linker.requestBinding("members/de.raltenia.payment.ui.ToplevelActivity", SalesHistoryDetailActivity.class, getClass().getClassLoader(), /* mustHaveInjections */ false, /* library */ true);
  }

  /** Used internally to obtain dependencies for members injection. */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five go into the members set rather than getBindings, since the activity's fields are
    // filled in after construction and no constructor arguments are resolved.
    injectMembersBindings.add(mDetailPresenter);
    injectMembersBindings.add(mRefundProcessingPresenter);
    injectMembersBindings.add(mRefundProcessingView);
    injectMembersBindings.add(mWebReceiptControlPresenter);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SalesHistoryDetailActivity get() {
    // The activity is created through its no-argument constructor and then filled exactly as an
    // existing instance would be.
    SalesHistoryDetailActivity result = new SalesHistoryDetailActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SalesHistoryDetailActivity object) {
    object.mDetailPresenter = mDetailPresenter.get();
    object.mRefundProcessingPresenter = mRefundProcessingPresenter.get();
    object.mRefundProcessingView = mRefundProcessingView.get();
    object.mWebReceiptControlPresenter = mWebReceiptControlPresenter.get();
    // The supertype runs after this class's own fields, so fields declared in ToplevelActivity are
    // set last.
    supertype.injectMembers(object);
  }

}

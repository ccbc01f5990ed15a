/*
 * Dagger 1 binding for ErrorWithContact. It builds the activity with its no-argument constructor,
 * fills the injected ContactInfoProvider field, then injects the ToplevelActivity members. attach
 * must run first, since get and injectMembers read the bindings it resolves.
 */
package de.raltenia.payment.ui.error;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.ui.ToplevelActivity;
import de.raltenia.payment.ui.contact.ContactInfoProvider;

import java.util.Set;

import javax.inject.Provider;

public  final class ErrorWithContact$$InjectAdapter extends Binding<ErrorWithContact> implements MembersInjector<ErrorWithContact>, Provider<ErrorWithContact> {
  private Binding<ContactInfoProvider> mContactInfoProvider;
  private Binding<ToplevelActivity> supertype;

  public ErrorWithContact$$InjectAdapter() {
    super("de.raltenia.payment.ui.error.ErrorWithContact", "members/de.raltenia.payment.ui.error.ErrorWithContact", false, ErrorWithContact.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override
   public void attach(Linker linker) {
    mContactInfoProvider = (Binding<ContactInfoProvider>) linker.requestBinding("de.raltenia.payment.ui.contact.ContactInfoProvider", ErrorWithContact.class, getClass().getClassLoader());
    supertype = (Binding<ToplevelActivity>) linker.requestBinding("members/de.raltenia.payment.ui.ToplevelActivity", ErrorWithContact.class, getClass().getClassLoader(), false, true);
  }

  /**
   * {@inheritDoc}
   *
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both dependencies go into the members set because the provider is field-injected, not passed
    // to a constructor.
    injectMembersBindings.add(mContactInfoProvider);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ErrorWithContact get() {
    // Constructing and then injecting mirrors what injectMembers alone does for an instance the
    // platform created.
    ErrorWithContact result = new ErrorWithContact();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ErrorWithContact object) {
    // The field is assigned directly, so mContactInfoProvider must stay accessible from this
    // package.
    object.mContactInfoProvider = mContactInfoProvider.get();
    supertype.injectMembers(object);
  }

}

/*
 * Creates ContactActivity instances and fills their injected fields for the Dagger object graph.
 * attach asks the linker for the ContactInfoProvider binding and for the members binding of
 * ToplevelActivity. getDependencies reports both as members-injection dependencies. attach must
 * run before get or injectMembers, because both binding fields stay null until then.
 */
package de.raltenia.payment.ui.contact;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.ui.ToplevelActivity;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding for the activity: fills its contact provider, then the ToplevelActivity fields.
 */
public final class ContactActivity$$InjectAdapter extends Binding<ContactActivity> implements MembersInjector<ContactActivity>, Provider<ContactActivity> {
  private Binding<ContactInfoProvider> mContactInfoProvider;
  private Binding<ToplevelActivity> supertype;

  public ContactActivity$$InjectAdapter() {
    // The plain key lets the graph hand out instances, the "members/" key serves injection into
    // existing objects, and false means each get call builds a new activity rather than reusing
    // one.
    super("de.raltenia.payment.ui.contact.ContactActivity", "members/de.raltenia.payment.ui.contact.ContactActivity", false, ContactActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mContactInfoProvider = (Binding<ContactInfoProvider>) linker.requestBinding("de.raltenia.payment.ui.contact.ContactInfoProvider", ContactActivity.class, getClass().getClassLoader());
    // The extra false, true arguments let ToplevelActivity have no injectable fields of its own
    // and mark this as a library request, so it is not reported as unused.
    supertype = (Binding<ToplevelActivity>) linker.requestBinding("members/de.raltenia.payment.ui.ToplevelActivity", ContactActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mContactInfoProvider);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ContactActivity get() {
    ContactActivity result = new ContactActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ContactActivity object) {
    object.mContactInfoProvider = mContactInfoProvider.get();
    // The own field is set first, then the supertype binding fills the fields that
    // ToplevelActivity and its parents declare.
    supertype.injectMembers(object);
  }
}

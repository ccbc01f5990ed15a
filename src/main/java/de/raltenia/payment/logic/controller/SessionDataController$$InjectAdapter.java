/*
 * Dagger binding that supplies SessionDataController by calling its no-argument constructor. It
 * requests no other bindings, so get() needs no earlier attach step.
 */
package de.raltenia.payment.logic.controller;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class SessionDataController$$InjectAdapter extends Binding<SessionDataController> implements Provider<SessionDataController> {
  public SessionDataController$$InjectAdapter() {
    super("de.raltenia.payment.logic.controller.SessionDataController", "members/de.raltenia.payment.logic.controller.SessionDataController", true, SessionDataController.class);
  }

  @Override
  public SessionDataController get() {
    SessionDataController result = new SessionDataController();
    return result;
  }
}

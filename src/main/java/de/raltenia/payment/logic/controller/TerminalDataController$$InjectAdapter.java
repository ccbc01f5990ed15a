/*
 * Dagger binding that creates TerminalDataController with its no-argument constructor. With no
 * dependencies to link, get() can be called without any attach step.
 */
package de.raltenia.payment.logic.controller;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class TerminalDataController$$InjectAdapter extends Binding<TerminalDataController> implements Provider<TerminalDataController> {
  public TerminalDataController$$InjectAdapter() {
    super("de.raltenia.payment.logic.controller.TerminalDataController", "members/de.raltenia.payment.logic.controller.TerminalDataController", true, TerminalDataController.class);
  }

  @Override
  public TerminalDataController get() {
    TerminalDataController result = new TerminalDataController();
    return result;
  }
}

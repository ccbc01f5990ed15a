/*
 * Dagger binding that creates LoginActivity instances and fills their injected fields. The linker
 * must call attach first to resolve the LoginController, TokenBox and ToplevelActivity member
 * bindings. After that, get() or injectMembers can copy values from those bindings into the
 * activity.
 */
package de.raltenia.payment.ui.login;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.communication.token.TokenBox;
import de.raltenia.payment.logic.controller.LoginController;
import de.raltenia.payment.ui.ToplevelActivity;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} representing injection of members for {@link LoginActivity}.
 * <p>
 * Contains injection bindings for all the activity fields and injects those of the superclass.
 */
public final class LoginActivity$$InjectAdapter
		extends Binding<LoginActivity>
		implements MembersInjector<LoginActivity>, Provider<LoginActivity> {
	
	/**
	 * Null until attach runs, so injectMembers called earlier would throw a NullPointerException.
	 */
	private Binding<LoginController> loginController;
    private Binding<TokenBox> mTokenBox;
	private Binding<ToplevelActivity> supertype;
	
	public LoginActivity$$InjectAdapter() {
		// Passes the provide key, the members key and singleton false, so get() builds a new
		// LoginActivity on each call.
		super("de.raltenia.payment.ui.login.LoginActivity", "members/de.raltenia.payment.ui.login.LoginActivity", false, LoginActivity.class);
	}
	
	/**
	 * Requests the needed bindings from the linker.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		loginController = (Binding<LoginController>) linker.requestBinding(
				"de.raltenia.payment.logic.controller.LoginController", LoginActivity.class, getClass().getClassLoader());
        mTokenBox = (Binding<TokenBox>) linker.requestBinding(
                "de.raltenia.payment.communication.token.TokenBox", LoginActivity.class, getClass().getClassLoader());
		// Uses the "members/" key, so this binding injects the superclass fields rather than
		// providing an instance.
		supertype = (Binding<ToplevelActivity>) linker.requestBinding(
				"members/de.raltenia.payment.ui.ToplevelActivity", LoginActivity.class, getClass().getClassLoader(), false, true);
	}
	
	/**
	 * Declare/request dependencies here.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// All three go into the members set and none into the get set, since each is used only
		// during member injection.
		injectMembersBindings.add(loginController);
        injectMembersBindings.add(mTokenBox);
		injectMembersBindings.add(supertype);
	}
	
	/**
	 * Creates the instance.
	 */
	@Override
	public LoginActivity get() {
		// Needs LoginActivity's no-argument constructor.
		LoginActivity result = new LoginActivity();
		injectMembers(result);
		return result;
	}
	
	/**
	 * Implementation of the actual injection.
	 */
	@Override
	public void injectMembers(LoginActivity object) {
		object.loginController = loginController.get();
        object.mTokenBox = mTokenBox.get();
		// Runs after this class's own fields are set, so ToplevelActivity's injected fields are
		// filled last.
		supertype.injectMembers(object);
	}
}

package de.raltenia.payment.logic.controller;

import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.communication.command.CommandExecutor;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} implementation for class {@link ApiController}.
 */
public final class ApiController$$InjectAdapter extends Binding<ApiController> implements Provider<ApiController>{

	private Binding<CommandExecutor> commandExecutor;
	private Binding<de.raltenia.payment.logic.controller.ApiController.FinishApiRequestListener> listener;
	private Binding<SessionDataController> sessionDataController;

	public ApiController$$InjectAdapter(){
		super(	"de.raltenia.payment.logic.controller.ApiController",
				"members/de.raltenia.payment.logic.controller.ApiController",
				true,
				ApiController.class);
	}

	/**
	 * Requests the bindings for the constructor parameters.
	 * 
	 * @param linker
	 *            used to link this binding's dependencies.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		// Keys are binary class names, so the nested listener type is written with '$'. A key that
		// matches no binding fails when linking.
		commandExecutor = (Binding<CommandExecutor>) linker.requestBinding("de.raltenia.payment.communication.command.CommandExecutor",
				ApiController.class, getClass().getClassLoader());
		listener = (Binding<de.raltenia.payment.logic.controller.ApiController.FinishApiRequestListener>) linker.requestBinding("de.raltenia.payment.logic.controller.ApiController$FinishApiRequestListener",
				ApiController.class, getClass().getClassLoader());
		sessionDataController = (Binding<SessionDataController>) linker.requestBinding("de.raltenia.payment.logic.controller.SessionDataController",
				ApiController.class, getClass().getClassLoader());
	}

	/**
	 * Constructs a new instance of the injected class.
	 * 
	 * @return The injected instance.
	 */
	@Override
	public ApiController get() {
		// attach must have run first. Arguments follow the ApiController constructor order.
		ApiController result = new ApiController(commandExecutor.get(), listener.get(), sessionDataController.get());
		return result;
	}

	/**
	 * Adds the constructor parameter bindings to the provided set.
	 * 
	 * @param getBindings
	 *            receives the constructor parameter bindings.
	 * @param injectMembersBindings
	 *            is not used.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Only constructor dependencies are listed, because ApiController has no injected members.
		getBindings.add(commandExecutor);
		getBindings.add(listener);
		getBindings.add(sessionDataController);
	}
}

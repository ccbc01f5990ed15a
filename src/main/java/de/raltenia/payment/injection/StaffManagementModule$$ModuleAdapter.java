/*
 * Registers the staff screens' bindings with a Dagger 1 object graph. getBindings gives the graph
 * two provider bindings, one for the interactor and one for the presenter, and each wraps the
 * module instance passed in. The graph first calls attach on each binding, which looks up the
 * bindings of its parameters by key. It then calls getDependencies for validation, and only after
 * that get, which forwards the resolved values to the matching module method. The presenter
 * binding requests the interactor key, so asking for a presenter also runs
 * provideStaffManagementInteractor.
 */
package de.raltenia.payment.injection;

import android.content.res.Resources;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import de.raltenia.payment.communication.tracking.EventTracker;
import de.raltenia.payment.logic.controller.ApplicationController;
import de.raltenia.payment.ui.staff.StaffManagementInteractor;
import de.raltenia.payment.ui.staff.StaffManagementPresenter;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manifest of {@code @Provides} methods for {@link StaffManagementModule}.
 */
public final class StaffManagementModule$$ModuleAdapter extends ModuleAdapter<StaffManagementModule> {
  /**
   * Members-injection keys for the six staff classes in the module's injects list. They carry the
   * members/ prefix because these classes get their fields injected rather than being provided as
   * values.
   */
  private static final String[] INJECTS = { "members/de.raltenia.payment.ui.staff.StaffManagementActivity", "members/de.raltenia.payment.ui.staff.StaffListFragment", "members/de.raltenia.payment.ui.staff.AddStaffFragment", "members/de.raltenia.payment.ui.staff.StaffInvitedFragment", "members/de.raltenia.payment.ui.staff.ViewStaffFragment", "members/de.raltenia.payment.ui.staff.EditStaffFragment", };

  private static final Class<?>[] STATIC_INJECTIONS = { };

  private static final Class<?>[] INCLUDES = { };

  public StaffManagementModule$$ModuleAdapter() {
    // Arguments in order: module class, injectable keys, static injections, overrides=false,
    // includes, complete=true, library=false. Complete means every requested key must resolve in
    // this graph together with the graph it is added to. With library off, an unused binding here
    // counts as an error during full validation.
    super(de.raltenia.payment.injection.StaffManagementModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  /**
   * There is no newModule override because the module's only constructor needs the activity, so
   * callers must pass a ready module instance when extending the graph.
   */
  @Override public void getBindings(BindingsGroup map,
      de.raltenia.payment.injection.StaffManagementModule module) {
    // Keys are plain fully qualified type names with no qualifier. The presenter binding's attach
    // requests this same interactor key, which is how the two bindings link up.
    map.contributeProvidesBinding("de.raltenia.payment.ui.staff.StaffManagementInteractor", new ProvideStaffManagementInteractorProvidesAdapter(module));
    map.contributeProvidesBinding("de.raltenia.payment.ui.staff.StaffManagementPresenter", new ProvideStaffManagementPresenterProvidesAdapter(module));
  }

  /**
   * A {@code Binding<de.raltenia.payment.ui.staff.StaffManagementPresenter>} implementation
   * which was annotated with
   * {@link de.raltenia.payment.injection.StaffManagementModule#provideStaffManagementPresenter}
   */
  public static final class ProvideStaffManagementPresenterProvidesAdapter extends ProvidesBinding<StaffManagementPresenter> implements Provider<StaffManagementPresenter> {
    /**
     * The module that get() forwards to; the same instance is shared with the interactor binding
     * built in the same getBindings call.
     */
    private final StaffManagementModule module;
    /**
     * These three dependency bindings stay null until attach runs, so a call to get() before
     * linking would throw a NullPointerException.
     */
    private Binding<Resources> resources;
    private Binding<EventTracker> eventTracker;
    private Binding<StaffManagementInteractor> interactor;

    public ProvideStaffManagementPresenterProvidesAdapter(StaffManagementModule module) {
      // The second argument marks the binding as singleton, matching @Singleton on the module
      // method, so the graph caches the first presenter it builds. The last two arguments name the
      // module method for error messages.
      super("de.raltenia.payment.ui.staff.StaffManagementPresenter", true, "de.raltenia.payment.injection.StaffManagementModule", "provideStaffManagementPresenter");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      // Each lookup names the module class as the requester, so a missing binding is reported
      // against this module. The class loader lets the linker load the type from its name.
      resources = (Binding<Resources>) linker.requestBinding("android.content.res.Resources", StaffManagementModule.class, getClass().getClassLoader());
      eventTracker = (Binding<EventTracker>) linker.requestBinding("de.raltenia.payment.communication.tracking.EventTracker", StaffManagementModule.class, getClass().getClassLoader());
      interactor = (Binding<StaffManagementInteractor>) linker.requestBinding("de.raltenia.payment.ui.staff.StaffManagementInteractor", StaffManagementModule.class, getClass().getClassLoader());
    }

    /**
     * Only provision dependencies are listed; nothing here is members-injected, so the second set
     * is left untouched.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
        Set<Binding<?>> injectMembersBindings) {
      getBindings.add(resources);
      getBindings.add(eventTracker);
      getBindings.add(interactor);
    }

    @Override
    public StaffManagementPresenter get() {
      // Arguments follow the module method's parameter order: resources, event tracker,
      // interactor.
      return module.provideStaffManagementPresenter(resources.get(), eventTracker.get(), interactor.get());
    }
  }

  /**
   * A {@code Binding<de.raltenia.payment.ui.staff.StaffManagementInteractor>} implementation
   * which was annotated with
   * {@link de.raltenia.payment.injection.StaffManagementModule#provideStaffManagementInteractor}
   */
  public static final class ProvideStaffManagementInteractorProvidesAdapter extends ProvidesBinding<StaffManagementInteractor> implements Provider<StaffManagementInteractor> {
    private final StaffManagementModule module;
    private Binding<ApplicationController> applicationController;

    public ProvideStaffManagementInteractorProvidesAdapter(StaffManagementModule module) {
      // False means not singleton, so every get() builds a fresh interactor. The singleton
      // presenter still keeps only the one it received when it was first built.
      super("de.raltenia.payment.ui.staff.StaffManagementInteractor", false, "de.raltenia.payment.injection.StaffManagementModule", "provideStaffManagementInteractor");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      applicationController = (Binding<ApplicationController>) linker.requestBinding("de.raltenia.payment.logic.controller.ApplicationController", StaffManagementModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
        Set<Binding<?>> injectMembersBindings) {
      getBindings.add(applicationController);
    }

    @Override
    public StaffManagementInteractor get() {
      // The module turns the application controller into the sub-account controller the interactor
      // is built from.
      return module.provideStaffManagementInteractor(applicationController.get());
    }
  }
}

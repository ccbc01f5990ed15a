/*
 * Supplies ApplicationInformationHelper instances to the Dagger 1 object graph. The linker first
 * calls attach, which looks up bindings for Resources and PackageInfo by their type-name keys.
 * getDependencies then reports both so the graph can check and link them. Only after that may get
 * call them to build the helper.
 */
package de.raltenia.payment.util;

import android.content.pm.PackageInfo;
import android.content.res.Resources;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing an injection site for ApplicationInformationHelper.
 */
public final class ApplicationInformationHelper$$InjectAdapter extends Binding<ApplicationInformationHelper>  implements Provider<ApplicationInformationHelper> {

  private Binding<Resources> applicationResources;
  private Binding<PackageInfo> packageInfo;

  public ApplicationInformationHelper$$InjectAdapter() {
    // The false flag marks this binding as not a singleton, so each get call constructs a fresh
    // helper.
    super("de.raltenia.payment.util.ApplicationInformationHelper",
          "members/de.raltenia.payment.util.ApplicationInformationHelper",
          false,
          ApplicationInformationHelper.class);
  }

  @Override
  public void attach(Linker linker) {
    applicationResources = (Binding<Resources>) linker.requestBinding("android.content.res.Resources",
        ApplicationInformationHelper.class, getClass().getClassLoader());
    packageInfo = (Binding<PackageInfo>) linker.requestBinding("android.content.pm.PackageInfo",
        ApplicationInformationHelper.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(applicationResources);
    getBindings.add(packageInfo);
  }

  @Override
  public ApplicationInformationHelper get() {
    // The arguments follow the @Inject constructor's order: resources first, then package info.
    ApplicationInformationHelper result = new ApplicationInformationHelper(
    		applicationResources.get(),
    		packageInfo.get());
    return result;
  }
}

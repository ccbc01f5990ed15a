/*
 * Registers ParseModule's five provider methods with a Dagger 1 object graph. Each one sits under
 * a string key made of an optional @Backend qualifier, a slash and the provided type. getBindings
 * creates one adapter per key; each adapter holds the module instance and calls its method from
 * get(). The two backend builder adapters first resolve two bindings in attach: the unqualified
 * GsonBuilder and the date deserializer with the same JAVA or PHP qualifier. They report both from
 * getDependencies and pass their values into the module method, so the linker must attach them
 * before any get().
 */
package de.raltenia.payment.injection;

import com.google.gson.GsonBuilder;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import de.raltenia.payment.util.gson.BackendDateDeserializer;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manoslithic implementation of {@link dagger.internal.ModuleAdapter ModuleAdapter} intended for
 * use in an Android application. This class contains all providers, managed scopes, and manages all
 * includes in a single implementation.
 */
public final class ParseModule$$ModuleAdapter extends ModuleAdapter<de.raltenia.payment.injection.ParseModule> {
  /**
   * No members/ keys are listed, so this module injects no classes directly and only contributes
   * bindings.
   */
  private static final String[] INJECTS = {
  };

  private static final Class<?>[] STATIC_INJECTIONS = {
  };

  /**
   * No other modules are included; the GsonBuilder and deserializer keys that the backend builders
   * need are all bound in this same module.
   */
  private static final Class<?>[] INCLUDES = {
  };

  public ParseModule$$ModuleAdapter() {
    // complete=true declares that every dependency is bound inside the module, and library=true
    // keeps bindings that nobody uses from being reported. With overrides=false these bindings do
    // not take precedence over the same keys from other modules.
    super(de.raltenia.payment.injection.ParseModule.class, INJECTS, STATIC_INJECTIONS,
        /*overrides=*/false, INCLUDES, /*complete=*/true, /*library=*/true);
  }

  @Override
  public de.raltenia.payment.injection.ParseModule newModule() {
    // Lets the graph create the module itself through its no-argument constructor.
    return new de.raltenia.payment.injection.ParseModule();
  }

  @Override
  public void getBindings(BindingsGroup map,
      de.raltenia.payment.injection.ParseModule module) {
    // The JAVA and PHP builder keys differ only in the qualifier value. That is how an injection
    // site marked @Backend(JAVA) receives the builder with Java date handling instead of the plain
    // one.
    map.contributeProvidesBinding("@de.raltenia.payment.injection.qualifier.Backend(value=JAVA)/com.google.gson.GsonBuilder",
        new CreateJavaTalnetecBackendEntityGsonBuilderProvidesAdapter(module));
    map.contributeProvidesBinding("@de.raltenia.payment.injection.qualifier.Backend(value=PHP)/com.google.gson.GsonBuilder",
        new CreatePhpTalnetecBackendEntityGsonBuilderProvidesAdapter(module));
    // This plain key is also the one both backend builders request as their base builder.
    map.contributeProvidesBinding("com.google.gson.GsonBuilder", new CreateDefaultGsonBuilderProvidesAdapter(module));
    // The deserializer keys are qualified the same way, so each backend builder asks for its
    // matching deserializer.
    map.contributeProvidesBinding("@de.raltenia.payment.injection.qualifier.Backend(value=JAVA)/de.raltenia.payment.util.gson.BackendDateDeserializer",
        new ProvideJavaBackendDateDeserializerProvidesAdapter(module));
    map.contributeProvidesBinding("@de.raltenia.payment.injection.qualifier.Backend(value=PHP)/de.raltenia.payment.util.gson.BackendDateDeserializer",
        new ProvidePhpBackendDateDeserializerProvidesAdapter(module));
  }

  /**
   * Provides type keys for all callable methods, arguments for which will be supplied automatically
   * by the {@link dagger.internal.Linker}.
   */
  public static final class CreateJavaTalnetecBackendEntityGsonBuilderProvidesAdapter extends ProvidesBinding<com.google.gson.GsonBuilder> implements Provider<com.google.gson.GsonBuilder> {
    /**
     * Module instance whose createJavaTalnetecBackendEntityGsonBuilder method get() calls; it is
     * supplied at construction and never replaced.
     */
    private final de.raltenia.payment.injection.ParseModule module;
    /**
     * Filled in by attach and null until then, so calling get() before attach throws
     * NullPointerException.
     */
    private Binding<com.google.gson.GsonBuilder> defaultGsonBuilder;
    private Binding<de.raltenia.payment.util.gson.BackendDateDeserializer> dateDeserializer;

    public CreateJavaTalnetecBackendEntityGsonBuilderProvidesAdapter(de.raltenia.payment.injection.ParseModule module) {
      // The false argument marks the binding as not singleton, so each get() runs the module
      // method again; the last two arguments name the module class and the method behind it.
      super("@de.raltenia.payment.injection.qualifier.Backend(value=JAVA)/com.google.gson.GsonBuilder", false, "de.raltenia.payment.injection.ParseModule", "createJavaTalnetecBackendEntityGsonBuilder");
      this.module = module;
      // Marks the binding as library so the graph does not report it when nothing injects it.
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Requests the unqualified builder, which resolves to the createDefaultGsonBuilder binding,
      // and below it the JAVA-qualified deserializer; ParseModule is given as the class that
      // requires them.
      defaultGsonBuilder = (Binding<com.google.gson.GsonBuilder>) linker.requestBinding("com.google.gson.GsonBuilder", de.raltenia.payment.injection.ParseModule.class, getClass().getClassLoader());
      dateDeserializer = (Binding<de.raltenia.payment.util.gson.BackendDateDeserializer>) linker.requestBinding("@de.raltenia.payment.injection.qualifier.Backend(value=JAVA)/de.raltenia.payment.util.gson.BackendDateDeserializer", de.raltenia.payment.injection.ParseModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reporting both bindings lets the linker check and link them before this one is used.
      getBindings.add(defaultGsonBuilder);
      getBindings.add(dateDeserializer);
    }

    @Override
    public GsonBuilder get() {
      // Each call gets a new default builder from its unscoped binding; the module then registers
      // the Java deserializer on it and returns that same builder.
      return module.createJavaTalnetecBackendEntityGsonBuilder(
          defaultGsonBuilder.get(), 
          dateDeserializer.get());
    }
  }

  /**
   * Provides type keys for all callable methods, arguments for which will be supplied automatically
   * by the {@link dagger.internal.Linker}.
   */
  public static final class CreatePhpTalnetecBackendEntityGsonBuilderProvidesAdapter extends ProvidesBinding<com.google.gson.GsonBuilder> implements Provider<com.google.gson.GsonBuilder> {
    private final de.raltenia.payment.injection.ParseModule module;
    private Binding<com.google.gson.GsonBuilder> defaultGsonBuilder;
    private Binding<de.raltenia.payment.util.gson.BackendDateDeserializer> dateDeserializer;

    public CreatePhpTalnetecBackendEntityGsonBuilderProvidesAdapter(de.raltenia.payment.injection.ParseModule module) {
      // Same as the Java adapter except for the PHP qualifier, both in its own key and in the
      // deserializer it requests.
      super("@de.raltenia.payment.injection.qualifier.Backend(value=PHP)/com.google.gson.GsonBuilder", false, "de.raltenia.payment.injection.ParseModule", "createPhpTalnetecBackendEntityGsonBuilder");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      defaultGsonBuilder = (Binding<com.google.gson.GsonBuilder>) linker.requestBinding("com.google.gson.GsonBuilder", de.raltenia.payment.injection.ParseModule.class, getClass().getClassLoader());
      // Asking for the PHP-qualified key is what pairs this builder with
      // PhpBackendDateDeserializer.
      dateDeserializer = (Binding<de.raltenia.payment.util.gson.BackendDateDeserializer>) linker.requestBinding("@de.raltenia.payment.injection.qualifier.Backend(value=PHP)/de.raltenia.payment.util.gson.BackendDateDeserializer", de.raltenia.payment.injection.ParseModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(defaultGsonBuilder);
      getBindings.add(dateDeserializer);
    }

    @Override
    public GsonBuilder get() {
      // As in the Java variant, a fresh default builder is obtained and modified on every call, so
      // the two backends never share a builder.
      return module.createPhpTalnetecBackendEntityGsonBuilder(
          defaultGsonBuilder.get(), 
          dateDeserializer.get());
    }
  }

  /**
   * Provides type keys for all callable methods, arguments for which will be supplied automatically
   * by the {@link dagger.internal.Linker}.
   */
  public static final class CreateDefaultGsonBuilderProvidesAdapter extends ProvidesBinding<com.google.gson.GsonBuilder> implements Provider<com.google.gson.GsonBuilder> {
    private final de.raltenia.payment.injection.ParseModule module;

    public CreateDefaultGsonBuilderProvidesAdapter(de.raltenia.payment.injection.ParseModule module) {
      // Has no dependencies, so it needs no attach or getDependencies; each get() returns a new
      // builder with the number, Optional and Uri adapters registered.
      super("com.google.gson.GsonBuilder", false, "de.raltenia.payment.injection.ParseModule", "createDefaultGsonBuilder");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public GsonBuilder get() {
      return module.createDefaultGsonBuilder();
    }
  }

  /**
   * Provides type keys for all callable methods, arguments for which will be supplied automatically
   * by the {@link dagger.internal.Linker}.
   */
  public static final class ProvideJavaBackendDateDeserializerProvidesAdapter extends ProvidesBinding<de.raltenia.payment.util.gson.BackendDateDeserializer> implements Provider<de.raltenia.payment.util.gson.BackendDateDeserializer> {
    private final de.raltenia.payment.injection.ParseModule module;

    public ProvideJavaBackendDateDeserializerProvidesAdapter(de.raltenia.payment.injection.ParseModule module) {
      // Unscoped like the other bindings, so each request yields a new
      // JavaBackendDateDeserializer.
      super("@de.raltenia.payment.injection.qualifier.Backend(value=JAVA)/de.raltenia.payment.util.gson.BackendDateDeserializer", false, "de.raltenia.payment.injection.ParseModule", "provideJavaBackendDateDeserializer");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public BackendDateDeserializer get() {
      return module.provideJavaBackendDateDeserializer();
    }
  }

  /**
   * Provides type keys for all callable methods, arguments for which will be supplied automatically
   * by the {@link dagger.internal.Linker}.
   */
  public static final class ProvidePhpBackendDateDeserializerProvidesAdapter extends ProvidesBinding<de.raltenia.payment.util.gson.BackendDateDeserializer> implements Provider<de.raltenia.payment.util.gson.BackendDateDeserializer> {
    private final de.raltenia.payment.injection.ParseModule module;

    public ProvidePhpBackendDateDeserializerProvidesAdapter(de.raltenia.payment.injection.ParseModule module) {
      // Each get() creates a new PhpBackendDateDeserializer.
      super("@de.raltenia.payment.injection.qualifier.Backend(value=PHP)/de.raltenia.payment.util.gson.BackendDateDeserializer", false, "de.raltenia.payment.injection.ParseModule", "providePhpBackendDateDeserializer");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public BackendDateDeserializer get() {
      return module.providePhpBackendDateDeserializer();
    }
  }
}

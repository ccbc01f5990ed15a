/*
 * Dagger binding that builds EventModel through its four-argument constructor. The linker first
 * calls attach to look up bindings for Context, Resources, ContentResolver and Gson by their key
 * strings. getDependencies reports those four so they are resolved first, and get then passes each
 * binding's current value to the constructor.
 */
package de.raltenia.payment.communication.tracking;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;

import com.google.gson.Gson;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<EventModel>} implementation which creates {@link EventModel}
 * through its {@code @Inject}-annotated constructor.
 */
public final class EventModel$$InjectAdapter extends Binding<EventModel> implements Provider<EventModel> {
  private Binding<Context> context;
  private Binding<Resources> resources;
  private Binding<ContentResolver> contentResolver;
  private Binding<Gson> gson;

  public EventModel$$InjectAdapter() {
    // The first key is the provide key and the second the members-injection key. true marks the
    // binding as a singleton, matching the Singleton annotation on EventModel.
    super("de.raltenia.payment.communication.tracking.EventModel", "members/de.raltenia.payment.communication.tracking.EventModel", true, EventModel.class);
  }

  @Override
  public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("android.content.Context", EventModel.class, getClass().getClassLoader());
    resources = (Binding<Resources>) linker.requestBinding("android.content.res.Resources", EventModel.class, getClass().getClassLoader());
    contentResolver = (Binding<ContentResolver>) linker.requestBinding("android.content.ContentResolver", EventModel.class, getClass().getClassLoader());
    gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", EventModel.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    getBindings.add(resources);
    getBindings.add(contentResolver);
    getBindings.add(gson);
  }

  @Override
  public EventModel get() {
    // Uses only the constructor; no field injection happens.
    EventModel result = new EventModel(context.get(), resources.get(), contentResolver.get(), gson.get());
    return result;
  }

}

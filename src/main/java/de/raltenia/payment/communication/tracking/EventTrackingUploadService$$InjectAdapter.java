/*
 * Lets Dagger build and fill an EventTrackingUploadService. attach asks the linker for the
 * CommandExecutor binding, and getDependencies reports it as a members-injection dependency. get
 * creates the service with its no-argument constructor, then calls injectMembers to set its
 * mCommandExecutor field. attach must run before get or injectMembers, because until then the
 * binding field is null.
 */
package de.raltenia.payment.communication.tracking;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.communication.command.CommandExecutor;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger Adapter for EventTrackingUploadService.
 */
public final class EventTrackingUploadService$$InjectAdapter
        extends Binding<EventTrackingUploadService>
        implements MembersInjector<EventTrackingUploadService>, Provider<EventTrackingUploadService>
{
    private Binding<CommandExecutor> mCommandExecutor;
    
    public EventTrackingUploadService$$InjectAdapter()
    {
        // Registers under the provider key and under the members/ key for the class. NOT_SINGLETON
        // means every get call yields a new instance.
        super("de.raltenia.payment.communication.tracking.EventTrackingUploadService",
                "members/de.raltenia.payment.communication.tracking.EventTrackingUploadService", NOT_SINGLETON,
                EventTrackingUploadService.class);
    }
    
    @Override
    public void attach(Linker linker)
    {
        mCommandExecutor = (Binding<CommandExecutor>)linker.requestBinding(
                "de.raltenia.payment.communication.command.CommandExecutor", EventTrackingUploadService.class,
                getClass().getClassLoader());
    }
    
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        injectMembersBindings.add(mCommandExecutor);
    }
    
    @Override
    public EventTrackingUploadService get()
    {
        EventTrackingUploadService result = new EventTrackingUploadService();
        injectMembers(result);
        return result;
    }
    
    @Override
    public void injectMembers(EventTrackingUploadService object)
    {
        object.mCommandExecutor = mCommandExecutor.get();
    }
}

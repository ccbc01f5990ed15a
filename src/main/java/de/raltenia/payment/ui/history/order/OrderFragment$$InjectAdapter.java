/*
 * Dagger binding for OrderFragment that builds the fragment or fills its injected fields. attach
 * resolves the three dependency bindings through the linker, getDependencies reports them as
 * member-injection dependencies, and injectMembers copies each binding's current value into the
 * matching package-visible field.
 */
package de.raltenia.payment.ui.history.order;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.raltenia.payment.logic.data.RegisterDeviceId;
import de.raltenia.payment.ui.history.refund.RefundProcessingPresenter;

import java.util.Set;

import javax.inject.Provider;

public final class OrderFragment$$InjectAdapter extends Binding<OrderFragment> implements MembersInjector<OrderFragment>, Provider<OrderFragment>  
{  
    /**
     * Stay null until attach runs, so get and injectMembers only work after linking.
     */
    private Binding<RefundProcessingPresenter> mRefundProcessingPresenter;
    private Binding<OrderRefundPresenter> mOrderRefundPresenter;
    private Binding<RegisterDeviceId> mRegisterDeviceId;

    public OrderFragment$$InjectAdapter()  
    {  
        // The false flag marks the binding as not a singleton, so each get call creates a fresh
        // fragment.
        super("de.raltenia.payment.ui.history.order.OrderFragment", "members/de.raltenia.payment.ui.history.order.OrderFragment", false, OrderFragment.class);  
    }  

    @Override
    @SuppressWarnings("unchecked")
	public void attach(Linker linker)  
    {  
        // Each key is a fully qualified class name, and OrderFragment is passed as the type that
        // requires it.
        mRefundProcessingPresenter = (Binding<RefundProcessingPresenter>)linker.requestBinding("de.raltenia.payment.ui.history.refund.RefundProcessingPresenter", OrderFragment.class, getClass().getClassLoader());
        mOrderRefundPresenter = (Binding<OrderRefundPresenter>)linker.requestBinding("de.raltenia.payment.ui.history.order.OrderRefundPresenter", OrderFragment.class, getClass().getClassLoader());
        mRegisterDeviceId = (Binding<RegisterDeviceId>)linker.requestBinding("de.raltenia.payment.logic.data.RegisterDeviceId", OrderFragment.class, getClass().getClassLoader());
    }  

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)  
    {  
        // All three go into the members set because they are injected into fields, not constructor
        // arguments.
        injectMembersBindings.add(mRefundProcessingPresenter);  
        injectMembersBindings.add(mOrderRefundPresenter);  
        injectMembersBindings.add(mRegisterDeviceId);
    }  

    @Override
    public OrderFragment get()  
    {  
        // Uses the no-argument constructor, then injects fields the same way as an externally
        // created fragment.
        OrderFragment result = new OrderFragment();  
        injectMembers(result);  
        return result;  
    }  

    @Override
    public void injectMembers(OrderFragment object)  
    {  
        object.mRefundProcessingPresenter = mRefundProcessingPresenter.get();
        object.mOrderRefundPresenter = mOrderRefundPresenter.get();
        object.mRegisterDeviceId = mRegisterDeviceId.get();
    }  
}

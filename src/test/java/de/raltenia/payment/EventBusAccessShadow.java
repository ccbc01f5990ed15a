package de.raltenia.payment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Method;
import java.util.List;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The phone's part: Android's runtime lets reflection call a public method of a private class
 * (the app's EventBus subscribers such as PaymentActivity's logout catcher rely on it); the JVM
 * refuses it. The subscriber methods EventBus finds are made accessible, as on the phone.
 */
@Implements(className = "de.greenrobot.event.SubscriberMethodFinder", isInAndroidSdk = false)
public class EventBusAccessShadow {

    @RealObject
    private Object finder;

    @Implementation
    protected List<?> findSubscriberMethods(Class<?> subscriberClass) {
        List<?> found = reflector(Finder.class, finder).findSubscriberMethods(subscriberClass);
        for (Object subscriberMethod : found) {
            ((Method) ReflectionHelpers.getField(subscriberMethod, "method")).setAccessible(true);
        }
        return found;
    }

    @ForType(className = "de.greenrobot.event.SubscriberMethodFinder")
    interface Finder {
        @Direct
        List<?> findSubscriberMethods(Class<?> subscriberClass);
    }
}

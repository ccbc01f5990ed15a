/*
 * One method accepting any object; implementers define what it does.
 */
package de.raltenia.payment.ui.capability;

public interface InjectCapable {
    void inject(Object object);
}

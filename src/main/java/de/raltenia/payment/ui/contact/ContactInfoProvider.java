/*
 * Supplies the contact details for a country code as an RxJava Observable.
 */
package de.raltenia.payment.ui.contact;

import de.raltenia.payment.ui.util.ContactInfo;

import rx.Observable;

public interface ContactInfoProvider {
    Observable<ContactInfo> getContactInfo(String iso3Locale);
}

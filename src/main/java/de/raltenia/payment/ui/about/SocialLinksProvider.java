package de.raltenia.payment.ui.about;

import de.raltenia.payment.ui.util.LanguageSocialLinks;

import rx.Observable;

/**
 * Source of the social links on the about screen, looked up by merchant country and language.
 */
public interface SocialLinksProvider {

    /**
     * @param countryCode as sent in MerchantData, used to look up country social entries
     * @param language normally the language of OS, but could be any String
     * @return all set of social networks that could be found for countryCode and language
     */
    Observable<LanguageSocialLinks> getSocialLinks(final String countryCode, final String language);

}

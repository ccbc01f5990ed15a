/*
 * Orders accounts alphabetically by formatted full name, lowercasing both names so case is
 * ignored.
 */
package de.raltenia.payment.logic.data;

import java.util.Comparator;

public class AccountDataComparator implements Comparator<AccountData> {

    @Override
    public int compare(AccountData contactOne, AccountData contactTwo) {
        return contactOne.formattedName().toLowerCase().compareTo(contactTwo.formattedName().toLowerCase());
    }
}

/*
 * Joins a city and zip code in the order and with the separator used by the given country, with
 * zip code, a space and the city as the default.
 */
package de.raltenia.payment.logic.printer.receipt;

public class ReceiptUtil {

    public static String constructCityZipcodeString(String city, String zipCode, String country) {

        String constructedAddress;

        // The country must be non-null, since a switch on a null string throws
        // NullPointerException.
        switch (country) {
            case "DE":
            case "NL":
            case "IT":
            case "PL":
                constructedAddress = zipCode + " " + city;
                break;
            case "ES":
                constructedAddress = zipCode + "\n" + city;
                break;
            case "UK":
            case "GB":
            case "IE":
                constructedAddress = city + "\n" + zipCode;
                break;
            default:
                constructedAddress = zipCode + " " + city;
                break;
        }

        return constructedAddress;
    }


}

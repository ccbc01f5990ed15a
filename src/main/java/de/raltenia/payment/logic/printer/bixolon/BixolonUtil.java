/*
 * Replaces Polish letters that carry diacritics with their plain ASCII base letters before the
 * text is sent to the Bixolon printer.
 */
package de.raltenia.payment.logic.printer.bixolon;

public class BixolonUtil {

    /**
     * Each letter is a single char replacement, so "żółć" becomes "zolc"; other characters pass
     * through unchanged, and a null text throws NullPointerException.
     */
    public static String replacePolishCharacters(String text) {
        return text.replace('ł', 'l')
                .replace('Ł', 'L')
                .replace('ć', 'c')
                .replace('ą', 'a')
                .replace('ę', 'e')
                .replace('ś', 's')
                .replace('ń', 'n')
                .replace('ó', 'o')
                .replace('ź', 'z')
                .replace('ż', 'z')
                .replace('Ć', 'C')
                .replace('Ą', 'A')
                .replace('Ę', 'E')
                .replace('Ś', 'S')
                .replace('Ń', 'N')
                .replace('Ó', 'O')
                .replace('Ź', 'Z')
                .replace('Ż', 'Z');
    }
}

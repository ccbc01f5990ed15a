package de.raltenia.payment.event.notification;

/**
 * Posted when the login answers that the merchant has moved to another app; carries the
 * credentials the migration page is opened with.
 */
public class MerchantMigrationEvent {

    private final String username;
    private final String password;

    public MerchantMigrationEvent(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}

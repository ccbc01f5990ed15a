package de.raltenia.payment.communication.api;

/**
 * An API key for communication with the backend server using the REST API
 */
public class ApiKey {
    /**
     * Has no initializer, so getApiKey returns null until the field is set.
     */
    private String apiKey;

    public String getApiKey() {
        return apiKey;
    }
}

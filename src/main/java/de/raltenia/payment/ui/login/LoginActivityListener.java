package de.raltenia.payment.ui.login;

/**
 * Callback interface for the registration fragments
 *
 */
public interface LoginActivityListener {

    /**
     * Asks the user whether to leave the web registration
     * */
    void cancelRegistration();

    /**
     * Once the login button has been clicked, this method will be invoked to perform the actual
     * login
     *
     * @param inUsername
     *            username entered to perform a login
     * @param inPassword
     *            password entered to perform a login
     */
    void doLogin(String inUsername, String inPassword);

    /**
     * Pops the web registration fragment
     */
    void popToLoginFragment();

    /**
     * Shows error alert dialog
     * 
     * @param inTitle
     *            Alert title
     * @param inMessage
     *            Alert message
     */
    void showError(String inTitle, String inMessage);

    /**
     * Shows the web registration form
     */
    void showWebForm();
    
}

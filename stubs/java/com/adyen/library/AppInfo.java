// Stand-in for the payment terminal SDK's AppInfo (com.adyen.library), an SDK no registry serves:
// what the stand-in library reports about a registered app.
package com.adyen.library;

public class AppInfo {

    private final String appName;
    private final String merchantAccount;
    private final String userName;

    public AppInfo(String appName, String merchantAccount, String userName) {
        this.appName = appName;
        this.merchantAccount = merchantAccount;
        this.userName = userName;
    }

    @Override
    public String toString() {
        return "AppInfo{appName=" + appName + ", merchantAccount=" + merchantAccount + ", userName=" + userName + "}";
    }
}

// Stand-in for the Answers analytics kit's LoginEvent, which no registry serves: method, success and
// string attributes, logged by Answers.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class LoginEvent {

    private String method;
    private Boolean success;
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();

    public LoginEvent putMethod(String method) {
        this.method = method;
        return this;
    }

    public LoginEvent putSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public LoginEvent putCustomAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return "LoginEvent{method=" + method + ", success=" + success + ", attributes=" + attributes + "}";
    }
}

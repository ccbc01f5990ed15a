// Stand-in for the Answers analytics kit's CustomEvent, which no registry serves: a named event with
// string attributes, logged by Answers.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomEvent {

    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();

    public CustomEvent(String name) {
        this.name = name;
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return "CustomEvent{name=" + name + ", attributes=" + attributes + "}";
    }
}

// Stand-in for Intercom's UserAttributes (not served): custom attributes by name.
package io.intercom.android.sdk;

public class UserAttributes {
    public static class Builder {
        public Builder withCustomAttribute(String key, Object value) {
            return this;
        }

        public UserAttributes build() {
            return new UserAttributes();
        }
    }
}

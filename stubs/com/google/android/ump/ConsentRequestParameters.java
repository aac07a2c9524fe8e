/*
 * Stand-in for Google's User Messaging Platform (see Settings): the parameters of a consent
 * info update, which the stand-in's answer does not depend on.
 */
package com.google.android.ump;

public class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static class Builder {

        public Builder setTagForUnderAgeOfConsent(boolean tag) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}

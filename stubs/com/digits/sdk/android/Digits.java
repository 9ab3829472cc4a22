// Stand-in for the Digits kit of Fabric: phone sign-in through Digits is not rebuilt; the app's
// phone sign-in goes through the AuthUI stand-in instead. This only lets the kit be built and
// handed to Fabric.with.
package com.digits.sdk.android;

import io.fabric.sdk.android.Kit;

public class Digits extends Kit {

    private Digits() {
    }

    public static class Builder {

        public Builder withTheme(int themeResId) {
            return this;
        }

        public Digits build() {
            return new Digits();
        }
    }
}

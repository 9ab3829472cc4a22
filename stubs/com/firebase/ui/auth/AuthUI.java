// Stand-in for FirebaseUI's AuthUI: phone sign-in is not rebuilt. The sign-in Intent opens
// PhoneSignInActivity, a plain screen that returns the number typed; no code is sent or checked.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

public class AuthUI {

    public static final String PHONE_VERIFICATION_PROVIDER = "phone";

    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static class IdpConfig {

        private IdpConfig() {
        }

        public static class Builder {

            public Builder(String providerId) {
            }

            public Builder setParams(Bundle params) {
                return this;
            }

            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }

    public class SignInIntentBuilder {

        private int theme;

        public SignInIntentBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public SignInIntentBuilder setLogo(int logo) {
            return this;
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            return this;
        }

        public Intent build() {
            // The real library takes its Context from FirebaseApp; the stand-in asks the running
            // process for its Application so the Intent can name the sign-in screen.
            Context context;
            try {
                context = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            Intent intent = new Intent(context, PhoneSignInActivity.class);
            intent.putExtra(PhoneSignInActivity.EXTRA_THEME, theme);
            return intent;
        }
    }
}

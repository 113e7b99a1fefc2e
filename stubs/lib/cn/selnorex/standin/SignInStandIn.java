package cn.selnorex.standin;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.UUID;

/**
 * Stands in for the Facebook, Twitter, Google and QQ sign-in services, whose SDKs no registry here
 * serves, and for WeChat's OAuth service that trades the code its app answers (a sign-in service
 * is not rebuilt). Signing in answers the account this phone holds at
 * that provider: its id and its access token, made once per provider and kept on the phone, so
 * a second sign-in answers the same account.
 */
public final class SignInStandIn {
    private static final String PREFS = "sign_in_stand_in";

    /** An account at a provider, as its SDK hands it back after sign-in. */
    public static final class Account {
        public final String provider;
        public final String id;
        public final String token;

        Account(String provider, String id, String token) {
            this.provider = provider;
            this.id = id;
            this.token = token;
        }
    }

    private SignInStandIn() {
    }

    public static Account signIn(Context context, String provider) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(provider + ".id", null);
        String token = prefs.getString(provider + ".token", null);
        if (id == null || token == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            token = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            prefs.edit().putString(provider + ".id", id).putString(provider + ".token", token).apply();
        }
        return new Account(provider, id, token);
    }
}

// Stand-in for Google Sign-In: sign-in is not rebuilt here. The account chosen in the host's account
// picker becomes the signed-in one, kept in this stand-in's own preferences across screens and launches.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    static final String EMAIL = "email";
    private static final int SIGN_IN_CANCELLED = 12501;
    private static Context context;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        context = activity.getApplicationContext();
        return new GoogleSignInClient(context);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (email == null) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED));
        }
        accounts(context).edit().putString(EMAIL, email).commit();
        return new Task<>(new GoogleSignInAccount(email), null);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String email = accounts(context).getString(EMAIL, null);
        return email == null ? null : new GoogleSignInAccount(email);
    }

    static SharedPreferences accounts(Context context) {
        return context.getSharedPreferences("gms_sign_in", Context.MODE_PRIVATE);
    }
}

// Stand-in for Google's sign-in client: sign-in is not rebuilt here. It signs in through the host's
// account picker and signs out by forgetting the kept account.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"},
                null, null, null, null);
    }

    public Task<Void> signOut() {
        GoogleSignIn.accounts(context).edit().remove(GoogleSignIn.EMAIL).commit();
        return new Task<>(null, null);
    }
}

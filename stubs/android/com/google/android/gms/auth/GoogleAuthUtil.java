/*
 * Stand-in for Play Services' GoogleAuthUtil: the token is the one the device's own AccountManager
 * holds for the account and scope.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleAuthUtil {

    /**
     * Unlike Play Services, this does not refuse the main thread, and it only peeks a cached
     * token; nothing is ever fetched.
     */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        AccountManager accountManager = AccountManager.get(context);
        for (Account account : accountManager.getAccountsByType("com.google")) {
            if (account.name.equals(accountName)) {
                String token = accountManager.peekAuthToken(account, scope);
                if (token == null) {
                    Intent consent = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)
                            .putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName)
                            .putExtra(AccountManager.KEY_AUTH_TOKEN_LABEL, scope);
                    throw new UserRecoverableAuthException("No token for " + scope, consent);
                }
                return token;
            }
        }
        throw new GoogleAuthException("Unknown account " + accountName);
    }
}

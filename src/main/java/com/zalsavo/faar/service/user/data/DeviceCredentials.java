/*
 * Creates a user name and a password the first time each is asked for and stores them. From then
 * on it returns the stored values, so the same credentials survive restarts.
 */
package com.zalsavo.faar.service.user.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalsavo.faar.service.common.UserContextConfig;

import java.util.UUID;

/**
 * Credentials made once per installation: a random user name in the configured e-mail domain and a
 * random password, kept in the preferences "com.zalsavo.faar.credentials".
 */
public class DeviceCredentials implements CredentialsSource {
    private final SharedPreferences prefs;
    private final UserContextConfig config;

    public DeviceCredentials(Context context, UserContextConfig config) {
        this.prefs = context.getSharedPreferences("com.zalsavo.faar.credentials", Context.MODE_PRIVATE);
        this.config = config;
    }

    /**
     * Synchronized, so two first calls cannot store different values. commit writes synchronously,
     * so the value is saved before it is returned.
     */
    private synchronized String value(String key, String created) {
        String value = prefs.getString(key, null);
        if (value == null) {
            value = created;
            prefs.edit().putString(key, value).commit();
        }
        return value;
    }

    @Override
    public String getUsername() {
        // A new UUID is made on every call but kept only when nothing is stored yet. The domain is
        // appended with no separator, giving the 36-character UUID followed directly by the
        // domain.
        return value("username", UUID.randomUUID().toString() + config.getCredentialEmailDomain());
    }

    @Override
    public String getPassword() {
        return value("password", UUID.randomUUID().toString());
    }
}

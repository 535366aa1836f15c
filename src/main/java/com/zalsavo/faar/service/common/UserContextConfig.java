/*
 * Loads the app's user-context settings from a bundled asset properties file and exposes them as
 * typed getters, each with a fallback when its key is absent. The public constructor reads the
 * asset first, hands the resulting Properties to a ServiceConfig for base-URL resolution, and only
 * then stores the Context, which getContextServiceIntentAction later needs for the package name.
 * Boolean getters accept 'true' in any letter case and treat every other value as false.
 */
package com.zalsavo.faar.service.common;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class UserContextConfig {
    // ////////////////////////////////////////
    // Class Constants
    // ////////////////////////////////////////

    /**
     * Local, java properties file.
     */
    private static final String LOCAL_PROPERTIES_FILE = "properties/local.properties";

    /**
     * Default properties file provided by resource location.
     */
    private static final String DEFAULT_PROPERTIES_FILE = "properties/usercontext.properties";

    private static final String APP_KEY_PROPERTY_NAME = "app.key";

    private static final String CUSTOM_OPT_IN_FLOW = "custom.opt.in.flow";

    private static final String COMMUNICATIONS_DISABLED = "communications.disabled";

    private static final String PLACE_STATE_AVAILABLE_ON_SERVER = "place.state.available.on.server";

    private static final String EXTRA_EXIT_DELAY = "extra.exit.delay";

    private static final String BACKGROUND_GEOFENCING_DISABLED = "background.geofencing.disabled";

    private static final String APP_CAPABILITIES = "app.capabilities";
    private static final String USER_CREDENTIALS_EMAIL_DOMAIN = "user.credential.email.domain";
    private static final String CLIENT_MODE = "client.mode";

    private static final String DEFAULT_CAPABILITIES = "";
    private static final String DEFAULT_CREDENTIALS_EMAIL_DOMAIN = "@users.example";

    private static final String ALLOW_LIBERAL_PLACE_EVENTS_WHEN_WIFI_OFF = "allow.liberal.place.events.when.wifi.off";

    private static final String SERVER_MODE = "server";
    private static final String CLIENT_MODE_CLIENT = "client";

    private static final String CONTEXT_SERVICE_INTENT_ACTION = "context.service.intent.action";

    private static final String USER_CONTEXT_SERVICE_INTENT_PATTERN =
        "%s.%s";
    private static final String SERVICE_SUFFIX = "service.USER_CONTEXT_SERVICE";

    /**
     * The fallback exit delay of 15 * 60 = 900, used by getExitDelay when the key is missing or is
     * not a whole number.
     */
    private static final long DEFAULT_EXIT_DELAY = 15 * 60;

    private static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(UserContextConfig.class);
    private Properties properties;
    private final ServiceConfig config;
    private Context context;

    public UserContextConfig(Context context) {
        // The delegated constructor runs first, so properties and config exist before the context
        // field is set. A null context makes loadProperties fail inside its catch and return empty
        // properties.
        this(loadProperties(context));
        this.context = context;

    }

    private UserContextConfig(Properties props) {
        properties = props;
        config = new ServiceConfig(properties);
    }

    /**
     * Tries usercontext.properties first and opens local.properties only if that open throws
     * IOException. Any other failure, including a failed fallback open or a failed load, is
     * caught, and the Properties object is returned as it stands.
     */
    private static Properties loadProperties(Context context) {
        Properties localProperties = new Properties();
        try {
            InputStream inStream;
            try {
                inStream = context.getAssets().open(DEFAULT_PROPERTIES_FILE);
            } catch (IOException e) {
                // fall back to the local properties file
                inStream = context.getAssets().open(LOCAL_PROPERTIES_FILE);
            }
            try {
                localProperties.load(inStream);
            } finally {
                // Closed in finally so the stream is released whether or not load succeeds.
                inStream.close();
            }
        } catch (Exception e) {
            // no properties file: keep the empty properties
        }
        return localProperties;
    }

    /**
     * Get the App Key.
     */
    public final String getAppKey() {
        // Falls back to the literal placeholder YOUR_APP_KEY when app.key is missing.
        return properties.getProperty(APP_KEY_PROPERTY_NAME, "YOUR_APP_KEY");
    }

    /**
     * Get the custom opt-in flow boolean flag.
     *
     * @return True to use a custom opt-in flow.
     */
    public final boolean isCustomOptInFlow() {
        return Boolean.parseBoolean(properties.getProperty(CUSTOM_OPT_IN_FLOW, "false"));
    }

    public final boolean isCommunicationsDisabled() {
        return Boolean.parseBoolean(properties.getProperty(COMMUNICATIONS_DISABLED, "false"));
    }

    public final boolean isPlaceStateAvailableOnServer() {
        return Boolean.parseBoolean(properties.getProperty(PLACE_STATE_AVAILABLE_ON_SERVER, "false"));
    }
    
    
    
    public final boolean isBackgroundGeofencingDisabled() {
        return Boolean.parseBoolean(properties.getProperty(BACKGROUND_GEOFENCING_DISABLED, "false"));
    }

    /**
     * Get the application's capabilities.
     *
     * @return The app's capabilities, defaults to empty string if none found in property.
     */
    public final String getAppCapabilities() {
        return properties.getProperty(APP_CAPABILITIES, DEFAULT_CAPABILITIES);
    }

    /**
     * Get the email domain to use for user credentials
     *
     * @return The configured domain string, or a default.
     */
    public final String getCredentialEmailDomain() {
        return properties.getProperty(USER_CREDENTIALS_EMAIL_DOMAIN, DEFAULT_CREDENTIALS_EMAIL_DOMAIN);
    }

    /**
     * Get the Base Url for the required environment
     */
    public final String getConfigBaseUrl() {
        // Delegates to the ServiceConfig built from these same properties, so env and the override
        // keys come from the same asset file.
        return config.getBaseUrl();
    }

    public final String getClientMode() {
        // A missing client.mode means server mode.
        return properties.getProperty(CLIENT_MODE, SERVER_MODE);
    }

    public final boolean isServerMode() {
        return SERVER_MODE.equals(getClientMode());
    }

    public final boolean isClientMode() {
        // Matching is exact and case-sensitive, so a value such as 'Client' or 'hybrid' makes both
        // isServerMode and isClientMode false.
        return CLIENT_MODE_CLIENT.equals(getClientMode());
    }

    public final String getContextServiceIntentAction() {
        // When the key is absent, the action is '<package>.service.USER_CONTEXT_SERVICE', for
        // example com.example.app.service.USER_CONTEXT_SERVICE. The default argument is built
        // before the lookup, so the package name is read even when the key is present, and this
        // needs a non-null Context.
        return properties.getProperty(
            CONTEXT_SERVICE_INTENT_ACTION, 
            String.format(USER_CONTEXT_SERVICE_INTENT_PATTERN, context.getPackageName(), SERVICE_SUFFIX));
    }

    public final boolean hasExitDelay() {
        // True whenever the key is present, even if its value is not a number and getExitDelay
        // would fall back to 900.
        return properties.getProperty(EXTRA_EXIT_DELAY) != null;
    }

    public final boolean isLiberalPlaceEventsWhenWifiOff() {
        return Boolean.parseBoolean(properties.getProperty(ALLOW_LIBERAL_PLACE_EVENTS_WHEN_WIFI_OFF, "false"));
    }

    public final long getExitDelay() {
        String interval = properties.getProperty(EXTRA_EXIT_DELAY, String.valueOf(DEFAULT_EXIT_DELAY));
        // Worked cases: a missing key gives 900, '30' gives 30, and 'ten' gives 900 through the
        // caught NumberFormatException.
        long result = DEFAULT_EXIT_DELAY;
        try {
            result = Long.valueOf(interval);
        } catch (NumberFormatException e) {
            // fall back to default exit delay
        }
        return result;
    }
}

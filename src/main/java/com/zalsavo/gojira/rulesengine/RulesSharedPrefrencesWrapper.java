package com.zalsavo.gojira.rulesengine;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The rule engine's settings in the "RuleEnginePrefs" preferences: the version (ETag) of the
 * downloaded rules and the path of the external rules file.
 */
public class RulesSharedPrefrencesWrapper {
    private static final String PREFS_NAME = "RuleEnginePrefs";
    private static final String RULES_VERSION = "RULES_VERSION";
    private static final String EXTERNAL_RULES_FILENAME = "EXTERNAL_RULES_FILENAME";

    private final SharedPreferences prefs;

    public RulesSharedPrefrencesWrapper(final Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The version of the rules in use; empty before any rules were downloaded.
     */
    public String getRulesVersion() {
        return prefs.getString(RULES_VERSION, "");
    }

    public void setRulesVersion(final String version) {
        prefs.edit().putString(RULES_VERSION, version).commit();
    }

    /**
     * The full path of the external rules file, or null while there is none.
     */
    public String getExternalRulesFilename() {
        return prefs.getString(EXTERNAL_RULES_FILENAME, null);
    }

    void setExternalRulesFilename(final String filename) {
        prefs.edit().putString(EXTERNAL_RULES_FILENAME, filename).commit();
    }
}

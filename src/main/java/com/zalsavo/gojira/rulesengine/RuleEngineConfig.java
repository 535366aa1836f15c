package com.zalsavo.gojira.rulesengine;

import android.content.Context;

import com.fenrirel.profileengine.InvalidRuleException;

import java.io.File;

/**
 * Which rules file the rule engine reads. An external file replaces the built-in rules once it
 * has been accepted.
 */
public class RuleEngineConfig {
    private final RulesSharedPrefrencesWrapper prefs;

    public RuleEngineConfig(final Context context) {
        prefs = new RulesSharedPrefrencesWrapper(context);
    }

    /**
     * Accepts the file at the given full path as the rules to use from now on. A missing,
     * unreadable or empty file holds no rules and is refused, leaving the current rules in place.
     */
    public void setExternalRuleFile(final String filename) throws InvalidRuleException {
        final File file = new File(filename);
        if (!file.isFile() || !file.canRead() || file.length() == 0) {
            throw new InvalidRuleException("No rules in " + filename);
        }
        prefs.setExternalRulesFilename(filename);
    }
}

package com.fenrirel.profileengine;

/**
 * A rules file the rule engine can't use.
 */
public class InvalidRuleException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidRuleException(final String message) {
        super(message);
    }
}

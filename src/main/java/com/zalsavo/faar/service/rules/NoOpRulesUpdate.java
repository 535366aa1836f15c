package com.zalsavo.faar.service.rules;

/**
 * Implementation of RulesUpdate that does nothing.
 */
public final class NoOpRulesUpdate implements RulesUpdate {
    /**
     * Calling update leaves the current rules and the stored version untouched.
     */
    @Override
    public final void update() {
        // This is a no-op 
    }
}

package com.zalsavo.faar.service.rules;

/**
 * Logic for updating the rules.
 */
public interface RulesUpdate {
	/**
	 * Downloads a new set of rules if they exist and updates the rules.
	 */
	void update();
}

package com.zalsavo.faar.jobs.impl;

/**
 * Passed to JobTimeCalculator; carries no state.
 */
public final class JobSchedulerHook {

}

/*
 * Runs an ordered list of chain links over one shared event list and times each run. runChain
 * starts the timer and calls process on each link in list order until one returns false. It then
 * prepares every link in reverse order with the prepare preferences, and stops the timer. passFix
 * hands a fix to the coordinator's passive path and then prepares all links the same way. stopAll
 * finishes the links in reverse order.
 */
package com.zalsavo.faar.service.location.chain;

import com.zalsavo.faar.service.location.ChainLink;
import com.zalsavo.faar.service.location.LocationFix;
import com.zalsavo.faar.service.location.PlaceEvent;
import com.zalsavo.faar.service.location.prefs.ConsumptionPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Start the chain and determine if at a place.
 */
public class ChainRunner {

	private static final Logger LOG = LoggerFactory.getLogger(ChainRunner.class);
	
	private final PlaceEventCoordinator passiveFixer;
	private final FixTimer clock;
	private ConsumptionPreferences preparePreferences;
	private ConsumptionPreferences finishPreferences;
	private final ArrayList<ChainLink> monitors;

	public ChainRunner(final List<ChainLink> links, final PlaceEventCoordinator passiveFixer, final FixTimer clock,
			final ConsumptionPreferences preparePreferences, final ConsumptionPreferences finishPreferences) {
		this.passiveFixer = passiveFixer;
		this.clock = clock;
		this.preparePreferences = preparePreferences;
		this.finishPreferences = finishPreferences;
		// Copied into its own list, so later changes to the caller's list do not change the chain.
		this.monitors = new ArrayList<ChainLink>(links);
	}

	
	private void startAll() {
		// Walks from the last link to the first, so links are prepared in the reverse of their
		// processing order.
		for (int i = this.monitors.size() - 1; i >= 0 ; i--) {
			this.monitors.get(i).prepare(this.preparePreferences);
		}
	}

	
	public final void stopAll() {
		for (int i = this.monitors.size() - 1; i >= 0 ; i--) {
			this.monitors.get(i).finish(this.finishPreferences);
		}
	}

	/** run the monitor chain; a link returning false skips the links after it */
	public final void runChain(final List<PlaceEvent> events) {

		this.clock.start();

		boolean proceed = true;
		for (ChainLink monitor : this.monitors) {
			if (proceed) {
				// Once a link returns false, proceed stays false and no later link is called; with
				// links A, B and C where B returns false, C never runs.
				proceed = monitor.process(this.preparePreferences, events);
			}
		}

		// Every link is prepared after the pass, whether or not the pass reached it.
		this.startAll();
		this.clock.stop();
	}

	/** collects events for a passive fix. */
	public final void passFix(final List<PlaceEvent> events, final LocationFix fix) {

		this.passiveFixer.usePassiveFix(events, fix);
		this.startAll();
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append("Chain:").append(System.getProperty("line.separator"));
		return str.toString();
	}
}

package com.zalsavo.gojira.rulesengine.datasources.impl;

import com.qualcomm.denali.contextEngineService.DenaliContextEngineService;
import com.qualcomm.denali.cxsinterface.DenaliContextEngineServiceConstants;
import com.qualcomm.denali.cxsinterface.PointsOfInterestQueryInterface;
import com.qualcomm.denali.cxsinterface.PointsOfInterestQueryResult;
import com.zalsavo.gojira.util.EmptyIterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Reads the rules engine's data from the Denali engine's query plugins.
 */
public class DenaliDataSourceImpl {
    private static final Logger LOG = LoggerFactory.getLogger(DenaliDataSourceImpl.class);
    private static final String POINTS_OF_INTEREST_PLUGIN =
        "com.qualcomm.denali.contextEngineService.PointsOfInterestQueryImpl";
    /** GetTopPointsOfInterest: any contact, any charge time, no limit on the count. */
    private static final int ANY_CONTACT = 0;
    private static final int ANY_CHARGE_TIME = 3;
    private static final int ALL_RESULTS = -1;

    private final DenaliContextEngineService service;

    public DenaliDataSourceImpl(final DenaliContextEngineService service) {
        this.service = service;
    }

    /**
     * Every point of interest at any time of the week, the most visited first; nothing when the
     * points-of-interest plugin isn't running.
     */
    public Iterator<PointsOfInterestQueryResult.PointsOfInterestQueryResultRecord> getPointsOfInterest() {
        final PointsOfInterestQueryInterface plugin = (PointsOfInterestQueryInterface) service.getPlugin(POINTS_OF_INTEREST_PLUGIN);
        if (plugin == null) {
            LOG.warn("Failed to get PointsOfInterestQuery plugin");
            return new EmptyIterator<PointsOfInterestQueryResult.PointsOfInterestQueryResultRecord>();
        }
        final PointsOfInterestQueryResult result = plugin.GetTopPointsOfInterest(
            DenaliContextEngineServiceConstants.AnyTimeWindow, ANY_CONTACT, ANY_CHARGE_TIME, ALL_RESULTS);
        return Arrays.asList(result.results).iterator();
    }
}

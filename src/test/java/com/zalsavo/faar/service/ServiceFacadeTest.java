/*
 * Starts the service layer and checks that the facade hands out every service the test asks for,
 * and that a first start loads the application and the user in the background. A new support
 * object is built before the test and stopped after it, so no started service or scheduled alarm
 * outlives the test. Job alarms are looked up by name before and after start. The parts that
 * arrive asynchronously are polled with await, in the order the code expects them to land.
 */
package com.zalsavo.faar.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.zalsavo.faar.FaarTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The facade builds the services, hands them out and, on a first start, loads the user and the application. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // a plain Application: the app's own starts ProfilePassport
public class ServiceFacadeTest {
    private FaarTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new FaarTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void handsOutItsServicesAndAttachesTheUserJobsOnceTheApplicationIsLoaded() {
        // Checked before start, so that the non-null check after start shows that starting is what
        // schedules the profile job.
        assertNull(support.jobAlarm("ProfileGenerationJob"));
        ServiceFacade facade = support.start();

        assertNotNull(facade.getUserService());
        assertNotNull(facade.getContentService());
        assertNotNull(facade.getContentRefresher());
        assertNotNull(facade.getPlaceService());
        assertNotNull(facade.getAnalyticsService());
        assertNotNull(facade.getLocationRunGate());
        assertNotNull(facade.getConsumptionPreferences());
        assertNotNull(facade.getPpoiRefresher());
        assertNotNull(facade.getPluginManager());
        assertNotNull(facade.getLocationService().getRecurringLocationWatcher());
        // The location tracker and the monitoring state source must be the same instance, not two
        // equal objects.
        assertSame(facade.getLocationTracker(), facade.getMonitoringStateSource());
        assertNotNull(facade.getMonitoringStateSource().getMonitoringState());
        assertNotNull(facade.getSessionService());
        assertNotNull(facade.getActivityService());
        assertNotNull(facade.getCampaignService().getEvents());
        assertNotNull(facade.getSyncService());
        assertNotNull(facade.getProfilingStore());
        assertNotNull(facade.getProfilePermissions());
        assertNotNull(facade.getCacheService());
        assertEquals("server", facade.getConfig().getClientMode());

        // only the profile job until the user's application arrives from the service
        assertNotNull(support.jobAlarm("ProfileGenerationJob"));
        // The application is loaded asynchronously, so the test polls until it is present before
        // reading its organization id of 100.
        FaarTestSupport.await("the application", () -> facade.getUserApplicationProcessor().hasApplication());
        assertEquals(100L, facade.getUserApplicationProcessor().getOrganizationId());
        // the user jobs are attached one after another; the applications job comes after these three
        FaarTestSupport.await("the user jobs", () -> support.jobAlarm("GetUserApplicationsJob") != null);
        assertNotNull(support.jobAlarm("UploadClientLogsJob"));
        assertNotNull(support.jobAlarm("UserSyncJob"));
        assertNotNull(support.jobAlarm("ContentTimeTriggersJob"));
        // At least one GET on the application resource must have reached the test server; the
        // exact count is not asserted.
        assertFalse(support.requests("GET", "application") == 0);
        FaarTestSupport.await("the user", () -> facade.getUserService().getUser() != null);
        // The user arrives separately from the application and must carry id 5.
        assertEquals(Long.valueOf(5), facade.getUserService().getUser().getId());
        // and the time triggers are loaded for it
        FaarTestSupport.await("the time triggers", () -> support.requests("POST", "content/search/timetriggers") == 1);
    }
}

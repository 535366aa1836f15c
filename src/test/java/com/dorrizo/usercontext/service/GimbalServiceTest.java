/*
 * Robolectric tests for GimbalService through ContextServiceHost. The first test sends boot and
 * shutdown broadcasts and checks, through Robolectric's record of started and stopped services,
 * that the service intent was started and stopped. It also checks the facade services the bound
 * service hands out. The second test checks that LocalServiceLauncher starts and binds the service
 * and passes on the same service instances.
 */
package com.dorrizo.usercontext.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorrizo.usercontext.ContextServiceHost;
import com.dorrizo.usercontext.analytics.UserContextServices;
import com.zalsavo.gojira.denali.DenaliServiceWrapper;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The user-context service starts after boot and from the launcher, and hands out the facade's services. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // a plain Application: the app's own starts ProfilePassport
public class GimbalServiceTest {
    private ContextServiceHost host;

    @Before
    public void setUp() throws Exception {
        host = new ContextServiceHost();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void bootStartsTheServiceWhichHandsOutTheFacadeServicesAndShutdownStopsIt() throws Exception {
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The condition is already true, so await only runs the main looper once more, which
        // delivers the broadcast.
        ContextServiceHost.await("the boot broadcast", () -> true);
        // Robolectric records startService calls rather than running them, so the test creates the
        // service itself below.
        Intent started = shadowOf(host.app).getNextStartedService();
        assertNotNull(started);
        // filterEquals compares action, package and component, not extras.
        assertTrue(started.filterEquals(host.intent));

        GimbalService service = host.create(started);
        UserContextServices services = (UserContextServices) service.onBind(started);
        assertTrue(services.getConfig().isServerMode());
        assertNotNull(services.getUserService());
        assertNotNull(services.getAnalyticsService());
        assertNotNull(services.getContentService());
        // One object serves both as the location tracker and as the monitoring-state source.
        assertSame(services.getLocationTracker(), services.getMonitoringStateSource());
        assertNotNull(services.getLocationService().getRecurringLocationWatcher());
        // in server mode the on-device context engine runs too
        assertNotNull(new DenaliServiceWrapper(host.app).getDenaliService());

        host.app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        // As with boot, this only runs the main looper so the receiver handles the broadcast.
        ContextServiceHost.await("the shutdown broadcast", () -> true);
        Intent stopped = shadowOf(host.app).getNextStoppedService();
        assertNotNull(stopped);
        assertTrue(stopped.filterEquals(host.intent));
    }

    @Test
    public void launcherBindsAndStartsTheServiceAndPassesItsServicesOn() throws Exception {
        // Created first, so that binding to the service action resolves to this service's binder.
        UserContextServices binder = (UserContextServices) host.create(host.intent).onBind(host.intent);
        final AtomicReference<UserContextServices> connected = new AtomicReference<UserContextServices>();
        LocalServiceLauncher launcher = new LocalServiceLauncher(host.app, new ServiceConnectionListener() {
            @Override
            public void onServiceConnected(UserContextServices services) {
                connected.set(services);
            }
        }, host.intent.getAction());

        launcher.startLocalService();
        ContextServiceHost.await("the connection", () -> connected.get() != null);
        // The launcher starts the service as well as binding to it.
        assertTrue(shadowOf(host.app).getNextStartedService().filterEquals(host.intent));
        // The connection hands over the same instances as the binder created directly.
        assertSame(binder.getUserService(), connected.get().getUserService());
        assertSame(binder.getLocationTracker(), connected.get().getLocationTracker());
        assertSame(binder.getCacheService(), connected.get().getCacheService());

        launcher.stopLocalService();
        // stopLocalService releases exactly one service connection.
        assertEquals(1, shadowOf(host.app).getUnboundServiceConnections().size());
    }
}

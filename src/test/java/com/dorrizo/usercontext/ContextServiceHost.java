package com.dorrizo.usercontext;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.dorrizo.usercontext.service.GimbalService;
import com.qualcomm.denali.contextEngineService.DenaliContextEngineService;
import com.qualcomm.denali.contextEngineService.dataAbstraction.LocationFactory;
import com.zalsavo.gojira.denali.DenaliServiceWrapper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.StubServer;

/**
 * The device's part for the user-context service under Robolectric: the stand-in REST server, and
 * GimbalService created and bound as the manifest declares it.
 */
public final class ContextServiceHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final StubServer server;
    /** What the receiver, the launchers and Denali start and bind: the service action in this package. */
    public final Intent intent;
    private final List<ServiceController<GimbalService>> services = new ArrayList<ServiceController<GimbalService>>();

    public ContextServiceHost() throws Exception {
        server = new StubServer(new File("stubs/server"));
        System.setProperty("nyalancamera.faar.base.url", server.url() + "service/rest/v4/");
        intent = new Intent(app.getPackageName() + ".service.USER_CONTEXT_SERVICE").setPackage(app.getPackageName());
    }

    /** Creates the service for the given start or bind intent; binds to the service action reach it. */
    public GimbalService create(Intent start) {
        ServiceController<GimbalService> controller = Robolectric.buildService(GimbalService.class, start);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, GimbalService.class), controller.get().onBind(intent));
        controller.create();
        services.add(controller);
        return controller.get();
    }

    public void stop() throws Exception {
        for (ServiceController<GimbalService> controller : services) {
            controller.destroy();
        }
        // the Denali engine the service started in this process
        Field field = DenaliServiceWrapper.class.getDeclaredField("denaliService");
        field.setAccessible(true);
        DenaliContextEngineService denali = (DenaliContextEngineService) field.get(null);
        if (denali != null) {
            // let it finish starting first, so that it doesn't start its plugins after the teardown
            final CountDownLatch started = new CountDownLatch(1);
            final DenaliContextEngineService engine = denali;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    engine.runOnDenaliThread(new Runnable() {
                        @Override
                        public void run() {
                            started.countDown();
                        }
                    });
                }
            }).start();
            started.await(10, TimeUnit.SECONDS);
            denali.stopLooper();
            field.set(null, null);
        }
        LocationFactory.close();
        server.stop();
        System.clearProperty("nyalancamera.faar.base.url");
    }

    /** Waits (up to ten seconds) for background work, running the main looper meanwhile. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            Assert.assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

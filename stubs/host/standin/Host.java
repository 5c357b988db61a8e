package standin;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import rx.plugins.RxJavaHooks;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the part of Android that runs the app's components (Robolectric only records what
 * the app asks for): settle() runs each service that the app started, one instance per class, and
 * the work sent to the main thread, and destroys each service that is stopped, until the app's Rx
 * work is done and a second passes with nothing to do; the clock goes on with the time that
 * passes. It starts the web stand-in too. The main weather app is either absent, so that Android
 * binds none of its services, or installed, at the start or later, with the given binder as its
 * WeatherRemoteService.
 */
public final class Host {

    public static final String MAIN_APP = "com.brinedor.temperature.weather";
    public static final ComponentName REMOTE_SERVICE = new ComponentName(MAIN_APP, "com.brinedor.weather.appwidget.WeatherRemoteService");

    private static final AtomicInteger RX_WORK = new AtomicInteger();

    private final Application app;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<String> ran = new ArrayList<>();

    public Host(Application app, IBinder mainAppService) throws IOException {
        this.app = app;
        WebServices.start();
        RxJavaHooks.setOnScheduleAction(action -> {
            RX_WORK.incrementAndGet();
            return () -> {
                try {
                    action.call();
                } finally {
                    RX_WORK.decrementAndGet();
                }
            };
        });
        // Robolectric registers the manifest's receivers with their actions only; Android delivers
        // a package broadcast, whose data is "package:<name>", to a filter with that scheme.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.getIntentFilter().hasAction(Intent.ACTION_PACKAGE_ADDED)) {
                receiver.getIntentFilter().addDataScheme("package");
            }
        }
        shadowOf(app).declareComponentUnbindable(REMOTE_SERVICE);
        if (mainAppService != null) {
            installMainApp(app, mainAppService);
        }
    }

    /** The main weather app installed now, with the given binder as its WeatherRemoteService. */
    public static void installMainApp(Application app, IBinder remoteService) {
        installMainApp(app);
        List<ComponentName> unbindable = ReflectionHelpers.callInstanceMethod(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "getUnbindableComponents");
        unbindable.remove(REMOTE_SERVICE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.brinedor.weather.ipc.service.IWeatherProviderService")
                .setComponent(REMOTE_SERVICE), REMOTE_SERVICE, remoteService);
    }

    /** The main weather app's package, with its launcher screen. */
    public static void installMainApp(Application app) {
        ComponentName launcher = new ComponentName(MAIN_APP, MAIN_APP + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    public void settle() throws Exception {
        for (int quiet = 0; quiet < 10; ) {
            boolean busy = RX_WORK.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
                busy = true;
                String name = intent.getComponent().getClassName();
                if (!services.containsKey(name)) {
                    services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
                }
                // Every start gets startId 1 here, unlike Android, which gives each start of a
                // running service a new, larger startId.
                services.get(name).withIntent(intent).startCommand(0, 1);
                ran.add(intent.getAction());
            }
            Intent stopped = shadowOf(app).getNextStoppedService();
            for (String name : new ArrayList<>(services.keySet())) {
                boolean stop = stopped != null && name.equals(stopped.getComponent().getClassName());
                if (stop || shadowOf(services.get(name).get()).isStoppedBySelf()) {
                    busy = true;
                    services.remove(name).destroy();
                }
            }
            quiet = busy ? 0 : quiet + 1;
            if (!busy) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        }
    }

    /** The services that were started and neither stopped nor stopped themselves. */
    public Set<String> running() {
        return services.keySet();
    }

    /** The action of each service start that settle() ran, in order. */
    public List<String> ran() {
        return ran;
    }
}

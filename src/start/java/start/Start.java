/*
 * A Robolectric run of the whole app that prints and draws what it ends up showing instead of
 * asserting on it. The GPS fix has to be set before the launcher activity and the widget are
 * created, and all reading happens after host.settle(). The temperature line is taken from the
 * last broadcast carrying INTENT_KEY_DATA rather than from a view, and its unit follows the app
 * config.
 */
package start;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.activity.MainActivity;
import com.brinedor.weather.widget.receiver.WidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.Host;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part and no more. It starts the web stand-in and points the app at
 * it, lets Robolectric boot App from the manifest, opens the launcher activity, puts the widget
 * on a home screen, runs the services that the app starts and delivers what it sends until things
 * settle, then prints what the screen lists and what the widget shows, and writes a PNG of each
 * to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Robolectric's application for this run. Every system-service shadow below is reached through
     * it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        // The web stand-in; the main weather app is not installed.
        Host host = new Host(app, null);
        // Where the phone is: the GPS's last fix.
        Location berlin = new Location(LocationManager.GPS_PROVIDER);
        berlin.setLatitude(52.52);
        berlin.setLongitude(13.405);
        // From here on, the shadow LocationManager answers any last-known-location query for GPS
        // with this fix.
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, berlin);

        // The app's own launch intent picks whichever activity the manifest marks as launcher.
        // setup() drives it through create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, app.getPackageManager()
                .getLaunchIntentForPackage(app.getPackageName())).setup().get();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // Creates a WidgetProvider and inflates the widget layout under a new id, which getViewFor
        // uses later.
        int widgetId = shadowOf(widgets).createWidget(WidgetProvider.class, R.layout.weather_widget);
        host.settle();

        System.out.println("== The screen (" + main.getClass().getSimpleName() + ") lists:");
        printTexts(main.findViewById(R.id.recyclerview), "  ");
        View widget = shadowOf(widgets).getViewFor(widgetId);
        System.out.println("== The widget shows:");
        System.out.println("  city: " + text(widget, R.id.city));
        System.out.println("  weather: " + text(widget, R.id.weather_des));
        WeatherSetModel drawn = null;
        // The loop keeps the last matching broadcast, so later updates replace earlier ones. If
        // none carries the extra, drawn stays null and no temperature line is printed.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (sent.hasExtra("INTENT_KEY_DATA")) {
                drawn = sent.getParcelableExtra("INTENT_KEY_DATA");
            }
        }
        if (drawn != null) {
            // Unit 0 is printed as Celsius and any other value as Fahrenheit. The int cast
            // truncates, so 5.9 prints as 5.
            boolean celsius = App.getInstance().getConfig().getTemperatureUnit() == 0;
            System.out.println("  temperature: " + (int) (celsius ? drawn.getWeatherModel().getCurrentTemp()
                    : drawn.getWeatherModel().getCurrentTempFah()) + (celsius ? "°C" : "°F"));
        }
        System.out.println("  today: " + text(widget, R.id.max_min));
        ViewGroup rows = widget.findViewById(R.id.linearLayout);
        // Each child of linearLayout is one forecast row holding item_week and item_temp.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            System.out.println("  " + text(row, R.id.item_week) + " " + text(row, R.id.item_temp));
        }
        // The target directory must already exist, or FileOutputStream throws and the run fails
        // here.
        writePng(main.getWindow().getDecorView(), 720, 1280, "target/start-screen.png");
        writePng(widget, 640, 320, "target/start-widget.png");
    }

    private static void printTexts(View view, String indent) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView, including subclasses such as Button, is printed and not descended into.
        // Views that are neither a TextView nor a ViewGroup print nothing.
        if (view instanceof TextView) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static CharSequence text(View parent, int id) {
        // Throws NullPointerException if the id is not under parent, and ClassCastException if the
        // view is not a TextView.
        return ((TextView) parent.findViewById(id)).getText();
    }

    private static void writePng(View view, int width, int height, String path) throws Exception {
        // Exact specs force the view to this size whatever its layout params ask for, so the drawn
        // content matches the bitmap. PNG is lossless, so the quality argument of 100 has no
        // effect.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== wrote " + path);
    }
}

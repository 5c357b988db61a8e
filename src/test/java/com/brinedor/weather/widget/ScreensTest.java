/*
 * Tests the app's screens as Robolectric activities. These are the launcher list built from the
 * stored and network catalogues, with its rows and install markers; the how-to-add screen; the
 * pulsing intro and its store link; and the background screen, which shows, crops and applies a
 * picture to the placed widget. Pictures are real PNG files written under the app's files
 * directory and decoded again, so the tests that read their sizes run in native graphics mode.
 * launch() settles the host after setup so the catalogue loads finish before any row is inspected.
 */
package com.brinedor.weather.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.weather.widget.activity.HomeScreenActivity;
import com.brinedor.weather.widget.activity.MainActivity;
import com.brinedor.weather.widget.activity.MainActivity2;
import com.brinedor.weather.widget.activity.WidgetActivity;
import com.brinedor.weather.widget.util.PrefsHelper;
import com.brinedor.weather.widget.views.WidgetAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import standin.Host;
import standin.WebServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends Harness {

    /**
     * The preference that holds the path of the applied background picture.
     */
    private static final String BACKGROUND_KEY = "KEY_LASTEST_WIDGET_BACKGROUND";

    private MainActivity launch() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        host.settle();
        return main;
    }

    private static ViewGroup row(Activity activity, int index) {
        // Each direct child of the recycler view is one row, and a row's children are the items it
        // shows.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.recyclerview)).getChildAt(index);
    }

    @Test
    public void theLauncherScreenShowsTheCatalogueInTwoColumnsUnderTheMainAppsRow() throws Exception {
        MainActivity main = launch();

        // The header image is recognised as loaded through Picasso by the class name of its
        // drawable.
        assertEquals("com.squareup.picasso.PicassoDrawable",
                ((ImageView) main.findViewById(R.id.img_widget)).getDrawable().getClass().getName());
        // Row 0 holds only the main app's item. The catalogue follows in pairs: Clock and Calendar
        // in row 1, then Battery in row 2.
        assertEquals(1, row(main, 0).getChildCount());
        assertEquals(2, row(main, 1).getChildCount());
        assertEquals(1, row(main, 2).getChildCount());
        View clock = row(main, 1).getChildAt(0);
        View calendar = row(main, 1).getChildAt(1);
        assertEquals("Big Clock Widget", text(clock, R.id.fragment_widget_title));
        assertEquals("Calendar Widget", text(calendar, R.id.fragment_widget_title));
        assertEquals("Battery Widget", text(row(main, 2).getChildAt(0), R.id.fragment_widget_title));
        assertEquals(R.mipmap.widget_hot, picture(clock, R.id.fragment_item_label));
        assertEquals(R.mipmap.widget_new, picture(calendar, R.id.fragment_item_label));
        // An item without a hot or new mark shows a BitmapDrawable that has no bitmap.
        assertNull(((BitmapDrawable) ((ImageView) row(main, 2).getChildAt(0).findViewById(R.id.fragment_item_label)).getDrawable()).getBitmap());

        row(main, 0).getChildAt(0).performClick();
        // The main app's row opens its market URL, and a catalogue item's image opens the market
        // page of that item's own package.
        assertEquals(Uri.parse(BuildInfo.MAIN_APP_MARKET_URL), shadowOf(app).getNextStartedActivity().getData());
        clock.findViewById(R.id.fragment_item_img).performClick();
        assertEquals(Uri.parse("market://details?id=com.example.widgets.clock"), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void withTheMainAppTheStoredListShowsWithoutItsRowAndInstalledWidgetsAreDownloaded() throws Exception {
        // The main app and the clock package are installed, and the network catalogue is broken
        // JSON, so only the stored two-item list shows. It starts at row 0 because there is no
        // main-app row.
        Host.installMainApp(app);
        PackageInfo clock = new PackageInfo();
        clock.packageName = "com.example.widgets.clock";
        shadowOf(app.getPackageManager()).installPackage(clock);
        PrefsHelper.putString(app, "KEY_WEATHER_WIDGET", "[{\"package\":\"com.example.widgets.clock\",\"title\":\"Stored\"},{\"package\":\"b\"}]");
        WebServices.catalogue = "{";

        MainActivity main = launch();

        assertEquals(2, row(main, 0).getChildCount());
        View stored = row(main, 0).getChildAt(0);
        assertEquals("Stored", text(stored, R.id.fragment_widget_title));
        // The installed clock shows the already-downloaded marker instead of the download button,
        // while package b, which is not installed, shows the download button.
        assertFalse(stored.findViewById(R.id.fragment_item_down).isShown());
        assertTrue(stored.findViewById(R.id.fragment_item_already_down).isShown());
        assertTrue(row(main, 0).getChildAt(1).findViewById(R.id.fragment_item_down).isShown());

        WidgetAdapter adapter = ReflectionHelpers.getField(main, "adapter");
        // Binding the installed item and then the uninstalled one into the same holder checks that
        // a reused holder shows the download button again and hides the already-downloaded marker.
        RecyclerView.ViewHolder reused = adapter.onCreateViewHolder(main.findViewById(R.id.recyclerview), WidgetAdapter.TYPE_HOLDER_ITEM);
        adapter.onBindViewHolder(reused, 0);
        adapter.onBindViewHolder(reused, 1);
        assertEquals(View.VISIBLE, ((View) reused.itemView.findViewById(R.id.fragment_item_down).getParent()).getVisibility());
        assertEquals(View.GONE, ((View) reused.itemView.findViewById(R.id.fragment_item_already_down).getParent()).getVisibility());
    }

    @Test
    public void addTellsHowToPutTheWidgetOnTheHomeScreenAndBackCloses() throws Exception {
        launch().findViewById(R.id.tv_add).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetActivity.class.getName(), started.getComponent().getClassName());

        WidgetActivity steps = Robolectric.buildActivity(WidgetActivity.class, started).setup().get();
        // The steps page is the parent of the back button. Each of its children is cast to
        // TextView, so any other kind of view there makes the test fail.
        ViewGroup page = (ViewGroup) steps.findViewById(R.id.back).getParent();
        String words = "";
        for (int i = 0; i < page.getChildCount(); i++) {
            words += ((TextView) page.getChildAt(i)).getText();
        }
        assertTrue(words.contains(app.getString(R.string.one_step)));
        assertTrue(words.contains(app.getString(R.string.two_step)));
        steps.findViewById(R.id.back).performClick();
        assertTrue(steps.isFinishing());
    }

    @Test
    public void theIntroPulsesAndATapOpensTheStoreOnceUntilItResumes() {
        // The controller is kept so the activity can be paused and resumed later.
        ActivityController<MainActivity2> controller = Robolectric.buildActivity(MainActivity2.class).setup();
        MainActivity2 intro = controller.get();
        View root = intro.findViewById(R.id.view_root);

        assertTrue(intro.findViewById(R.id.btn_download).getAnimation() instanceof ScaleAnimation);
        root.performClick();
        assertEquals("market://details?id=com.brinedor.temperature.weather&referrer=utm_source%3Dweatherclockwidgetbirds_w",
                shadowOf(app).getNextStartedActivity().getDataString());
        // The tap disables the root, so a second tap cannot open the store again. Pausing and
        // resuming enables it again.
        assertFalse(root.isEnabled());
        controller.pause().resume();
        assertTrue(root.isEnabled());
    }

    /** A real picture of this size, as the gallery or the crop screen writes it. */
    private static File picture(File file, int width, int height) throws Exception {
        // mkdirs also creates the directory of the crop output path when it does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank bitmap is enough because later checks read only dimensions.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static String size(View parent, int id) {
        // Reads the size of the bitmap an ImageView shows. This throws ClassCastException if its
        // drawable is not a BitmapDrawable.
        Bitmap shown = ((BitmapDrawable) ((ImageView) parent.findViewById(id)).getDrawable()).getBitmap();
        return shown.getWidth() + "x" + shown.getHeight();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSavedBackgroundIsShownAndAppliedToTheWidget() throws Exception {
        cacheWeather("Cached");
        int id = placeWidget();
        // With no saved background, the screen shows the built-in resources, checked by resource
        // id.
        HomeScreenActivity builtIn = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        assertEquals(R.mipmap.widget_bg, picture(builtIn.getWindow().getDecorView(), R.id.addView));
        assertEquals(R.mipmap.widget_preview, picture(builtIn.getWindow().getDecorView(), R.id.preView));

        // A 300x300 picture saved under the key is shown as its centred 2:1 crop: width
        // min(300,600)=300 and height min(300,150)=150, which gives 300x150.
        PrefsHelper.putString(app, BACKGROUND_KEY, picture(new File(app.getFilesDir(), "saved.png"), 300, 300).getPath());
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        assertEquals("300x150", size(home.getWindow().getDecorView(), R.id.addView));
        home.findViewById(R.id.apply).performClick();
        // Idling the main looper delivers the widget update that apply sends before the widget is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(home.isFinishing());
        assertEquals("300x150", size(widget(id), R.id.widget_background));
        assertEquals("Cached", text(widget(id), R.id.city));
        // A new GPS fix followed by settle refreshes the weather. The city becomes the
        // coordinates, with 13.405 shown as 13.41, and the applied background survives the update.
        gps(52.52, 13.405);
        host.settle();
        assertEquals("52.52°N 13.41°E", text(widget(id), R.id.city));
        assertEquals("300x150", size(widget(id), R.id.widget_background));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedPictureIsCroppedTwoToOneThenAppliedAndCancelCloses() throws Exception {
        cacheWeather("Cached");
        int id = placeWidget();
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        home.findViewById(R.id.iv_check2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After a tap on iv_check2, apply leaves the screen open.
        home.findViewById(R.id.apply).performClick();
        assertFalse(home.isFinishing());

        // A tap on the picture area starts a pick. Returning an 800x600 picture from it starts a
        // crop request for a 2:1 aspect.
        home.findViewById(R.id.addView).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(new File(app.getFilesDir(), "gallery.png"), 800, 600))));
        Intent crop = shadowOf(home).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(2, crop.getIntExtra("aspectX", 0));
        assertEquals(1, crop.getIntExtra("aspectY", 0));
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a picture of the requested outputX by outputY to the EXTRA_OUTPUT path, as the
        // crop screen would.
        picture(new File(output.getPath()), crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0));
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The 440x220 crop is already 2:1, so it is shown at its own size.
        assertEquals("440x220", size(home.getWindow().getDecorView(), R.id.addView));
        home.findViewById(R.id.apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Apply stores the crop output path under the background key and gives the widget the same
        // picture.
        assertEquals(output.getPath(), PrefsHelper.getString(app, BACKGROUND_KEY, null));
        assertTrue(home.isFinishing());
        assertEquals("440x220", size(widget(id), R.id.widget_background));

        HomeScreenActivity again = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        again.findViewById(R.id.iv_check2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // cancle closes the screen even after a choice has been made.
        again.findViewById(R.id.cancle).performClick();
        assertTrue(again.isFinishing());
    }
}

/*
 * Fetches a list of widgets and shows them in a two-column grid below a header image, and the Add
 * button opens WidgetActivity. onCreate builds the views, reads once whether the main app is
 * installed, and starts the fetch. That flag shapes both the adapter and the grid's span lookup.
 * filterWidgets moves this app's own entry into the header and passes the rest to the adapter
 * through setWidgets. The fetch's subscription sits in a composite that onDestroy cancels.
 */
package com.brinedor.weather.widget.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brinedor.weather.WeatherRepository;
import com.brinedor.weather.api.model.NewWidgetBean;
import com.brinedor.weather.com.brinedor.rxkit.RxSchedulers;
import com.brinedor.weather.widget.BuildInfo;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.AppInstallChecker;
import com.brinedor.weather.widget.util.EventTracker;
import com.brinedor.weather.widget.views.RatioImageView;
import com.brinedor.weather.widget.views.WidgetAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class MainActivity extends Activity{

    private BroadcastReceiver widgetReceiver;

    private WidgetAdapter adapter;

    private RatioImageView widgetImage;

    private boolean installedMainApp;
    private final CompositeSubscription subscriptions = new CompositeSubscription();


    /**
     * The fullscreen flag and the no-title feature are requested before setContentView, because
     * the platform throws if requestWindowFeature comes after the content is set.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        EventTracker.logEvent("进入widget主app");
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        widgetImage = findViewById(R.id.img_widget);
        // Read once here and then used by both the adapter and the span lookup, so the grid layout
        // and the adapter always agree for the life of the activity.
        installedMainApp = AppInstallChecker.isMainAppInstalled(getApplication());
        ((NestedScrollView) findViewById(R.id.scrollview)).smoothScrollTo(0, 0);
        // The adapter has to exist before loadWidgets, because a delivered result goes straight
        // into it through setWidgets, even before it is attached to the RecyclerView below.
        adapter = new WidgetAdapter(this, installedMainApp);

        loadWidgets();
        onEmptyList();


        // The method reference matches OnClickListener, so the clicked view is passed in and not
        // used.
        findViewById(R.id.tv_add).setOnClickListener(this::openWidgetActivity);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        // Two columns. Without the main app the first item is full width: position 0 has span 2 and
        // the others span 1, so items 1 and 2 share the next row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // without the main app the first item takes the full row
                return !installedMainApp && position == 0 ? 2 : 1;
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);

        // Nested scrolling is turned off so the grid scrolls with the outer NestedScrollView
        // instead of on its own. The size is not fixed because the list grows once data arrives.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(adapter);

    }


    /**
     * overridePendingTransition is called right after startActivity, so it sets the animation of
     * this very transition.
     */
    private void openWidgetActivity(View view){
        Intent intent = new Intent(this, WidgetActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.anim, R.anim.hold);
    }

    private void onEmptyList() {
    }

    /**
     * The chain fetches, applies the shared schedulers, filters, and hands the list to setWidgets.
     * Errors are only printed, so a failed fetch leaves the grid empty. The subscription is kept
     * so that onDestroy can cancel a fetch that is still pending.
     */
    public void loadWidgets() {
        addSubscription(
                WeatherRepository
                        .getInstance(this)
                        .fetchNewWidgets()
                        .compose(RxSchedulers.applySchedulers())
                        .map(this::filterWidgets)
                        .subscribe(this::setWidgets, MainActivity::logError)
        );
    }

    /**
     * Builds a new list and leaves the input untouched, keeping each entry whose package differs
     * from BuildInfo.APPLICATION_ID. For example, three entries with one match give a two-item
     * list, and the match's image loads into the header. Each match loads into the same header
     * view. An empty input gives an empty list and leaves the header alone.
     */
    private List<NewWidgetBean> filterWidgets(List<NewWidgetBean> list) {
        ArrayList<NewWidgetBean> result = new ArrayList<>();
        Iterator<NewWidgetBean> iterator = list.iterator();

        while (iterator.hasNext()) {
            NewWidgetBean widget = iterator.next();
            // The constant goes on the left so a null package name counts as "other" instead of
            // throwing.
            if (!BuildInfo.APPLICATION_ID.equals(widget.getPackageX())) {
                result.add(widget);
            }else{
                // this app's own entry is shown as the header image instead of in the list
                Picasso.with(this).load(widget.getImage())
                        .placeholder(R.mipmap.tanchuang_default)
                        .into(widgetImage);
            }
        }

        return result;
    }

    /**
     * Replaces the adapter's contents with the filtered list.
     */
    private void setWidgets(final List<NewWidgetBean> widgets) {
        adapter.setListData(widgets);
    }

    private static void logError(Throwable throwable) {
        throwable.printStackTrace();
    }


    protected void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    /**
     * Unsubscribing the composite cancels a pending fetch, so setWidgets is not called on a
     * destroyed activity. In RxJava 1, anything added to it afterwards is also unsubscribed at
     * once.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        overridePendingTransition(R.anim.hold, R.anim.anim);
        subscriptions.unsubscribe();
    }




}

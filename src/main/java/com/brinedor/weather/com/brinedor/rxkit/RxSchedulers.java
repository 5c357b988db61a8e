package com.brinedor.weather.com.brinedor.rxkit;

import android.os.Handler;
import android.os.Looper;

import rx.Observable;
import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * Work on the IO threads, results on the main thread.
 */
public class RxSchedulers {

    /**
     * Posts each scheduled action to the main Looper's Handler, so observers run on the UI thread.
     */
    private static final Scheduler MAIN_THREAD = Schedulers.from(new Handler(Looper.getMainLooper())::post);

    public static <T> Observable.Transformer<T, T> applySchedulers() {
        // true delays an error until the items already queued have been delivered.
        return observable -> observable.subscribeOn(Schedulers.io()).observeOn(MAIN_THREAD, true);
    }
}

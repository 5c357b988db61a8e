/*
 * Supplies device location, weather sets and widget lists as RxJava Observables, backed by three
 * Retrofit services that share one cached OkHttp client and by JSON copies kept in shared
 * preferences through PrefsHelper. getLocation tries several location sources in turn and falls
 * back to the last stored coordinates. fetchWeatherForConfig takes that location, or fixed
 * coordinates from the config's pager, and feeds it first to the AccuWeather fetch and then to the
 * three-request fetch. It keeps the first model emitted and stores it. Widget lists are emitted
 * from the stored copy before the network copy, and one process-wide instance is built lazily from
 * the application context.
 */
package com.brinedor.weather;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.brinedor.weather.accuweather.AccuWeatherApi;
import com.brinedor.weather.api.HeaderInterceptor;
import com.brinedor.weather.api.MylnikovApi;
import com.brinedor.weather.api.WeatherApi;
import com.brinedor.weather.api.model.NewWidgetBean;
import com.brinedor.weather.api.model.WidgetsBean;
import com.brinedor.weather.bean.LocationCoordinates;
import com.brinedor.weather.com.brinedor.rxkit.subscribe.AndroidLocationOnSubscribe;
import com.brinedor.weather.com.brinedor.rxkit.subscribe.BaiduLocOnSubscribe;
import com.brinedor.weather.com.brinedor.rxkit.subscribe.MylnikovLocOnSubscribe;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherPager;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherHoursModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.ipc.data.apiv2.model.WeatherDataSet;
import com.brinedor.weather.ipc.data.apiv2.proxy.WeatherDaiyModelProxy;
import com.brinedor.weather.ipc.data.apiv2.proxy.WeatherHoursModelProxy;
import com.brinedor.weather.ipc.data.apiv2.proxy.WeatherModelProxy;
import com.brinedor.weather.widget.BuildInfo;
import com.brinedor.weather.widget.util.PrefsHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.List;
import java.util.Locale;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class WeatherRepository {

    private static final String UNITS_METRIC = "metric";
    /**
     * Preference key for the last resolved coordinates, written by cacheLocation and read by
     * loadCachedLocation; changing its spelling makes values already stored on devices
     * unreachable.
     */
    private static final String LOCATION_KEY = "KEY_LASTEST_LOCATION_NEw";
    /**
     * This key and the two below hold the three parts of the last weather set, each written
     * separately by cacheWeather and read back by loadCachedWeather.
     */
    private static final String CURRENT_WEATHER_KEY = "KEY_LASTEST_WEATHER_CURRENT";
    private static final String HOURLY_WEATHER_KEY = "KEY_LASTEST_WEATHER_HOURLY";
    private static final String DAILY_WEATHER_KEY = "KEY_LASTEST_WEATHER_DAILY";
    /**
     * Key shared by both widget list formats; see cacheNewWidgets.
     */
    private static final String WEATHER_WIDGET_KEY = "KEY_WEATHER_WIDGET";

    private static final String WEATHER_WIDGET_SKIP_KEY = "KEY_WEATHER_WIDGET_SKIP";
    private static final int ITEM_LIMIT = 20;
    /**
     * Request sizes: FORECAST_DAYS goes to the AccuWeather call, DAYS_COUNT to the daily forecast
     * and HOURS_COUNT to the hourly forecast in fetchWeatherSet.
     */
    private static final int FORECAST_DAYS = 1;
    private static final int DAYS_COUNT = 14;
    private static final int HOURS_COUNT = 8;
    /**
     * Upper bound of the OkHttp disk cache in bytes: 50 × 1024 × 1024 = 52,428,800.
     */
    private static final int CACHE_SIZE = 50 * 1024 * 1024; // 50 MB
    /**
     * Parsed once at class load, after onThisMachine has applied any host override, so the
     * weather.server property must be set before this class is first used to take effect.
     */
    private static final HttpUrl OPEN_WEATHER_URL = HttpUrl.parse(onThisMachine("http://api.openweathermap.org/"));
    private static final HttpUrl MYLNIKOV_URL = HttpUrl.parse(onThisMachine("https://api.mylnikov.org/"));
    private static final HttpUrl ACCU_WEATHER_URL = HttpUrl.parse(onThisMachine("http://accuwxturbo.accu-weather.com/widget/htc2/"));

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile WeatherRepository instance = null;

    /**
     * With the system property "weather.server" set (such as "http://127.0.0.1:8080/"), that
     * server stands in for the host of each base URL; unset, the URL stays as given.
     */
    private static String onThisMachine(String url) {
        String server = System.getProperty("weather.server");
        return server == null ? url : url.replaceFirst("^https?://[^/]+/", server);
    }

    private Context context;
    private String apiKey;

    private final WeatherApi weatherApi;
    private final AccuWeatherApi accuWeatherApi;
    private final MylnikovApi mylnikovApi;
    private final Gson gson;

    /**
     * Returns null for a null context rather than throwing, so callers must check the result. The
     * singleton keeps the application context, not the one passed in, and once it exists later
     * calls ignore their argument.
     */
    public static WeatherRepository getInstance(Context context) {
        if (context == null) {
            return null;
        } else {
            // Unsynchronized first check keeps the common path lock-free; the second check inside
            // the lock stops two racing threads from each building an instance.
            if (instance == null) {
                synchronized (WeatherRepository.class) {
                    if (instance == null) {
                        instance = new WeatherRepository(context.getApplicationContext());
                    }
                }
            }
            return instance;
        }
    }

    /**
     * Reached only through getInstance, so the HTTP client, its disk cache and the three services
     * are created once per process.
     */
    private WeatherRepository(Context context) {
        this.context = context;
        apiKey = "YOUR_OPENWEATHERMAP_API_KEY";
        // Must run after context is assigned, because createHttpClient reads the cache directory
        // from it and passes it to the header interceptor.
        OkHttpClient httpClient = createHttpClient();
        GsonConverterFactory gsonConverterFactory = newGsonConverterFactory();
        SimpleXmlConverterFactory simpleXmlConverterFactory = newSimpleXmlConverterFactory();
        RxJavaCallAdapterFactory rxJavaCallAdapterFactory = newRxJavaCallAdapterFactory();
        weatherApi = new Retrofit.Builder()
                .client(httpClient)
                .baseUrl(OPEN_WEATHER_URL)
                .addConverterFactory(gsonConverterFactory)
                .addCallAdapterFactory(rxJavaCallAdapterFactory)
                .build()
                .create(WeatherApi.class);
        // This service decodes responses with the SimpleXML converter, while the other two decode
        // JSON with Gson; all three share the same client and therefore its cache and header
        // interceptor.
        accuWeatherApi = new Retrofit.Builder()
                .client(httpClient)
                .baseUrl(ACCU_WEATHER_URL)
                .addConverterFactory(simpleXmlConverterFactory)
                .addCallAdapterFactory(rxJavaCallAdapterFactory)
                .build()
                .create(AccuWeatherApi.class);
        mylnikovApi = new Retrofit.Builder()
                .client(httpClient)
                .baseUrl(MYLNIKOV_URL)
                .addConverterFactory(gsonConverterFactory)
                .addCallAdapterFactory(rxJavaCallAdapterFactory)
                .build()
                .create(MylnikovApi.class);
        // Separate Gson instance used only for the JSON stored in preferences, not for network
        // responses.
        gson = new GsonBuilder().create();
    }

    private GsonConverterFactory newGsonConverterFactory() {
        return GsonConverterFactory.create();
    }

    private SimpleXmlConverterFactory newSimpleXmlConverterFactory() {
        return SimpleXmlConverterFactory.create();
    }

    private RxJavaCallAdapterFactory newRxJavaCallAdapterFactory() {
        return RxJavaCallAdapterFactory.create();
    }

    private OkHttpClient createHttpClient() {
        // Responses are cached under the app cache directory's "http" subfolder, capped at
        // CACHE_SIZE; Android may clear the cache directory, so this cache is not guaranteed to
        // persist.
        File cacheDir = new File(context.getCacheDir(), "http");
        Cache cache = new Cache(cacheDir, CACHE_SIZE);
        OkHttpClient baseClient = new OkHttpClient.Builder().cache(cache).build();
        // newBuilder copies the built client's settings, including the cache, so the returned
        // client carries both the cache and the added header interceptor.
        OkHttpClient.Builder builder = attachInterceptor(baseClient, new HeaderInterceptor(context));
        return builder.build();
    }

    private static OkHttpClient.Builder attachInterceptor(OkHttpClient httpClient, HeaderInterceptor interceptor) {
        return httpClient.newBuilder().addInterceptor(interceptor);
    }

    /**
     * concat subscribes to each source only after the previous one completes, and takeFirst
     * unsubscribes on the first non-null location, so later sources never start once one succeeds.
     * The device source has its own error fallback. An error from the Baidu or Mylnikov source
     * instead reaches the outer onErrorResumeNext, which completes the stream without trying the
     * stored location. If no source yields a location, the result completes empty.
     */
    public Observable<Location> getLocation() {
        Observable<Location> subGps = AndroidLocationOnSubscribe.create(context)
                .doOnNext(WeatherRepository::markAsAndroidSdk)
                .onErrorResumeNext(Observable.empty());
        Observable<Location> subBaidu = BaiduLocOnSubscribe.create(context)
                .doOnNext(WeatherRepository::markAsBaidu);
        Observable<Location> subMylnikov = MylnikovLocOnSubscribe.create(context, mylnikovApi)
                .doOnNext(WeatherRepository::markAsMylnikov);
        Observable<Location> subCache = Observable.<Location>create(this::emitCachedLocation);
        Observable<Location> locations = Observable.concat(subGps, subBaidu, subMylnikov, subCache)
                .onErrorResumeNext(Observable.empty());
        // The winning location is stored so the cache fallback has the newest coordinates next
        // time, including when the winner is the cached value itself.
        return locations.takeFirst(WeatherRepository::isLocationPresent)
                .doOnNext(this::cacheLocation);
    }

    /**
     * Runs only when concat reaches it, so preferences are read after the other three sources have
     * completed; emits at most one location, then completes.
     */
    final void emitCachedLocation(Subscriber<? super Location> s) {
        if (!s.isUnsubscribed()) {
            Location location = loadCachedLocation();
            if (location != null) {
                s.onNext(location);
            }
            s.onCompleted();
        }
    }

    private static Boolean isLocationPresent(Location location) {
        return location != null;
    }

    /**
     * 通过AccuWeather获取天气数据
     */
    public Observable<WeatherSetModel> fetchAccuWeather(final float lat, final float lon) {
        // Only the language code of the default locale is sent, e.g. "en" for en_US, read each
        // time the method is called.
        String language = Locale.getDefault().getLanguage();
        // retry(2) resubscribes up to two more times, three attempts in all, before the error
        // becomes an empty completion, so callers get one model or nothing and never an error.
        // subscribeOn moves the request and the mapping onto the IO scheduler.
        return accuWeatherApi
                .getWeatherDataSet(lat, lon, language, FORECAST_DAYS)
                .retry(2L)
                .map(this::toWeatherSet)
                .onErrorResumeNext(Observable.empty())
                .subscribeOn(Schedulers.io());
    }

    public Observable<WeatherSetModel> fetchWeatherSet(final float lat, final float lon) {
        String language = Locale.getDefault().getLanguage();
        // Only the current-weather request is retried; the hourly and daily requests turn any
        // failure straight into an empty stream.
        Observable<WeatherModel> weatherO   = weatherApi.getCurrentWeather(lat, lon, UNITS_METRIC, apiKey, language)
                .retry(2L)
                .onErrorResumeNext(Observable.empty());
        Observable<WeatherHoursModel> hoursO = weatherApi.getHourlyForecast(lat, lon, UNITS_METRIC, apiKey, HOURS_COUNT, language)
                .onErrorResumeNext(Observable.empty());
        Observable<WeatherDailyModel> dailyO = weatherApi.getDailyForecast(lat, lon, DAYS_COUNT, UNITS_METRIC, apiKey, language)
                .onErrorResumeNext(Observable.empty());

        // zip emits only when each of the three sources has emitted, so an empty hourly or daily
        // stream makes the whole result complete with no model even when current weather arrived.
        return Observable.zip(weatherO, hoursO, dailyO, WeatherRepository::combineWeather)
                .retry(2L)
                .onErrorResumeNext(Observable.empty())
                .subscribeOn(Schedulers.io());
    }

    //将多次的请求的结果合在一起
    private static WeatherSetModel combineWeather(WeatherModel weatherModel, WeatherHoursModel hoursModel, WeatherDailyModel dailyModel) {
        WeatherSetModel weatherSet = new WeatherSetModel();
        weatherSet.setWeatherModel(weatherModel);
        weatherSet.setHoursModel(hoursModel);
        weatherSet.setDailyModel(dailyModel);
        return weatherSet;
    }

    /**
     * This and the two methods below label which source produced the fix; the label is not kept by
     * cacheLocation, which stores coordinates only.
     */
    static void markAsAndroidSdk(Location location) {
        if (location != null) {
            location.setProvider("android_sdk");
        }
    }

    static void markAsBaidu(Location location) {
        if (location != null) {
            location.setProvider("baidu");
        }
    }

    static void markAsMylnikov(Location location) {
        if (location != null) {
            location.setProvider("mylnikov");
        }
    }

    private void cacheLocation(Location location) {
        if (location != null) {
            // Only latitude and longitude are stored; accuracy, time and provider are dropped.
            LocationCoordinates coordinates = new LocationCoordinates(location.getLatitude(), location.getLongitude());
            String json = gson.toJson(coordinates);
            if (!TextUtils.isEmpty(json)) {
                PrefsHelper.putString(context, LOCATION_KEY, json);
            }
        }
    }

    private Location loadCachedLocation() {
        try {
            // Returns null when nothing is stored, when the JSON parses to null, or when it is
            // malformed, in which case the JsonSyntaxException is caught and printed.
            String json = PrefsHelper.getString(context, LOCATION_KEY, "");
            if (!TextUtils.isEmpty(json)) {
                LocationCoordinates coordinates = gson.fromJson(json, LocationCoordinates.class);
                if (coordinates != null) {
                    // The rebuilt Location carries no provider label, unlike those set by the mark
                    // methods.
                    Location location = new Location("");
                    location.setLatitude(coordinates.getLatitude());
                    location.setLongitude(coordinates.getLongitude());
                    return location;
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void cacheWeather(WeatherSetModel model) {
        // 只缓存第2版的天气数据结构
        if (model == null || model.getVersion() != 2) return;

        // Each part is written independently, so a set with a null part leaves that part's
        // previously stored JSON in place, and a later loadCachedWeather can combine parts from
        // different fetches.
        WeatherModel weatherModel = model.getWeatherModel();
        WeatherHoursModel hoursModel = model.getHoursModel();
        WeatherDailyModel dailyModel = model.getDailyModel();
        if (weatherModel != null) {
            String json = gson.toJson(weatherModel);
            if (!TextUtils.isEmpty(json)) {
                PrefsHelper.putString(context, CURRENT_WEATHER_KEY, json);
            }
        }
        if (hoursModel != null) {
            String json = gson.toJson(hoursModel);
            if (!TextUtils.isEmpty(json)) {
                PrefsHelper.putString(context, HOURLY_WEATHER_KEY, json);
            }
        }
        if (dailyModel != null) {
            String json = gson.toJson(dailyModel);
            if (!TextUtils.isEmpty(json)) {
                PrefsHelper.putString(context, DAILY_WEATHER_KEY, json);
            }
        }
    }

    /**
     * Returns null unless current weather is stored; hourly and daily parts are added only when
     * present. The JSON is read into the proxy classes, and no exception is caught here, so
     * malformed stored JSON makes gson.fromJson throw to the caller.
     */
    public WeatherSetModel loadCachedWeather() {
        WeatherSetModel model = null;
        String weatherCache = PrefsHelper.getString(context, CURRENT_WEATHER_KEY, "");
        if (!TextUtils.isEmpty(weatherCache)) {
            model = new WeatherSetModel();
            WeatherModel weatherModel = gson.fromJson(weatherCache, WeatherModelProxy.class);
            model.setWeatherModel(weatherModel);

            String hourCache = PrefsHelper.getString(context, HOURLY_WEATHER_KEY, "");
            if (!TextUtils.isEmpty(hourCache)) {
                WeatherHoursModel hourModel = gson.fromJson(hourCache, WeatherHoursModelProxy.class);
                model.setHoursModel(hourModel);
            }

            String dailyCache = PrefsHelper.getString(context, DAILY_WEATHER_KEY, "");
            if (!TextUtils.isEmpty(dailyCache)) {
                WeatherDailyModel dailyModel = gson.fromJson(dailyCache, WeatherDaiyModelProxy.class);
                model.setDailyModel(dailyModel);
            }
        }
        return model;
    }

    public Observable<List<WidgetsBean>> fetchLegacyWidgets() {
        String language = Locale.getDefault().getLanguage();
        // The literal arguments are passed to the request unchanged. Network errors are not caught
        // on this stream, so they reach the subscriber after any stored list has been emitted.
        Observable<List<WidgetsBean>> netObs = weatherApi.getWidgets("1001", "45", language, "100", "0")
                .filter(WeatherRepository::isListPresent)
                .doOnNext(this::cacheLegacyWidgets);
        Observable<List<WidgetsBean>> cacheObs = Observable.create(new Observable.OnSubscribe<List<WidgetsBean>>() {
            @Override
            public void call(Subscriber<? super List<WidgetsBean>> s) {
                emitLegacyWidgets(s);
            }

            // Reads preferences synchronously on the subscribing thread; emits at most one list,
            // then completes so that concat moves on to the request.
            public void emitLegacyWidgets(Subscriber<? super List<WidgetsBean>> s) {
                if (!s.isUnsubscribed()) {
                    List<WidgetsBean> cache = loadLegacyWidgets();
                    if (cache != null) {
                        s.onNext(cache);
                    }
                    s.onCompleted();
                }
            }
        });
        // The stored list comes first and the network list second, so a subscriber can receive two
        // lists. No scheduler is applied, so the request runs on whichever thread subscribes.
        return Observable.concat(cacheObs, netObs);
    }

    private static Boolean isListPresent(List<WidgetsBean> beanList) {
        return beanList != null;
    }

    private void cacheLegacyWidgets(List<WidgetsBean> list) {
        String json = gson.toJson(list);
        if (!TextUtils.isEmpty(json)) {
            PrefsHelper.putString(context, WEATHER_WIDGET_KEY, json);
        }
    }

    /**
     * Same cache-then-network order as fetchLegacyWidgets, reading and writing the same preference
     * key.
     */
    public Observable<List<NewWidgetBean>> fetchNewWidgets() {
        Observable<List<NewWidgetBean>> netObs = weatherApi.getNewWidgets(BuildInfo.APPLICATION_ID)
                .filter(WeatherRepository::isWidgetListPresent)
                .doOnNext(this::cacheNewWidgets);

        Observable<List<NewWidgetBean>> cacheObs = Observable.<List<NewWidgetBean>>create(this::emitCachedWidgets);
        return Observable.concat(cacheObs, netObs);
    }

    static Boolean isWidgetListPresent(List<NewWidgetBean> list) {
        return list != null;
    }

    /**
     * Stores the new-format list under WEATHER_WIDGET_KEY, the same key cacheLegacyWidgets uses.
     * Whichever list type was written last is what both loadNewWidgets and loadLegacyWidgets will
     * parse.
     */
    private void cacheNewWidgets(List<NewWidgetBean> list) {
        String json = gson.toJson(list);
        if (!TextUtils.isEmpty(json)) {
            PrefsHelper.putString(context, WEATHER_WIDGET_KEY, json);
        }
    }

    /**
     * Emits the stored list, if any, then completes so that concat starts the network request.
     */
    private void emitCachedWidgets(Subscriber<? super List<NewWidgetBean>> s) {
        if (!s.isUnsubscribed()) {
            List<NewWidgetBean> cache = loadNewWidgets();
            if (cache != null) {
                s.onNext(cache);
            }
            s.onCompleted();
        }
    }

    /**
     * Returns null when nothing is stored or the JSON is malformed; an empty stored array yields
     * an empty list, which emitCachedWidgets still emits.
     */
    private List<NewWidgetBean> loadNewWidgets() {
        try {
            String json = PrefsHelper.getString(context, WEATHER_WIDGET_KEY, "");
            if (!TextUtils.isEmpty(json)) {
                List<NewWidgetBean> list = gson.fromJson(json, new TypeToken<List<NewWidgetBean>>(){}.getType());
                if (list != null) return list;
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same parsing as loadNewWidgets, but with WidgetsBean as the element type.
     */
    private List<WidgetsBean> loadLegacyWidgets() {
        try {
            String json = PrefsHelper.getString(context, WEATHER_WIDGET_KEY, "");
            if (!TextUtils.isEmpty(json)) {
                List<WidgetsBean> list = gson.fromJson(json, new TypeToken<List<WidgetsBean>>(){}.getType());
                if (list != null) return list;
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A pager whose type is not 0 supplies fixed coordinates and a city name; with no pager or
     * type 0, the device location from getLocation is used. weatherConfig itself must not be null,
     * since it is dereferenced right away.
     */
    public Observable<WeatherSetModel> fetchWeatherForConfig(final WeatherConfig weatherConfig) {
        final WeatherPager pager = weatherConfig.getWeatherPager();
        final boolean isPagerLocation = pager != null && pager.getType() != 0;
        Observable<Location> locObs;
        if (isPagerLocation) {
            locObs = Observable.create(new Observable.OnSubscribe<Location>() {
                @Override
                public void call(Subscriber<? super Location> s) {
                    emitPagerLocation(s);
                }

                // Emits exactly one location and completes. It bypasses getLocation, so pager
                // coordinates are never written to the location cache.
                public void emitPagerLocation(Subscriber<? super Location> s) {
                    if (!s.isUnsubscribed()) {
                        Location location = new Location("");
                        location.setLatitude(pager.getLat());
                        location.setLongitude(pager.getLon());
                        s.onNext(location);
                        s.onCompleted();
                    }
                }
            });
        } else {
            locObs = getLocation();
        }

        return locObs
                .flatMap(new Func1<Location, Observable<WeatherSetModel>>() {
                    @Override
                    public Observable<WeatherSetModel> call(Location location) {
                        return fetchWeatherForLocation(location);
                    }

                    // AccuWeather is tried first, and fetchWeatherSet is subscribed only after it
                    // completes. Both fetches turn errors into empty completion, so a failed
                    // AccuWeather call falls through to the second source. fetchWeatherSet builds
                    // its observable immediately but sends no request until subscribed, and
                    // takeFirst below unsubscribes once a model arrives.
                    public Observable<WeatherSetModel> fetchWeatherForLocation(Location location) {
                        return fetchAccuWeather((float) location.getLatitude(), (float) location.getLongitude())
                                .concatWith(fetchWeatherSet((float) location.getLatitude(), (float) location.getLongitude()));
                    }
                })
                .takeFirst(WeatherRepository::isModelPresent)
                .map(model -> applyCityName(isPagerLocation, pager, model))
                .doOnNext(this::cacheWeather);
    }

    private static Boolean isModelPresent(WeatherSetModel model) {
        return model != null;
    }

    /**
     * Requires getWeatherModel() to be non-null when isPagerLocation is true, because the city
     * name is set on it directly.
     */
    private static WeatherSetModel applyCityName(boolean isPagerLocation, WeatherPager pager, WeatherSetModel model) {
        if (isPagerLocation) {
            model.getWeatherModel().setCityName(pager.getCity());
        }
        return model;
    }


    /*------------------------------------ 拆分 ---------------------------------------*/
    private WeatherSetModel toWeatherSet(WeatherDataSet dataSet) {
        // Builds current, hourly and daily parts from one AccuWeather response through the proxy
        // factories, so a single request fills the whole set, while fetchWeatherSet needs three.
        WeatherSetModel weatherSet = new WeatherSetModel();
        weatherSet.setWeatherModel(WeatherModelProxy.getInstance(dataSet));
        weatherSet.setHoursModel(WeatherHoursModelProxy.getInstance(dataSet));
        weatherSet.setDailyModel(WeatherDaiyModelProxy.getInstance(dataSet));
        return weatherSet;
    }
}

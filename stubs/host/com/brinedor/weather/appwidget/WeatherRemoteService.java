package com.brinedor.weather.appwidget;

import android.os.IBinder;
import android.os.RemoteException;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.service.IWeatherDataListener;
import com.brinedor.weather.ipc.service.IWeatherProviderService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the main weather app's WeatherRemoteService, the binder that it hands to widgets:
 * it hands out the config, minimum widget version and weather that its caller gave it, and
 * passes weather and config changes to the listeners that registered.
 */
public class WeatherRemoteService extends IWeatherProviderService.Stub {

    public WeatherConfig config;
    public int supportMiniVersion;
    public WeatherSetModel weather;
    public final Set<IBinder> joined = new HashSet<>();
    public final List<IWeatherDataListener> listeners = new ArrayList<>();

    @Override
    public void requestData(IBinder token) throws RemoteException {
        if (weather != null) {
            for (IWeatherDataListener listener : listeners) {
                listener.onLoadWeatherData(weather);
            }
        }
    }

    @Override
    public WeatherConfig requestWeatherConfig() {
        return config;
    }

    @Override
    public int getSupportMiniVersion() {
        return supportMiniVersion;
    }

    @Override
    public void join(IBinder token, String packageName, int flags) {
        joined.add(token);
    }

    @Override
    public void leave(IBinder token) {
        joined.remove(token);
    }

    @Override
    public void registerWeatherDataListener(IBinder token, IWeatherDataListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterWeatherDataListener(IBinder token, IWeatherDataListener listener) {
        listeners.remove(listener);
    }

    /** The main app's settings changed: each listener hears of it with these flags. */
    public void changeConfig(WeatherConfig config, int flags) throws RemoteException {
        this.config = config;
        for (IWeatherDataListener listener : listeners) {
            listener.onWeatherConfigSettingChanged(config, flags);
        }
    }
}

package com.brinedor.weather.api;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * Mylnikov's open Wi-Fi geolocation: where the access point with this BSSID is.
 */
public interface MylnikovApi {

    @GET("geolocation/wifi?v=1.1&data=open")
    Observable<Answer> getLocation(@Query("bssid") String bssid);

    /** result is 200 when the access point is known; data holds its place. */
    class Answer {
        /**
         * Callers must check both fields: any result other than 200 means unknown, and data may
         * then be null.
         */
        public int result;
        public Place data;
    }

    class Place {
        public double lat;
        public double lon;
    }
}

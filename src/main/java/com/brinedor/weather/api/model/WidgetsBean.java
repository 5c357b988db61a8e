package com.brinedor.weather.api.model;

/**
 * An entry of the legacy catalogue list; it has the new entry's fields, and both lists share one
 * cache key.
 */
public class WidgetsBean extends NewWidgetBean {
}

/*
 * Pairs a name with the service object published under it. The dispatcher builds its
 * name-to-service map from a collection of these.
 */
package ru.pellatec;

/**
 * A service published by the JSON dispatcher under a name.
 */
public class JSONServicesDispatcherConfiguration {

    private final String name;

    private final Object service;

    public JSONServicesDispatcherConfiguration(String name, Object service) {
        this.name = name;
        this.service = service;
    }

    public String getName() {
        return name;
    }

    public Object getService() {
        return service;
    }
}

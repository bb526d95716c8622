/*
 * Holds the filter choices as ten string lists and turns them into the query-string tail that the
 * server reads. Each setter replaces one list. getParameters walks the lists in a fixed order,
 * brand first and transmission last, and hands each one to append, which writes one indexed
 * parameter per value.
 */
package com.belnevik.carmazic.model;

import android.net.Uri;

import com.belnevik.carmazic.config.UrlConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The choices FilterActivity returns. The lists send them to the server as URL parameters.
 */
public class Filters implements Serializable {
    /**
     * Every list starts empty, so a list that is never set adds nothing to the parameters.
     */
    private List<String> brand = new ArrayList<>();
    private List<String> model = new ArrayList<>();
    private List<String> variant = new ArrayList<>();
    private List<String> state = new ArrayList<>();
    private List<String> city = new ArrayList<>();
    private List<String> location = new ArrayList<>();
    private List<String> year = new ArrayList<>();
    private List<String> fuel = new ArrayList<>();
    private List<String> colour = new ArrayList<>();
    private List<String> transmission = new ArrayList<>();

    /**
     * Each setter keeps the caller's list itself, not a copy, so later changes to that list show
     * up in getParameters. A null list is accepted and skipped.
     */
    public void setBrand(List<String> brand) {
        this.brand = brand;
    }

    public void setModel(List<String> model) {
        this.model = model;
    }

    public void setVariant(List<String> variant) {
        this.variant = variant;
    }

    public void setState(List<String> state) {
        this.state = state;
    }

    public void setCity(List<String> city) {
        this.city = city;
    }

    public void setLocation(List<String> location) {
        this.location = location;
    }

    public void setYear(List<String> year) {
        this.year = year;
    }

    public void setFuel(List<String> fuel) {
        this.fuel = fuel;
    }

    public void setColour(List<String> colour) {
        this.colour = colour;
    }

    public void setTransmission(List<String> transmission) {
        this.transmission = transmission;
    }

    /**
     * The tail UrlConfig appends after its own parameters, in the form of
     * UrlConfig.getAllModelsApiUrl(List): "&brand[0]=Maruti&brand[1]=Honda&model_year[0]=2015".
     * An empty Filters gives "".
     */
    public String getParameters() {
        // The order of these calls is the order the parameters take in the URL.
        StringBuffer params = new StringBuffer();
        append(params, UrlConfig.PARAM_BRAND, brand);
        append(params, UrlConfig.PARAM_MODEL, model);
        append(params, UrlConfig.PARAM_VARIANT, variant);
        append(params, UrlConfig.PARAM_STATE, state);
        append(params, UrlConfig.PARAM_CITY, city);
        append(params, UrlConfig.PARAM_LOCATION, location);
        append(params, UrlConfig.PARAM_YEAR, year);
        append(params, UrlConfig.PARAM_FUEL, fuel);
        append(params, UrlConfig.PARAM_COLOUR, colour);
        append(params, UrlConfig.PARAM_TRANSMISSION, transmission);
        return params.toString();
    }

    /**
     * Indexes restart at 0 for every list, so the first value of each list is again [0].
     */
    private static void append(StringBuffer params, String name, List<String> values) {
        // A null list, which a setter can leave, adds nothing, just like an empty one.
        if (values == null) {
            return;
        }
        for (int i = 0; i < values.size(); i++) {
            // Only the value is encoded, with Uri.encode, so "Land Rover" becomes "Land%20Rover".
            // The name and its brackets go in as written.
            params.append(UrlConfig.URL_CHAR_AMPERSAND).append(name + "[" + i + "]=").append(Uri.encode(values.get(i)));
        }
    }

    /**
     * Shows the raw, unencoded lists, for reading rather than for building a URL.
     */
    @Override
    public String toString() {
        return "Filters{" +
                "brand=" + brand +
                ", model=" + model +
                ", variant=" + variant +
                ", state=" + state +
                ", city=" + city +
                ", location=" + location +
                ", year=" + year +
                ", fuel=" + fuel +
                ", colour=" + colour +
                ", transmission=" + transmission +
                '}';
    }
}

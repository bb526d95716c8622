/*
 * Holds one new-car listing: descriptive strings default to "", numeric and feature fields default
 * to null, and the gallery starts as an empty list. getName joins brand, model and variant into
 * one label, and toString writes out every field as text.
 */
package com.belnevik.carmazic.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewCar implements Serializable {
    public Long id = null;
    public String brand = "";
    public String model = "";
    public String variant = "";
    public String colour = "";
    /**
     * Wrapper types let null stand for a value never set, as distinct from 0 or false; the same
     * holds for the Boolean feature flags below.
     */
    public Integer price = null;
    public String transmission_type = "";
    public String body_type = "";
    public String fuel_type = "";
    public String drive_type = "";
    public Integer seating_capacity = null;
    public Integer engine_power = null;
    public Boolean power_windows = null;
    public Boolean abs = null;
    public Boolean rear_defogger = null;
    public Boolean inbuilt_music_system = null;
    public Boolean sunroof_moonroof = null;
    public Boolean anti_theft_immobilizer = null;
    public Boolean steering_mounted_controls = null;
    public Boolean rear_parking_sensors = null;
    public Boolean rear_wash_wiper = null;
    public Boolean seat_upholstery = null;
    public Boolean adjustable_steering = null;
    public String thumbnail = null;
    /**
     * Starts empty rather than null, so callers can iterate it without a null check.
     */
    public List<String> galary = new ArrayList<>();
    public String brochure = null;
    public String video_script = null;

    /**
     * Joins with single spaces and no trimming: brand "A", model "B", variant "" gives "A B " with
     * a trailing space; a null field appears as the text null.
     */
    public String getName() {
        return brand + " " + model + " " + variant;
    }

    @Override
    public String toString() {
        return "NewCar{" +
                "id=" + id +
                ", brand='" + brand + '\'' +
                ", model='" + model + '\'' +
                ", variant='" + variant + '\'' +
                ", colour='" + colour + '\'' +
                ", price=" + price +
                ", transmission_type='" + transmission_type + '\'' +
                ", body_type='" + body_type + '\'' +
                ", fuel_type='" + fuel_type + '\'' +
                ", drive_type='" + drive_type + '\'' +
                ", seating_capacity=" + seating_capacity +
                ", engine_power=" + engine_power +
                ", power_windows=" + power_windows +
                ", abs=" + abs +
                ", rear_defogger=" + rear_defogger +
                ", inbuilt_music_system=" + inbuilt_music_system +
                ", sunroof_moonroof=" + sunroof_moonroof +
                ", anti_theft_immobilizer=" + anti_theft_immobilizer +
                ", steering_mounted_controls=" + steering_mounted_controls +
                ", rear_parking_sensors=" + rear_parking_sensors +
                ", rear_wash_wiper=" + rear_wash_wiper +
                ", seat_upholstery=" + seat_upholstery +
                ", adjustable_steering=" + adjustable_steering +
                ", thumbnail='" + thumbnail + '\'' +
                ", galary=" + galary +
                ", brochure='" + brochure + '\'' +
                ", video_script='" + video_script + '\'' +
                '}';
    }
}

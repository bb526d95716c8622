/*
 * Turns JSON responses into lists of UsedCar, NewCar and Dealer objects using org.json. Each of
 * the three static methods reads the top-level "data" array, builds one model object per element
 * and appends it to a fresh list, passing string fields through Utility.checkNullString and
 * numeric text through Utility.toInteger. A missing or non-array "data" yields an empty list; an
 * element with any missing or unreadable key is skipped whole while the rest are kept. No state is
 * shared between calls.
 */
package com.belnevik.carmazic.parse;

import com.belnevik.carmazic.config.Utility;
import com.belnevik.carmazic.model.Dealer;
import com.belnevik.carmazic.model.NewCar;
import com.belnevik.carmazic.model.UsedCar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static parsers; no instance is needed.
 */
public class ParseUtility {

    /**
     * Each element must contain nested "vehicle" and "dealer" objects; the result holds a UsedCar
     * with its newCar and dealer filled in, in array order.
     */
    public static List<UsedCar> parseUsedCarJSONResponse(JSONObject response) {
        JSONArray cars = null;
        List<UsedCar> results = new ArrayList<>();

        try {
            // getJSONArray throws when "data" is absent or not an array; the catch leaves cars
            // null so an empty list is returned instead of an exception.
            cars = response.getJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // When "data" failed to load, the loop is skipped and the empty list is returned.
        if (cars != null) {
            for (int i = 0; i < cars.length(); i++) {
                // Per-element try: a JSONException from any key below abandons only this car, and
                // because results.add runs last, no half-built car reaches the list.
                try {
                    JSONObject carInfo = cars.getJSONObject(i);
                    // Both nested objects are fetched before any field is read, so an element
                    // lacking either is skipped before work is done.
                    JSONObject newCarInfo = carInfo.getJSONObject("vehicle");
                    JSONObject dealerInfo = carInfo.getJSONObject("dealer");


                    // parse used car
                    UsedCar car = new UsedCar();
                    // getLong throws on a missing id, which likewise drops the element.
                    car.id = carInfo.getLong("id");
                    // The used-car colour is passed first and the vehicle's colour second to
                    // pickFirstInformation; the same pairing is used for transmission, fuel type
                    // and thumbnail.
                    car.colour = Utility.pickFirstInformation(Utility.checkNullString(carInfo.getString("colour")), Utility.checkNullString(newCarInfo.getString("colour")));
                    car.model_year = Utility.checkNullString(carInfo.getString("model_year"));
                    car.kilometers = Utility.checkNullString(carInfo.getString("kilometers"));
                    // Price arrives via getString and is converted by Utility.toInteger into the
                    // nullable Integer field.
                    car.price = Utility.toInteger(carInfo.getString("price"));
                    car.number_of_owners = Utility.toInteger(carInfo.getString("number_of_owners"));
                    car.transmission_type = Utility.pickFirstInformation(Utility.checkNullString(carInfo.getString("transmission_type")), Utility.checkNullString(newCarInfo.getString("transmission_type")));
                    car.fuel_type = Utility.pickFirstInformation(Utility.checkNullString(carInfo.getString("fuel_type")), Utility.checkNullString(newCarInfo.getString("fuel_type")));
                    car.registered_at = Utility.checkNullString(carInfo.getString("registered_at"));
                    // getBoolean throws when the key is missing or its value cannot be read as a
                    // boolean, dropping the element.
                    car.insurance = carInfo.getBoolean("insurance");
                    car.thumbnail = Utility.pickFirstInformation(Utility.checkNullString(carInfo.getString("thumbnail")), Utility.checkNullString(newCarInfo.getString("thumbnail")));
                    // Gallery images are not parsed; a fresh empty list replaces the field's
                    // default.
                    car.galary = new ArrayList<>();

                    // parse new car
                    NewCar newCar = new NewCar();
                    newCar.id = newCarInfo.getLong("id");
                    // The brand comes from the "bname" key, not "brand".
                    newCar.brand = Utility.checkNullString(newCarInfo.getString("bname"));
                    newCar.model = Utility.checkNullString(newCarInfo.getString("model"));
                    newCar.variant = Utility.checkNullString(newCarInfo.getString("variant"));
                    newCar.colour = Utility.checkNullString(newCarInfo.getString("colour"));
                    newCar.price = Utility.toInteger(newCarInfo.getString("price"));
                    newCar.transmission_type = Utility.checkNullString(newCarInfo.getString("transmission_type"));
                    newCar.body_type = Utility.checkNullString(newCarInfo.getString("body_type"));
                    newCar.fuel_type = Utility.checkNullString(newCarInfo.getString("fuel_type"));
                    newCar.drive_type = Utility.checkNullString(newCarInfo.getString("drive_type"));
                    newCar.seating_capacity = Utility.toInteger(newCarInfo.getString("seating_capacity"));
                    newCar.engine_power = Utility.toInteger(newCarInfo.getString("engine_power"));
                    // Each of the eleven feature flags below is required; one missing flag drops
                    // the whole used car, not just its vehicle.
                    newCar.power_windows = newCarInfo.getBoolean("power_windows");
                    newCar.abs = newCarInfo.getBoolean("abs");
                    newCar.rear_defogger = newCarInfo.getBoolean("rear_defogger");
                    newCar.inbuilt_music_system = newCarInfo.getBoolean("inbuilt_music_system");
                    newCar.sunroof_moonroof = newCarInfo.getBoolean("sunroof_moonroof");
                    newCar.anti_theft_immobilizer = newCarInfo.getBoolean("anti_theft_immobilizer");
                    newCar.steering_mounted_controls = newCarInfo.getBoolean("steering_mounted_controls");
                    newCar.rear_parking_sensors = newCarInfo.getBoolean("rear_parking_sensors");
                    newCar.rear_wash_wiper = newCarInfo.getBoolean("rear_wash_wiper");
                    newCar.seat_upholstery = newCarInfo.getBoolean("seat_upholstery");
                    newCar.adjustable_steering = newCarInfo.getBoolean("adjustable_steering");
                    newCar.thumbnail = Utility.checkNullString(newCarInfo.getString("thumbnail"));
                    // Gallery, brochure and video script are not read from the response; they are
                    // set empty or null explicitly.
                    newCar.galary = new ArrayList<>();
                    newCar.brochure = null;
                    newCar.video_script = null;

                    // The vehicle is attached before the dealer is parsed, but since the car is
                    // only added at the end, a dealer error still discards it.
                    car.newCar = newCar;

                    // parse dealer
                    Dealer dealer = new Dealer();
                    // Dealer fields mirror parseDealerJSONResponse except that slug is not read
                    // here, so it stays null for dealers built from used-car entries.
                    dealer.id = dealerInfo.getLong("id");
                    dealer.email = Utility.checkNullString(dealerInfo.getString("email"));
                    dealer.name = Utility.checkNullString(dealerInfo.getString("name"));
                    dealer.contact_person = Utility.checkNullString(dealerInfo.getString("contact_person"));
                    dealer.about_us = Utility.checkNullString(dealerInfo.getString("about_us"));
                    dealer.country = Utility.checkNullString(dealerInfo.getString("country"));
                    dealer.state = Utility.checkNullString(dealerInfo.getString("state"));
                    dealer.city = Utility.checkNullString(dealerInfo.getString("city"));
                    dealer.location = Utility.checkNullString(dealerInfo.getString("location"));
                    dealer.address = Utility.checkNullString(dealerInfo.getString("address"));
                    dealer.pincode = Utility.checkNullString(dealerInfo.getString("pincode"));
                    dealer.website = Utility.checkNullString(dealerInfo.getString("website"));
                    dealer.mobile_number = Utility.checkNullString(dealerInfo.getString("mobile_number"));
                    dealer.office_number = Utility.checkNullString(dealerInfo.getString("office_number"));
                    dealer.ad_image = Utility.checkNullString(dealerInfo.getString("ad_image"));
                    dealer.logo = Utility.checkNullString(dealerInfo.getString("logo"));
                    dealer.geoloc = Utility.checkNullString(dealerInfo.getString("geoloc"));
                    dealer.association = Utility.checkNullString(dealerInfo.getString("association"));
                    dealer.registration_no = Utility.checkNullString(dealerInfo.getString("registration_no"));

                    // add dealer to car
                    car.dealer = dealer;


                    // Reached only when every key above was read without error.
                    results.add(car);

                } catch (JSONException e) {
                    // The stack trace is printed and the loop continues with the next element.
                    e.printStackTrace();
                }
            }
        }

        // Never null: empty when "data" is missing or every element failed.
        return results;
    }

    /**
     * Same flow as parseUsedCarJSONResponse, but each element of "data" is itself the vehicle
     * object, with no nested dealer.
     */
    public static List<NewCar> parseNewCarJSONResponse(JSONObject response) {
        JSONArray cars = null;
        List<NewCar> results = new ArrayList<>();

        try {
            cars = response.getJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (cars != null) {
            for (int i = 0; i < cars.length(); i++) {
                try {
                    // A non-object element throws here and is skipped like one with a missing key.
                    JSONObject newCarInfo = cars.getJSONObject(i);

                    // parse new car
                    NewCar newCar = new NewCar();
                    // Field mapping matches the vehicle block of parseUsedCarJSONResponse,
                    // including "bname" for the brand and the eleven required feature flags.
                    newCar.id = newCarInfo.getLong("id");
                    newCar.brand = Utility.checkNullString(newCarInfo.getString("bname"));
                    newCar.model = Utility.checkNullString(newCarInfo.getString("model"));
                    newCar.variant = Utility.checkNullString(newCarInfo.getString("variant"));
                    newCar.colour = Utility.checkNullString(newCarInfo.getString("colour"));
                    newCar.price = Utility.toInteger(newCarInfo.getString("price"));
                    newCar.transmission_type = Utility.checkNullString(newCarInfo.getString("transmission_type"));
                    newCar.body_type = Utility.checkNullString(newCarInfo.getString("body_type"));
                    newCar.fuel_type = Utility.checkNullString(newCarInfo.getString("fuel_type"));
                    newCar.drive_type = Utility.checkNullString(newCarInfo.getString("drive_type"));
                    newCar.seating_capacity = Utility.toInteger(newCarInfo.getString("seating_capacity"));
                    newCar.engine_power = Utility.toInteger(newCarInfo.getString("engine_power"));
                    newCar.power_windows = newCarInfo.getBoolean("power_windows");
                    newCar.abs = newCarInfo.getBoolean("abs");
                    newCar.rear_defogger = newCarInfo.getBoolean("rear_defogger");
                    newCar.inbuilt_music_system = newCarInfo.getBoolean("inbuilt_music_system");
                    newCar.sunroof_moonroof = newCarInfo.getBoolean("sunroof_moonroof");
                    newCar.anti_theft_immobilizer = newCarInfo.getBoolean("anti_theft_immobilizer");
                    newCar.steering_mounted_controls = newCarInfo.getBoolean("steering_mounted_controls");
                    newCar.rear_parking_sensors = newCarInfo.getBoolean("rear_parking_sensors");
                    newCar.rear_wash_wiper = newCarInfo.getBoolean("rear_wash_wiper");
                    newCar.seat_upholstery = newCarInfo.getBoolean("seat_upholstery");
                    newCar.adjustable_steering = newCarInfo.getBoolean("adjustable_steering");
                    newCar.thumbnail = Utility.checkNullString(newCarInfo.getString("thumbnail"));
                    newCar.galary = new ArrayList<>();
                    newCar.brochure = null;
                    newCar.video_script = null;

                    // Added only after every field was read, so a failure above leaves results
                    // unchanged.
                    results.add(newCar);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return results;
    }

    /**
     * Same flow again for a "data" array of dealer objects; the list keeps the array's order with
     * failed elements left out.
     */
    public static List<Dealer> parseDealerJSONResponse(JSONObject response) {
        JSONArray dealers = null;
        List<Dealer> results = new ArrayList<>();

        try {
            dealers = response.getJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (dealers != null) {
            for (int i = 0; i < dealers.length(); i++) {
                try {
                    // A non-object element throws here and is skipped.
                    JSONObject dealerInfo = dealers.getJSONObject(i);

                    // parse dealer
                    Dealer dealer = new Dealer();
                    // A missing or non-numeric id throws and skips this dealer.
                    dealer.id = dealerInfo.getLong("id");
                    // Unlike the dealer block in parseUsedCarJSONResponse, slug is read here, so a
                    // dealer without it is skipped.
                    dealer.slug = Utility.checkNullString(dealerInfo.getString("slug"));
                    dealer.email = Utility.checkNullString(dealerInfo.getString("email"));
                    dealer.name = Utility.checkNullString(dealerInfo.getString("name"));
                    dealer.contact_person = Utility.checkNullString(dealerInfo.getString("contact_person"));
                    dealer.about_us = Utility.checkNullString(dealerInfo.getString("about_us"));
                    dealer.country = Utility.checkNullString(dealerInfo.getString("country"));
                    dealer.state = Utility.checkNullString(dealerInfo.getString("state"));
                    dealer.city = Utility.checkNullString(dealerInfo.getString("city"));
                    dealer.location = Utility.checkNullString(dealerInfo.getString("location"));
                    dealer.address = Utility.checkNullString(dealerInfo.getString("address"));
                    dealer.pincode = Utility.checkNullString(dealerInfo.getString("pincode"));
                    dealer.website = Utility.checkNullString(dealerInfo.getString("website"));
                    dealer.mobile_number = Utility.checkNullString(dealerInfo.getString("mobile_number"));
                    dealer.office_number = Utility.checkNullString(dealerInfo.getString("office_number"));
                    dealer.ad_image = Utility.checkNullString(dealerInfo.getString("ad_image"));
                    dealer.logo = Utility.checkNullString(dealerInfo.getString("logo"));
                    dealer.geoloc = Utility.checkNullString(dealerInfo.getString("geoloc"));
                    dealer.association = Utility.checkNullString(dealerInfo.getString("association"));
                    dealer.registration_no = Utility.checkNullString(dealerInfo.getString("registration_no"));
                    // contacts is left null, so Dealer.getContacts builds it from the two number
                    // fields on first use.
                    results.add(dealer);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Callers get an empty list, not null, when nothing could be parsed.
        return results;
    }

}

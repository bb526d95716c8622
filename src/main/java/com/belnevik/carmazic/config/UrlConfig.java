/*
 * Builds the server addresses the app requests: API endpoints and cached image paths. Each
 * endpoint method parses BASE_API_URL plus a slash, an endpoint name and a '?', then lets
 * Android's Uri.Builder append encoded query parameters, in most methods starting with the value
 * of MyApplication.getToken() under the key "api". Filters objects and list-valued arguments are
 * instead glued onto the built string as raw text. Image methods put a size segment and a file
 * name under BASE_IMAGE_URL. All members are static, and the builders share only the two base URLs
 * and the size and key constants.
 */
package com.belnevik.carmazic.config;

import android.net.Uri;

import com.belnevik.carmazic.model.Filters;

import java.util.List;

/**
 * Holds only static constants and static builders; nothing here needs an instance, and no builder
 * keeps state between calls.
 */
public class UrlConfig {

    // IMAGE DIRECTORY for android
    public static final String IMAGE_DIRECTORY_NAME = "carmazic";


    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    private static final int CAMERA_CAPTURE_VIDEO_REQUEST_CODE = 200;


    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    // The system property carmazic.server (such as http://127.0.0.1:8080) points the app at
    // another server; without it the app talks to its own.
    public static final String BASE_API_URL = System.getProperty("carmazic.server", "http://car-listings.example") + "/api";
    /**
     * Reads the same system property as BASE_API_URL, so overriding it moves image and API
     * requests together. Both are static final initializers, read once when the class initializes,
     * so setting the property later has no effect.
     */
    public static final String BASE_IMAGE_URL = System.getProperty("carmazic.server", "http://car-listings.example") + "/images/cache";

    /**
     * Size names become the first path segment in getImageUrl and getDefaultImageUrl; for example
     * IMAGE_SIZE_MEDIUM gives BASE_IMAGE_URL + "/medium-app/" + file name.
     */
    public static String IMAGE_SIZE_XSMALL = "xsmall";
    public static String IMAGE_SIZE_SMALL = "small";
    public static String IMAGE_SIZE_MEDIUM = "medium-app";
    public static String IMAGE_SIZE_LARGE = "large-app";

    /**
     * These separators are joined into the base text by hand before parsing, and the list builders
     * use the ampersand to add indexed keys after the built URL.
     */
    public static final String URL_CHAR_SLASH = "/";
    public static final String URL_CHAR_QUESTION = "?";
    public static final String URL_CHAR_AMPERSAND = "&";

    /**
     * URL PARAMETER
     * *********************************************************************************************
     * *********************************************************************************************
     */

    public static final String PARAM_API = "api";
    public static final String PARAM_VEHICLE_ID = "vehicle_id";
    public static final String PARAM_UUID = "uuid";
    public static final String PARAM_PAGE = "page";
    /**
     * The builders shown here send the token under PARAM_API ("api"), not under this key.
     */
    public static final String PARAM_TOKEN = "token";

    /**
     * REGISTRATION PARAMETER
     */
    public static String REGISTER_FIRSTNAME = "firstName";
    /**
     * getDeviceRegisterApiUrl sends these keys after the uuid, in the order first name, last name,
     * email, unique, platform.
     */
    public static String REGISTER_LASTNAME = "lastName";
    public static String REGISTER_EMAIL = "email";
    public static String REGISTER_UNIQUE = "unique";
    public static String REGISTER_PLATFORM = "platform";

    /**
     * FILTER PARAMETERS
     */
    public static final String PARAM_BRAND = "brand";
    public static final String PARAM_MODEL = "model";
    public static final String PARAM_VARIANT = "variant";
    public static final String PARAM_YEAR = "model_year";
    public static final String PARAM_FUEL = "fuel_type";
    public static final String PARAM_TRANSMISSION = "transmission_type";
    public static final String PARAM_COLOUR = "colour";
    /**
     * getAllCitiesApiUrl and getAllLocationsApiUrl send state and city as indexed keys such as
     * state[0] and state[1], not as a single state= pair.
     */
    public static final String PARAM_STATE = "state";
    public static final String PARAM_CITY = "city";
    public static final String PARAM_LOCATION = "location";

    public static final String PARAM_BRAND_NAME = "bname";

    // NOTIFICATION PARAMETER
    public static final String PARAM_REG_ID = "regId";
    public static final String PARAM_MSG = "msg";
    public static final String PARAM_TO = "did";

    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAILED = 0;

    /**
     * Sends only the uuid from MyApplication and, unlike most builders here, no token under "api".
     */
    public static String getIsDeviceRegisteredApiUrl() {
        final String url_method = "is-exists";
        // Uri.parse reads the trailing '?' as an empty query. The first appendQueryParameter call
        // then becomes the whole query, and each later one is joined with '&'; the builder
        // percent-encodes every key and value.
        Uri builtUri = Uri.parse(BASE_API_URL + URL_CHAR_SLASH + url_method + URL_CHAR_QUESTION).buildUpon()
                .appendQueryParameter(PARAM_UUID, MyApplication.getUUID())
                .build();

        return builtUri.toString();
    }

    /**
     * Takes the uuid as an argument instead of reading MyApplication, so the caller decides which
     * id is registered. All six values are encoded by the builder, so an email such as "a+b@c" is
     * sent with '+' and '@' escaped.
     */
    public static String getDeviceRegisterApiUrl(String uuid, String fName, String lName, String email, String unique, String platform) {
        final String url_method = "registered";
        Uri builtUri = Uri.parse(BASE_API_URL + URL_CHAR_SLASH + url_method + URL_CHAR_QUESTION).buildUpon()
                .appendQueryParameter(PARAM_UUID, uuid)
                .appendQueryParameter(REGISTER_FIRSTNAME, fName)
                .appendQueryParameter(REGISTER_LASTNAME, lName)
                .appendQueryParameter(REGISTER_EMAIL, email)
                .appendQueryParameter(REGISTER_UNIQUE, unique)
                .appendQueryParameter(REGISTER_PLATFORM, platform)
                .build();

        return builtUri.toString();
    }

    public static String getAddPostApiUrl() {
        final String url_method = "add-used-car";
        Uri builtUri = Uri.parse(BASE_API_URL + URL_CHAR_SLASH + url_method + URL_CHAR_QUESTION).buildUpon()
                .appendQueryParameter(PARAM_API, MyApplication.getToken())
                .build();

        return builtUri.toString();
    }

    /**
     * vehicleId must not be null, since toString() is called on it while the URL is built.
     */
    public static String getDestroyPostApiUrl(Long vehicleId) {
        final String url_method = "destroy-used-car";
        Uri builtUri = Uri.parse(BASE_API_URL + URL_CHAR_SLASH + url_method + URL_CHAR_QUESTION).buildUpon()
                .appendQueryParameter(PARAM_API, MyApplication.getToken())
                .appendQueryParameter(PARAM_VEHICLE_ID, vehicleId.toString())
                .build();

        return builtUri.toString();
    }

    /**
     * page must not be null. The filter text is concatenated after the built URL as is, with no
     * separator or encoding added here, so whatever getParameters returns must already be in query
     * form. With a null filter the URL ends at the page key: page 2 gives BASE_API_URL +
     * "/used-car?api=" + encoded token + "&page=2".
     */
    public static String getUsedCarApiUrl(Filters filter, Integer page) {
        final String url_method = "used-car";
        Uri builtUri = Uri.parse(BASE_API_URL + URL_CHAR_SLASH + url_method + URL_CHAR_QUESTION).buildUpon()
                .appendQueryParameter(PARAM_API, MyApplication.getToken())
                .appendQueryParameter(PARAM_PAGE, page.toString())
                .build();
        // Starts empty so that a null filter adds nothing to the URL.
        String params = "";
        if (filter != null)
            params = filter.getParameters();
        return builtUri.toString() + params;
    }

    /**
     * Same steps as getUsedCarApiUrl, with the endpoint my-used-car.
     */
    public static String getMyUsedCarApiUrl(Filters filter, Integer page) {
        final String url_method = "my-used-car";
        Uri builtUri = Uri.parse(BASE_API_URL + URL_CHAR_SLASH + url_method + URL_CHAR_QUESTION).buildUpon()
                .appendQueryParameter(PARAM_API, MyApplication.getToken())
                .appendQueryParameter(PARAM_PAGE, page.toString())
                .build();
        String params = "";
        if (filter != null)
            params = filter.getParameters();
        return builtUri.toString() + params;
    }

    /**
     * Same steps as getUsedCarApiUrl, with the endpoint new-car.
     */
    public static String getNewCarApiUrl(Filters filter, Integer page) {
        final String url_method = "new-car";
        Uri builtUri = Uri.parse(BASE_API_URL + URL_CHAR_SLASH + url_method + URL_CHAR_QUESTION).buildUpon()
                .appendQueryParameter(PARAM_API, MyApplication.getToken())
                .appendQueryParameter(PARAM_PAGE, page.toString())
                .build();
        String params = "";
        if (filter != null)
            params = filter.getParameters();
        return builtUri.toString() + params;
    }

    /**
     * Same steps as getUsedCarApiUrl, with the endpoint dealer.
     */
    public static String getDealerApiUrl(Filters filter, Integer page) {
        final String url_method = "dealer";
        Uri builtUri = Uri.parse(BASE_API_URL + URL_CHAR_SLASH + url_method + URL_CHAR_QUESTION).buildUpon()
                .appendQueryParameter(PARAM_API, MyApplication.getToken())
                .appendQueryParameter(PARAM_PAGE, page.toString())
                .build();
        String params = "";
        if (filter != null)
            params = filter.getParameters();
        return builtUri.toString() + params;
    }

    /**
     * The id must not be null. This gallery builder and the two after it all send their id under
     * vehicle_id, including the new-car one, whose argument is named nid.
     */
    public static String getUsedVehicleGalleryApiUrl(Long vid) {
        final String url_method = "used-car-gallery";
        Uri builtUri = Uri.parse(BASE_API_URL + URL_CHAR_SLASH + url_method + URL_CHAR_QUESTION).buildUpon()
                .appendQueryParameter(PARAM_API, MyApplication.getToken())
                .appendQueryParameter(PARAM_VEHICLE_ID, vid.toString())
                .build();
        return builtUri.toString();
    }

    /**
     * Builds the same query as getUsedVehicleGalleryApiUrl but with the endpoint used-car-upload.
     */
    public static String getUploadGalleryApiUrl(Long vid) {
        final String url_method = "used-car-upload";
        Uri builtUri = Uri.parse(BASE_API_URL + URL_CHAR_SLASH + url_method + URL_CHAR_QUESTION).buildUpon()
                .appendQueryParameter(PARAM_API, MyApplication.getToken())
                .appendQueryParameter(PARAM_VEHICLE_ID, vid.toString())
                .build();
        return builtUri.toString();
    }

    public static String getNewVehicleGalleryApiUrl(Long nid) {
        final String url_method = "new-car-gallery";
        Uri builtUri = Uri.parse(BASE_API_URL + URL_CHAR_SLASH + url_method + URL_CHAR_QUESTION).buildUpon()
                .appendQueryParameter(PARAM_API, MyApplication.getToken())
                .appendQueryParameter(PARAM_VEHICLE_ID, nid.toString())
                .build();
        return builtUri.toString();
    }

    public static String getAllBrandsApiUrl() {
        final String url_method = "brands";
        Uri builtUri = Uri.parse(BASE_API_URL + URL_CHAR_SLASH + url_method + URL_CHAR_QUESTION).buildUpon()
                .appendQueryParameter(PARAM_API, MyApplication.getToken())
                .build();
        return builtUri.toString();
    }

    /**
     * Single-brand form: the brand goes through appendQueryParameter as one plain brand= pair, not
     * as an indexed key.
     */
    public static String getAllModelsApiUrl(String brand) {
        final String url_method = "models";
        Uri builtUri = Uri.parse(BASE_API_URL + URL_CHAR_SLASH + url_method + URL_CHAR_QUESTION).buildUpon()
                .appendQueryParameter(PARAM_API, MyApplication.getToken())
                .appendQueryParameter(PARAM_BRAND, brand)
                .build();
        return builtUri.toString();
    }

    /**
     * Each brand is encoded with Uri.encode and added after the built URL as an indexed key: ["A
     * B", "C"] adds "&brand[0]=A%20B&brand[1]=C". The brackets are written unencoded, an empty
     * list adds nothing, and a null list throws NullPointerException at brands.size().
     */
    public static String getAllModelsApiUrl(List<String> brands) {
        final String url_method = "models";
        Uri builtUri = Uri.parse(BASE_API_URL + URL_CHAR_SLASH + url_method + URL_CHAR_QUESTION).buildUpon()
                .appendQueryParameter(PARAM_API, MyApplication.getToken())
                .build();
        StringBuffer params = new StringBuffer();
        for (int i = 0; i < brands.size(); i++) {
            params.append(URL_CHAR_AMPERSAND).append(PARAM_BRAND + "[" + i + "]=").append(Uri.encode(brands.get(i)));
        }

        return builtUri.toString() + params;
    }

    public static String getAllVariantsApiUrl(String brand, String model) {
        final String url_method = "variants";
        Uri builtUri = Uri.parse(BASE_API_URL + URL_CHAR_SLASH + url_method + URL_CHAR_QUESTION).buildUpon()
                .appendQueryParameter(PARAM_API, MyApplication.getToken())
                .appendQueryParameter(PARAM_BRAND, brand)
                .appendQueryParameter(PARAM_MODEL, model)
                .build();
        return builtUri.toString();
    }

    /**
     * All brands are written first, then all models, each list indexed from 0 on its own, so the
     * two lists may differ in length: brands ["A"] and models ["X", "Y"] add
     * "&brand[0]=A&model[0]=X&model[1]=Y".
     */
    public static String getAllVariantsApiUrl(List<String> brands, List<String> models) {
        final String url_method = "variants";
        Uri builtUri = Uri.parse(BASE_API_URL + URL_CHAR_SLASH + url_method + URL_CHAR_QUESTION).buildUpon()
                .appendQueryParameter(PARAM_API, MyApplication.getToken())
                .build();
        StringBuffer params = new StringBuffer();
        for (int i = 0; i < brands.size(); i++) {
            params.append(URL_CHAR_AMPERSAND).append(PARAM_BRAND + "[" + i + "]=").append(Uri.encode(brands.get(i)));
        }
        for (int i = 0; i < models.size(); i++) {
            params.append(URL_CHAR_AMPERSAND).append(PARAM_MODEL + "[" + i + "]=").append(Uri.encode(models.get(i)));
        }
        return builtUri.toString() + params;
    }

    public static String getAllStatesApiUrl() {
        final String url_method = "states";
        Uri builtUri = Uri.parse(BASE_API_URL + URL_CHAR_SLASH + url_method + URL_CHAR_QUESTION).buildUpon()
                .appendQueryParameter(PARAM_API, MyApplication.getToken())
                .build();

        return builtUri.toString();
    }

    /**
     * Same indexed form as the brand lists, with state[i]; an empty list yields a URL carrying
     * only the "api" key.
     */
    public static String getAllCitiesApiUrl(List<String> states) {
        final String url_method = "cities";
        Uri builtUri = Uri.parse(BASE_API_URL + URL_CHAR_SLASH + url_method + URL_CHAR_QUESTION).buildUpon()
                .appendQueryParameter(PARAM_API, MyApplication.getToken())
                .build();
        StringBuffer params = new StringBuffer();
        for (int i = 0; i < states.size(); i++) {
            params.append(URL_CHAR_AMPERSAND).append(PARAM_STATE + "[" + i + "]=").append(Uri.encode(states.get(i)));
        }
        return builtUri.toString() + params;
    }

    /**
     * States are written before cities, each indexed from 0, in the same way as
     * getAllVariantsApiUrl.
     */
    public static String getAllLocationsApiUrl(List<String> states, List<String> cities) {
        final String url_method = "locations";
        Uri builtUri = Uri.parse(BASE_API_URL + URL_CHAR_SLASH + url_method + URL_CHAR_QUESTION).buildUpon()
                .appendQueryParameter(PARAM_API, MyApplication.getToken())
                .build();
        StringBuffer params = new StringBuffer();
        for (int i = 0; i < states.size(); i++) {
            params.append(URL_CHAR_AMPERSAND).append(PARAM_STATE + "[" + i + "]=").append(Uri.encode(states.get(i)));
        }
        for (int i = 0; i < cities.size(); i++) {
            params.append(URL_CHAR_AMPERSAND).append(PARAM_CITY + "[" + i + "]=").append(Uri.encode(cities.get(i)));
        }
        return builtUri.toString() + params;
    }

    /**
     * Shares the notifications endpoint with getNotificationsApiUrl but adds the token and the
     * uuid from MyApplication.
     */
    public static String getGCMRegistrationUrl() {
        final String url_method = "notifications";
        Uri builtUri = Uri.parse(BASE_API_URL + URL_CHAR_SLASH + url_method + URL_CHAR_QUESTION).buildUpon()
                .appendQueryParameter(PARAM_API, MyApplication.getToken())
                .appendQueryParameter(PARAM_UUID, MyApplication.getUUID())
                .build();

        return builtUri.toString();
    }

    /**
     * Adds no query parameters at all, so the URL carries neither the token nor the uuid.
     */
    public static String getNotificationsApiUrl() {
        final String url_method = "notifications";
        Uri builtUri = Uri.parse(BASE_API_URL + URL_CHAR_SLASH + url_method + URL_CHAR_QUESTION).buildUpon()
                .build();

        return builtUri.toString();
    }

    public static String getFinanceApiUrl() {
        final String url_method = "finance";
        Uri builtUri = Uri.parse(BASE_API_URL + URL_CHAR_SLASH + url_method + URL_CHAR_QUESTION).buildUpon()
                .appendQueryParameter(PARAM_API, MyApplication.getToken())
                .build();

        return builtUri.toString();
    }

    /**
     * size and url are joined as plain text with slashes and are not encoded here, so url may
     * carry further path segments: getImageUrl("a/b.jpg", IMAGE_SIZE_SMALL) gives BASE_IMAGE_URL +
     * "/small/a/b.jpg".
     */
    public static String getImageUrl(String url, String size) {
        Uri builtUri = Uri.parse(BASE_IMAGE_URL + URL_CHAR_SLASH + size + URL_CHAR_SLASH + url).buildUpon()
                .build();
        return builtUri.toString();
    }

    /**
     * Same layout as getImageUrl, with the fixed file name carmazic-logo.png in place of a
     * caller-given name.
     */
    public static String getDefaultImageUrl(String size) {
        Uri builtUri = Uri.parse(BASE_IMAGE_URL + URL_CHAR_SLASH + size + URL_CHAR_SLASH + "carmazic-logo.png").buildUpon()
                .build();
        return builtUri.toString();
    }
}

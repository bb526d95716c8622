/*
 * Keeps one Volley request queue and one image loader, backed by an in-memory bitmap cache, for
 * the whole process, and uses them to fetch lookup lists and paged listings as JSON GET requests.
 * Each fetch builds its URL through UrlConfig, adds a request to the shared queue and returns at
 * once. The answer arrives later through the ResultListener: a parsed list on success, or null
 * after a titled error dialog on failure. Lookup responses become lists of their top-level JSON
 * keys, and listing responses go to ParseUtility. Each request gets its own retry policy, whose
 * timeout and retry count are read from MyApplication.
 */
package com.belnevik.carmazic.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.belnevik.carmazic.R;
import com.belnevik.carmazic.config.MyApplication;
import com.belnevik.carmazic.config.UrlConfig;
import com.belnevik.carmazic.model.Dealer;
import com.belnevik.carmazic.model.Filters;
import com.belnevik.carmazic.model.NewCar;
import com.belnevik.carmazic.model.UsedCar;
import com.belnevik.carmazic.parse.ParseUtility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Callers reach the instance through getInstance, since the constructor is private; all fetch
 * methods share its queue.
 */
public class VolleySingleton {
    /**
     * Holds the simple name of the runtime class and serves as the Log tag when the lookup methods
     * log the URL they request.
     */
    private String LOG_TAG = getClass().getSimpleName();
    /**
     * Stays null until the first getInstance call, then holds the one shared instance for the rest
     * of the process.
     */
    private static VolleySingleton vInstance = null;
    /**
     * Set once in the constructor, and every fetch method adds its request here, so all of them
     * share one queue and its threads.
     */
    private RequestQueue rQueue = null;
    /**
     * Set once in the constructor, and shares rQueue with the JSON requests, so image and data
     * fetches compete in the same queue.
     */
    private ImageLoader iLoader = null;

    /**
     * Builds the queue from MyApplication.getAppContext rather than from any caller's Context, so
     * the queue does not depend on one screen's context.
     */
    private VolleySingleton() {
        rQueue = Volley.newRequestQueue(MyApplication.getAppContext());
        // The loader calls getBitmap before it fetches an image and putBitmap once it has decoded
        // one. The key Volley passes includes the requested width, height and scale type as well
        // as the URL, so one URL can hold several entries of different sizes.
        iLoader = new ImageLoader(rQueue, new ImageLoader.ImageCache() {
            // The limit is in kilobytes, as sizeOf counts each bitmap, so the cache holds at most
            // an eighth of the heap. Example: a maxMemory() of 268435456 bytes gives
            // 268435456 / 1024 / 8 = 32768 KB.
            private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
                    (int) Runtime.getRuntime().maxMemory() / 1024 / 8) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Counts each bitmap in kilobytes, the same unit as the limit. Example: a 1080
                    // by 1920 ARGB_8888 bitmap has 1080 * 1920 * 4 = 8294400 bytes, giving 8294400
                    // / 1024 = 8100 KB. The integer division truncates, so a bitmap under 1024
                    // bytes counts as 0.
                    return bitmap.getByteCount() / 1024;
                }
            };

            @Override
            public Bitmap getBitmap(String url) {
                // Returns null on a miss, and the loader then goes to the network. A hit marks the
                // entry as most recently used, which keeps it from eviction longer.
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                // If the new total exceeds the limit, LruCache evicts the least recently used
                // entries until the total fits again.
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Creates the instance on the first call only. Later calls return that same object, so the
     * queue and the bitmap cache are shared by every caller.
     */
    public static VolleySingleton getInstance() {
        if (vInstance == null) {
            vInstance = new VolleySingleton();
        }
        return vInstance;
    }

    public RequestQueue getRequestQueue() {
        return rQueue;
    }

    /**
     * The returned loader uses the LRU cache built in the constructor, so images shown again can
     * come from memory without a new request.
     */
    public ImageLoader getImageLoader() {
        return iLoader;
    }

    /**
     * Fetches the list of brands with no filter. It shows a progress dialog on context while the
     * request runs, and context must be one that can host a dialog, as an Activity can.
     */
    public void getBrands(final Context context, final ResultListener<List<String>> listener) {
        // The dialog is indeterminate because the response carries no progress. It is closed in
        // both callbacks before the listener runs.
        final ProgressDialog progressDialog = new ProgressDialog(context, R.style.MyMaterialThemeDarkDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading Brands");
        progressDialog.show();

        final String url = UrlConfig.getAllBrandsApiUrl();
        // Logs the full request URL at info level, tagged with LOG_TAG.
        Log.i(LOG_TAG, url);
        // A null body means the GET request sends no body.
        String postbody = null;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, postbody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is closed first on both paths, so it is already gone by the
                        // time the listener runs.
                        dismissProgressbar(progressDialog);
                        // Passes the response's non-blank top-level keys, in the order
                        // response.keys() yields them. Example: {"Audi":{},"BMW":{}} gives
                        // ["Audi","BMW"]. A response with no keys gives an empty list, not null.
                        listener.getResult(parseJSONResponse(response));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressbar(progressDialog);
                // The order of these checks matters: in Volley, NoConnectionError extends
                // NetworkError. Testing NetworkError first would make a lost connection show
                // "Network Error" instead of the timeout message. A ServerError or
                // AuthFailureError is tested by its own type before the NetworkError branch.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    showErrorDialog(context, "Timeout Error", context.getString(R.string.error_timeout));
                } else if (error instanceof AuthFailureError) {
                    showErrorDialog(context, "Auth Failure Error", context.getString(R.string.error_auth_failure));
                } else if (error instanceof ServerError) {
                    showErrorDialog(context, "Server Error", context.getString(R.string.error_server));
                } else if (error instanceof NetworkError) {
                    showErrorDialog(context, "Network Error", context.getString(R.string.error_network));
                } else if (error instanceof ParseError) {
                    showErrorDialog(context, "Parsing Error", context.getString(R.string.error_parse));
                } else {
                    // Reached by any VolleyError that matches none of the earlier checks, such as
                    // the base VolleyError itself.
                    showErrorDialog(context, "Error", context.getString(R.string.error_volley));
                }
                // After the error dialog, the listener gets null. Callers must treat null as
                // failure, which is not the same as an empty list from a successful response with
                // no keys.
                listener.getResult(null);
            }
        });
        // Each request gets a new anonymous policy, so its retries counter belongs to that request
        // alone. Volley reads the timeout for each attempt and calls retry after each failed
        // attempt it can retry.
        jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                // Volley reads this value as milliseconds for the socket timeout of each attempt.
                // The same value is used for every attempt, since retry never changes it.
                return MyApplication.getVolleytimeout();
            }

            @Override
            public int getCurrentRetryCount() {
                // Read from MyApplication each time it is called, so a change there affects
                // requests already in flight.
                return MyApplication.getVolleyretry();
            }

            // Starts at 0 for each new request and counts the retries already made.
            private int retries;

            // Gives up, handing the error to the listener, once the retry count is used up. The
            // timeout stays the same from one attempt to the next.
            @Override
            public void retry(VolleyError error) throws VolleyError {
                // Post-increment compares before counting. Example with a retry count of 2: the
                // first failure checks 0 >= 2 and retries, the second checks 1 >= 2 and retries,
                // and the third checks 2 >= 2 and throws, which makes three attempts in all. A
                // count of 0 allows one attempt only.
                if (retries++ >= getCurrentRetryCount()) {
                    throw error;
                }
            }
        });
        // Adding is asynchronous: the method returns before any response. With a queue from
        // Volley.newRequestQueue, both callbacks are delivered on the main thread.
        rQueue.add(jsonObjectRequest);
    }

    /**
     * Fetches the models for the given brands. The flow matches getBrands, and only the message
     * and the URL differ.
     */
    public void getModels(final Context context, List<String> brands, final ResultListener<List<String>> listener) {
        final ProgressDialog progressDialog = new ProgressDialog(context, R.style.MyMaterialThemeDarkDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading Models");
        progressDialog.show();

        // UrlConfig turns the brand list into the request URL, so the shape of that list is
        // decided there.
        String url = UrlConfig.getAllModelsApiUrl(brands);
        Log.i(LOG_TAG, url);
        String postbody = null;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, postbody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dismissProgressbar(progressDialog);
                        // Model names are the response's non-blank top-level keys.
                        listener.getResult(parseJSONResponse(response));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressbar(progressDialog);
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    showErrorDialog(context, "Timeout Error", context.getString(R.string.error_timeout));
                } else if (error instanceof AuthFailureError) {
                    showErrorDialog(context, "Auth Failure Error", context.getString(R.string.error_auth_failure));
                } else if (error instanceof ServerError) {
                    showErrorDialog(context, "Server Error", context.getString(R.string.error_server));
                } else if (error instanceof NetworkError) {
                    showErrorDialog(context, "Network Error", context.getString(R.string.error_network));
                } else if (error instanceof ParseError) {
                    showErrorDialog(context, "Parsing Error", context.getString(R.string.error_parse));
                } else {
                    showErrorDialog(context, "Error", context.getString(R.string.error_volley));
                }
                // Null marks failure here too, after the error dialog has been shown.
                listener.getResult(null);
            }
        });
        jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return MyApplication.getVolleytimeout();
            }

            @Override
            public int getCurrentRetryCount() {
                return MyApplication.getVolleyretry();
            }

            private int retries;

            @Override
            public void retry(VolleyError error) throws VolleyError {
                if (retries++ >= getCurrentRetryCount()) {
                    throw error;
                }
            }
        });
        rQueue.add(jsonObjectRequest);
    }

    /**
     * Fetches the variants for the given brands and models, both passed to UrlConfig. The flow
     * matches getBrands.
     */
    public void getVariants(final Context context, List<String> brands, List<String> models, final ResultListener<List<String>> listener) {
        final ProgressDialog progressDialog = new ProgressDialog(context, R.style.MyMaterialThemeDarkDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading Variants");
        progressDialog.show();

        String url = UrlConfig.getAllVariantsApiUrl(brands, models);
        Log.i(LOG_TAG, url);
        String postbody = null;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, postbody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dismissProgressbar(progressDialog);
                        // Variant names are the non-blank top-level keys of the response.
                        listener.getResult(parseJSONResponse(response));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressbar(progressDialog);
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    showErrorDialog(context, "Timeout Error", context.getString(R.string.error_timeout));
                } else if (error instanceof AuthFailureError) {
                    showErrorDialog(context, "Auth Failure Error", context.getString(R.string.error_auth_failure));
                } else if (error instanceof ServerError) {
                    showErrorDialog(context, "Server Error", context.getString(R.string.error_server));
                } else if (error instanceof NetworkError) {
                    showErrorDialog(context, "Network Error", context.getString(R.string.error_network));
                } else if (error instanceof ParseError) {
                    showErrorDialog(context, "Parsing Error", context.getString(R.string.error_parse));
                } else {
                    showErrorDialog(context, "Error", context.getString(R.string.error_volley));
                }
                // The listener gets null only after the dialog and the error dialog have been
                // handled.
                listener.getResult(null);
            }
        });
        jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return MyApplication.getVolleytimeout();
            }

            @Override
            public int getCurrentRetryCount() {
                return MyApplication.getVolleyretry();
            }

            private int retries;

            @Override
            public void retry(VolleyError error) throws VolleyError {
                if (retries++ >= getCurrentRetryCount()) {
                    throw error;
                }
            }
        });
        rQueue.add(jsonObjectRequest);
    }

    /**
     * Fetches all states with no filter, with a progress dialog and the same error handling as
     * getBrands.
     */
    public void getStates(final Context context, final ResultListener<List<String>> listener) {
        final ProgressDialog progressDialog = new ProgressDialog(context, R.style.MyMaterialThemeDarkDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading States");
        progressDialog.show();

        String url = UrlConfig.getAllStatesApiUrl();
        Log.i(LOG_TAG, url);
        String postbody = null;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, postbody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dismissProgressbar(progressDialog);
                        // State names come from the response's top-level keys, with blank keys
                        // left out.
                        listener.getResult(parseJSONResponse(response));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressbar(progressDialog);
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    showErrorDialog(context, "Timeout Error", context.getString(R.string.error_timeout));
                } else if (error instanceof AuthFailureError) {
                    showErrorDialog(context, "Auth Failure Error", context.getString(R.string.error_auth_failure));
                } else if (error instanceof ServerError) {
                    showErrorDialog(context, "Server Error", context.getString(R.string.error_server));
                } else if (error instanceof NetworkError) {
                    showErrorDialog(context, "Network Error", context.getString(R.string.error_network));
                } else if (error instanceof ParseError) {
                    showErrorDialog(context, "Parsing Error", context.getString(R.string.error_parse));
                } else {
                    showErrorDialog(context, "Error", context.getString(R.string.error_volley));
                }
                // Null, not an empty list, signals that the request failed.
                listener.getResult(null);
            }
        });
        jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return MyApplication.getVolleytimeout();
            }

            @Override
            public int getCurrentRetryCount() {
                return MyApplication.getVolleyretry();
            }

            private int retries;

            @Override
            public void retry(VolleyError error) throws VolleyError {
                if (retries++ >= getCurrentRetryCount()) {
                    throw error;
                }
            }
        });
        rQueue.add(jsonObjectRequest);
    }

    /**
     * Fetches the cities for the given states. The state list only shapes the URL through
     * UrlConfig.
     */
    public void getCities(final Context context, List<String> states, final ResultListener<List<String>> listener) {
        final ProgressDialog progressDialog = new ProgressDialog(context, R.style.MyMaterialThemeDarkDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading Cities");
        progressDialog.show();

        String url = UrlConfig.getAllCitiesApiUrl(states);
        Log.i(LOG_TAG, url);
        String postbody = null;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, postbody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dismissProgressbar(progressDialog);
                        // City names are the non-blank top-level keys of the response.
                        listener.getResult(parseJSONResponse(response));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressbar(progressDialog);
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    showErrorDialog(context, "Timeout Error", context.getString(R.string.error_timeout));
                } else if (error instanceof AuthFailureError) {
                    showErrorDialog(context, "Auth Failure Error", context.getString(R.string.error_auth_failure));
                } else if (error instanceof ServerError) {
                    showErrorDialog(context, "Server Error", context.getString(R.string.error_server));
                } else if (error instanceof NetworkError) {
                    showErrorDialog(context, "Network Error", context.getString(R.string.error_network));
                } else if (error instanceof ParseError) {
                    showErrorDialog(context, "Parsing Error", context.getString(R.string.error_parse));
                } else {
                    showErrorDialog(context, "Error", context.getString(R.string.error_volley));
                }
                // Null reports the failure once the error dialog has been shown.
                listener.getResult(null);
            }
        });
        jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return MyApplication.getVolleytimeout();
            }

            @Override
            public int getCurrentRetryCount() {
                return MyApplication.getVolleyretry();
            }

            private int retries;

            @Override
            public void retry(VolleyError error) throws VolleyError {
                if (retries++ >= getCurrentRetryCount()) {
                    throw error;
                }
            }
        });
        rQueue.add(jsonObjectRequest);
    }

    /**
     * Fetches the locations for the given states and cities, both passed to UrlConfig. The flow
     * matches getBrands.
     */
    public void getLocations(final Context context, List<String> states, List<String> cities, final ResultListener<List<String>> listener) {
        final ProgressDialog progressDialog = new ProgressDialog(context, R.style.MyMaterialThemeDarkDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading Locations");
        progressDialog.show();

        String url = UrlConfig.getAllLocationsApiUrl(states, cities);
        Log.i(LOG_TAG, url);
        String postbody = null;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, postbody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dismissProgressbar(progressDialog);
                        // Location names are the response's non-blank top-level keys.
                        listener.getResult(parseJSONResponse(response));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressbar(progressDialog);
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    showErrorDialog(context, "Timeout Error", context.getString(R.string.error_timeout));
                } else if (error instanceof AuthFailureError) {
                    showErrorDialog(context, "Auth Failure Error", context.getString(R.string.error_auth_failure));
                } else if (error instanceof ServerError) {
                    showErrorDialog(context, "Server Error", context.getString(R.string.error_server));
                } else if (error instanceof NetworkError) {
                    showErrorDialog(context, "Network Error", context.getString(R.string.error_network));
                } else if (error instanceof ParseError) {
                    showErrorDialog(context, "Parsing Error", context.getString(R.string.error_parse));
                } else {
                    showErrorDialog(context, "Error", context.getString(R.string.error_volley));
                }
                // Null tells the caller that no location list is available.
                listener.getResult(null);
            }
        });
        jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return MyApplication.getVolleytimeout();
            }

            @Override
            public int getCurrentRetryCount() {
                return MyApplication.getVolleyretry();
            }

            private int retries;

            @Override
            public void retry(VolleyError error) throws VolleyError {
                if (retries++ >= getCurrentRetryCount()) {
                    throw error;
                }
            }
        });
        rQueue.add(jsonObjectRequest);
    }

    /**
     * Fetches one page of the caller's own used car listings for the given filters. Unlike the
     * lookup methods, it shows no progress dialog and logs no URL, so context is used only for the
     * error dialog.
     */
    public void getMyUsedCars(final Context context, Filters filters, Integer page, final ResultListener<List<UsedCar>> listener) {
        // UrlConfig folds both the filters and the page number into the URL. The request itself
        // carries no body.
        String url = UrlConfig.getMyUsedCarApiUrl(filters, page);
        String postbody = null;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, postbody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Parsing is left to ParseUtility.parseUsedCarJSONResponse, and whatever
                        // it returns goes to the listener as is.
                        listener.getResult(ParseUtility.parseUsedCarJSONResponse(response));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    showErrorDialog(context, "Timeout Error", context.getString(R.string.error_timeout));
                } else if (error instanceof AuthFailureError) {
                    showErrorDialog(context, "Auth Failure Error", context.getString(R.string.error_auth_failure));
                } else if (error instanceof ServerError) {
                    showErrorDialog(context, "Server Error", context.getString(R.string.error_server));
                } else if (error instanceof NetworkError) {
                    showErrorDialog(context, "Network Error", context.getString(R.string.error_network));
                } else if (error instanceof ParseError) {
                    showErrorDialog(context, "Parsing Error", context.getString(R.string.error_parse));
                } else {
                    showErrorDialog(context, "Error", context.getString(R.string.error_volley));
                }
                // On failure, the listener gets null after the error dialog, as in the lookup
                // methods.
                listener.getResult(null);
            }
        });
        // The policy repeats the lookup methods' rules: a fixed timeout, and retries until the
        // count from MyApplication is used up.
        jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return MyApplication.getVolleytimeout();
            }

            @Override
            public int getCurrentRetryCount() {
                return MyApplication.getVolleyretry();
            }

            private int retries;

            @Override
            public void retry(VolleyError error) throws VolleyError {
                if (retries++ >= getCurrentRetryCount()) {
                    throw error;
                }
            }
        });
        rQueue.add(jsonObjectRequest);
    }

    /**
     * Fetches one page of used car listings for the given filters. It works like getMyUsedCars but
     * takes its URL from getUsedCarApiUrl.
     */
    public void getUsedCars(final Context context, Filters filters, Integer page, final ResultListener<List<UsedCar>> listener) {
        String url = UrlConfig.getUsedCarApiUrl(filters, page);
        String postbody = null;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, postbody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Uses the same parser as getMyUsedCars, so both responses are read the
                        // same way.
                        listener.getResult(ParseUtility.parseUsedCarJSONResponse(response));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    showErrorDialog(context, "Timeout Error", context.getString(R.string.error_timeout));
                } else if (error instanceof AuthFailureError) {
                    showErrorDialog(context, "Auth Failure Error", context.getString(R.string.error_auth_failure));
                } else if (error instanceof ServerError) {
                    showErrorDialog(context, "Server Error", context.getString(R.string.error_server));
                } else if (error instanceof NetworkError) {
                    showErrorDialog(context, "Network Error", context.getString(R.string.error_network));
                } else if (error instanceof ParseError) {
                    showErrorDialog(context, "Parsing Error", context.getString(R.string.error_parse));
                } else {
                    showErrorDialog(context, "Error", context.getString(R.string.error_volley));
                }
                // Null here means the page could not be loaded.
                listener.getResult(null);
            }
        });
        jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return MyApplication.getVolleytimeout();
            }

            @Override
            public int getCurrentRetryCount() {
                return MyApplication.getVolleyretry();
            }

            private int retries;

            @Override
            public void retry(VolleyError error) throws VolleyError {
                if (retries++ >= getCurrentRetryCount()) {
                    throw error;
                }
            }
        });
        rQueue.add(jsonObjectRequest);
    }

    /**
     * Fetches one page of new car listings for the given filters, with no progress dialog.
     */
    public void getNewCars(final Context context, Filters filters, Integer page, final ResultListener<List<NewCar>> listener) {
        String url = UrlConfig.getNewCarApiUrl(filters, page);
        String postbody = null;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, postbody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // ParseUtility.parseNewCarJSONResponse builds the NewCar list from the
                        // whole response.
                        listener.getResult(ParseUtility.parseNewCarJSONResponse(response));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    showErrorDialog(context, "Timeout Error", context.getString(R.string.error_timeout));
                } else if (error instanceof AuthFailureError) {
                    showErrorDialog(context, "Auth Failure Error", context.getString(R.string.error_auth_failure));
                } else if (error instanceof ServerError) {
                    showErrorDialog(context, "Server Error", context.getString(R.string.error_server));
                } else if (error instanceof NetworkError) {
                    showErrorDialog(context, "Network Error", context.getString(R.string.error_network));
                } else if (error instanceof ParseError) {
                    showErrorDialog(context, "Parsing Error", context.getString(R.string.error_parse));
                } else {
                    showErrorDialog(context, "Error", context.getString(R.string.error_volley));
                }
                // The listener still runs on failure, with null, so a caller waiting for a page is
                // always called back.
                listener.getResult(null);
            }
        });
        jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return MyApplication.getVolleytimeout();
            }

            @Override
            public int getCurrentRetryCount() {
                return MyApplication.getVolleyretry();
            }

            private int retries;

            @Override
            public void retry(VolleyError error) throws VolleyError {
                if (retries++ >= getCurrentRetryCount()) {
                    throw error;
                }
            }
        });
        rQueue.add(jsonObjectRequest);
    }

    /**
     * Fetches one page of dealers for the given filters, in the same way as the other listing
     * methods.
     */
    public void getDealers(final Context context, Filters filters, Integer page, final ResultListener<List<Dealer>> listener) {
        String url = UrlConfig.getDealerApiUrl(filters, page);
        String postbody = null;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, postbody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // ParseUtility.parseDealerJSONResponse turns the response into the Dealer
                        // list.
                        listener.getResult(ParseUtility.parseDealerJSONResponse(response));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    showErrorDialog(context, "Timeout Error", context.getString(R.string.error_timeout));
                } else if (error instanceof AuthFailureError) {
                    showErrorDialog(context, "Auth Failure Error", context.getString(R.string.error_auth_failure));
                } else if (error instanceof ServerError) {
                    showErrorDialog(context, "Server Error", context.getString(R.string.error_server));
                } else if (error instanceof NetworkError) {
                    showErrorDialog(context, "Network Error", context.getString(R.string.error_network));
                } else if (error instanceof ParseError) {
                    showErrorDialog(context, "Parsing Error", context.getString(R.string.error_parse));
                } else {
                    showErrorDialog(context, "Error", context.getString(R.string.error_volley));
                }
                // Null follows the error dialog, as in every other fetch method here.
                listener.getResult(null);
            }
        });
        jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return MyApplication.getVolleytimeout();
            }

            @Override
            public int getCurrentRetryCount() {
                return MyApplication.getVolleyretry();
            }

            private int retries;

            @Override
            public void retry(VolleyError error) throws VolleyError {
                if (retries++ >= getCurrentRetryCount()) {
                    throw error;
                }
            }
        });
        rQueue.add(jsonObjectRequest);
    }

    private void dismissProgressbar(ProgressDialog progressDialog) {
        // Dismisses only a dialog that exists and is showing. A null dialog, or one already
        // closed, is left alone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds a dialog with the given title and message and shows it on context. Its only button is
     * a negative one labelled from R.string.dialog_ok, and no callback is attached, so the dialog
     * only informs.
     */
    private void showErrorDialog(Context context, String title, String errorMsg) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(title).
                content(errorMsg).
                negativeText(R.string.dialog_ok);
        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    // Collects the non-blank top-level keys of the response as the result list.
    private List<String> parseJSONResponse(JSONObject response) {
        // A new list is built for each response, so callers own the returned list.
        List<String> results = new ArrayList<>();
        Iterator<String> keys = response.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Skips keys that are empty or only whitespace, but adds the other keys untrimmed.
            // Example: {" ":1,"Pune":2} gives ["Pune"], while " Pune" would keep its leading
            // space.
            if (!key.trim().equals(""))
                results.add(key);
        }
        return results;
    }
}

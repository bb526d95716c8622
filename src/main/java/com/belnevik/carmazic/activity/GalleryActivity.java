package com.belnevik.carmazic.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.belnevik.carmazic.R;
import com.belnevik.carmazic.config.MyApplication;
import com.belnevik.carmazic.config.UrlConfig;
import com.belnevik.carmazic.config.Utility;
import com.belnevik.carmazic.model.NewCar;
import com.belnevik.carmazic.model.UsedCar;
import com.belnevik.carmazic.network.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The photos of a used car, or of a new car when "is_new_car" is set. With "is_add_func" (the
 * user's own car) the add button uploads a picked image, and the grid then reloads with it.
 */
public class GalleryActivity extends AppCompatActivity {
    private static final int REQUEST_PICK_IMAGE = 1;

    private Long vehicleId;
    private boolean isNewCar;
    private List<String> images = new ArrayList<>();
    private BaseAdapter gridViewAdapter;
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attach_image);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Gallery");

        Intent intent = getIntent();
        isNewCar = intent.getBooleanExtra("is_new_car", false);
        vehicleId = isNewCar ? ((NewCar) intent.getSerializableExtra("vehicle")).id
                : ((UsedCar) intent.getSerializableExtra("vehicle")).id;

        gridViewAdapter = new ImageAdapter();
        ((GridView) findViewById(R.id.gridView)).setAdapter(gridViewAdapter);

        FloatingActionButton addMoreBtn = (FloatingActionButton) findViewById(R.id.addMoreBtn);
        if (intent.getBooleanExtra("is_add_func", false)) {
            addMoreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                    pick.setType("image/*");
                    startActivityForResult(pick, REQUEST_PICK_IMAGE);
                }
            });
        } else {
            addMoreBtn.setVisibility(View.GONE);
        }

        loadData();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void loadData() {
        String url = isNewCar ? UrlConfig.getNewVehicleGalleryApiUrl(vehicleId)
                : UrlConfig.getUsedVehicleGalleryApiUrl(vehicleId);
        sendRequest(Request.Method.GET, url, null, "Loading Images...", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                List<String> results = new ArrayList<>();
                JSONArray data = response.optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) {
                    results.add(data.optString(i));
                }
                images = results;
                gridViewAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            Utility.CopyStream(in, bytes);
            in.close();

            JSONObject body = new JSONObject();
            body.put("image", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
            sendRequest(Request.Method.POST, UrlConfig.getUploadGalleryApiUrl(vehicleId), body, "Uploading Image...",
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            loadData();
                        }
                    });
        } catch (IOException | JSONException | SecurityException e) {
            showErrorDialog("Error", "The image could not be read");
        }
    }

    private void sendRequest(int method, String url, JSONObject body, String message,
                             final Response.Listener<JSONObject> listener) {
        progressDialog = new ProgressDialog(this, R.style.MyMaterialThemeDarkDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.show();

        JsonObjectRequest request = new JsonObjectRequest(method, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dismissProgressBar();
                        listener.onResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgressBar();
                        // NoConnectionError is a NetworkError, so it is tested first.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            showErrorDialog("Timeout Error", getString(R.string.error_timeout));
                        } else if (error instanceof AuthFailureError) {
                            showErrorDialog("Auth Failure Error", getString(R.string.error_auth_failure));
                        } else if (error instanceof ServerError) {
                            showErrorDialog("Server Error", getString(R.string.error_server));
                        } else if (error instanceof NetworkError) {
                            showErrorDialog("Network Error", getString(R.string.error_network));
                        } else if (error instanceof ParseError) {
                            showErrorDialog("Parsing Error", getString(R.string.error_parse));
                        } else {
                            showErrorDialog("Error", getString(R.string.error_volley));
                        }
                    }
                });
        request.setRetryPolicy(new RetryPolicy() {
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
        // Tagged with this screen, which cancels it when it is destroyed.
        request.setTag(this);
        VolleySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissProgressBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VolleySingleton.getInstance().getRequestQueue().cancelAll(this);
    }

    private void dismissProgressBar() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    private void showErrorDialog(String title, String message) {
        new MaterialDialog.Builder(this)
                .title(title)
                .content(message)
                .negativeText(R.string.dialog_ok)
                .build()
                .show();
    }

    /**
     * One photo a cell, loaded through the shared image cache.
     */
    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public String getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NetworkImageView imageView = (NetworkImageView) convertView;
            if (imageView == null) {
                imageView = new NetworkImageView(GalleryActivity.this);
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            imageView.setImageUrl(UrlConfig.getImageUrl(images.get(position), UrlConfig.IMAGE_SIZE_MEDIUM),
                    VolleySingleton.getInstance().getImageLoader());
            return imageView;
        }
    }
}

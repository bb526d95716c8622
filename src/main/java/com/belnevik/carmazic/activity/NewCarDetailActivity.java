/*
 * Shows one NewCar received in the launching Intent under EXTRA_TEXT as a detail screen. onCreate
 * binds the views, keeps the car in newCar, fills each label whose value is present and loads the
 * thumbnail through the shared Volley image loader. The share menu and createShareNewCarIntent
 * turn the same fields, under the same presence rules, into a plain-text message, so both depend
 * on newCar having been set in onCreate. Tapping the thumbnail opens GalleryActivity with the car.
 */
package com.belnevik.carmazic.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.belnevik.carmazic.R;
import com.belnevik.carmazic.config.UrlConfig;
import com.belnevik.carmazic.config.Utility;
import com.belnevik.carmazic.model.NewCar;
import com.belnevik.carmazic.network.VolleySingleton;

public class NewCarDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String CAR_SHARE_HASHTAG = "#CarmazicApp";
    private static final String LOG_TAG = NewCarDetailActivity.class.getSimpleName();

    private View rootView;

    TextView car_name;
    TextView car_feature_insurance;
    TextView car_feature_colour;
    TextView car_feature_transmission_type;
    TextView car_feature_body_type;
    TextView car_feature_fuel_type;
    TextView car_feature_drive_type;
    TextView car_feature_engine_power;
    TextView car_feature_power_windows;
    TextView car_feature_abs;
    TextView car_feature_rear_defogger;

    TextView car_feature_inbuilt_music_system;
    TextView car_feature_sunroof_moonroof;
    TextView car_feature_anti_theft_immobilizer;
    TextView car_feature_steering_mounted_controls;
    TextView car_feature_rear_parking_sensors;
    TextView car_feature_rear_wash_wiper;
    TextView car_feature_seat_upholstery;
    TextView car_feature_adjustable_steering;

    NetworkImageView thumbView;

    /**
     * Set only when the Intent carries the EXTRA_TEXT extra and stays null otherwise, which is why
     * both share paths check it before building the message.
     */
    private NewCar newCar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_car_detail);

        // Add Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();

        // Enable property of Supportactionbar
        ab.setDisplayHomeAsUpEnabled(true);

        car_name = (TextView) findViewById(R.id.car_name);
        car_feature_insurance = (TextView) findViewById(R.id.car_feature_insurance);
        car_feature_colour = (TextView) findViewById(R.id.car_feature_colour);
        car_feature_transmission_type = (TextView) findViewById(R.id.car_feature_transmission_type);
        car_feature_body_type = (TextView) findViewById(R.id.car_feature_body_type);
        car_feature_fuel_type = (TextView) findViewById(R.id.car_feature_fuel_type);
        car_feature_drive_type = (TextView) findViewById(R.id.car_feature_drive_type);
        car_feature_engine_power = (TextView) findViewById(R.id.car_feature_engine_power);
        car_feature_power_windows = (TextView) findViewById(R.id.car_feature_power_windows);
        car_feature_abs = (TextView) findViewById(R.id.car_feature_abs);
        car_feature_rear_defogger = (TextView) findViewById(R.id.car_feature_rear_defogger);
        car_feature_inbuilt_music_system = (TextView) findViewById(R.id.car_feature_inbuilt_music_system);
        car_feature_sunroof_moonroof = (TextView) findViewById(R.id.car_feature_sunroof_moonroof);
        car_feature_anti_theft_immobilizer = (TextView) findViewById(R.id.car_feature_anti_theft_immobilizer);
        car_feature_steering_mounted_controls = (TextView) findViewById(R.id.car_feature_steering_mounted_controls);
        car_feature_rear_parking_sensors = (TextView) findViewById(R.id.car_feature_rear_parking_sensors);
        car_feature_rear_wash_wiper = (TextView) findViewById(R.id.car_feature_rear_wash_wiper);
        car_feature_seat_upholstery = (TextView) findViewById(R.id.car_feature_seat_upholstery);
        car_feature_adjustable_steering = (TextView) findViewById(R.id.car_feature_adjustable_steering);
        thumbView = (NetworkImageView) findViewById(R.id.thumbView);

        // If there is no data received, activity will not be closed
        Intent intent = getIntent();
        // Without the extra every TextView keeps its layout text, no thumbnail listener is
        // attached and newCar stays null, so the share menu gets no intent.
        if (intent != null && intent.hasExtra(Intent.EXTRA_TEXT)) {

            // The cast assumes the extra really is a NewCar; any other Serializable under this key
            // throws ClassCastException here.
            newCar = (NewCar) intent.getSerializableExtra(Intent.EXTRA_TEXT);
            car_name.setText(newCar.getName());

            // Text fields are shown only when non-null and non-empty, each behind its own label;
            // for example, colour "Red" gives "Colour: Red". A missing value leaves the layout
            // text in place.
            if(newCar.colour!=null && !newCar.colour.equals("")){
                car_feature_colour.setText("Colour: "+newCar.colour);
            }
            if(newCar.transmission_type!=null && !newCar.transmission_type.equals("")){
                car_feature_transmission_type.setText("Transmission: "+newCar.transmission_type);
            }
            if(newCar.body_type!=null && !newCar.body_type.equals("")){
                car_feature_body_type.setText("Body: "+newCar.body_type);
            }
            if(newCar.fuel_type!=null && !newCar.fuel_type.equals("")){
                car_feature_fuel_type.setText("Fuel: "+newCar.fuel_type);
            }
            if(newCar.drive_type!=null && !newCar.drive_type.equals("")){
                car_feature_drive_type.setText("Drive: "+newCar.drive_type);
            }

            // Unlike the text fields above, this is checked for null only, so an empty value still
            // produces "Engine: " with nothing after it.
            if(newCar.engine_power!=null){
                car_feature_engine_power.setText("Engine: "+newCar.engine_power);
            }
            // Each of the remaining feature values is passed through Utility.yesOrNo and appended
            // to its label; null skips the field and the layout text stays.
            if(newCar.power_windows!=null){
                car_feature_power_windows.setText("Power Windows: "+ Utility.yesOrNo(newCar.power_windows));
            }
            if(newCar.abs!=null){
                car_feature_abs.setText("ABS: "+Utility.yesOrNo(newCar.abs));
            }
            if(newCar.rear_defogger!=null){
                car_feature_rear_defogger.setText("Rear Defogger: "+Utility.yesOrNo(newCar.rear_defogger));
            }
            if(newCar.inbuilt_music_system!=null){
                car_feature_inbuilt_music_system.setText("Music System: "+Utility.yesOrNo(newCar.inbuilt_music_system));
            }
            if(newCar.sunroof_moonroof!=null){
                car_feature_sunroof_moonroof.setText("Sunroof/Moonroof: "+Utility.yesOrNo(newCar.sunroof_moonroof));
            }
            if(newCar.anti_theft_immobilizer!=null){
                car_feature_anti_theft_immobilizer.setText("Anti Theft Immobilizer: "+Utility.yesOrNo(newCar.anti_theft_immobilizer));
            }
            if(newCar.steering_mounted_controls!=null){
                car_feature_steering_mounted_controls.setText("Steering Mounted Controls: "+Utility.yesOrNo(newCar.steering_mounted_controls));
            }
            if(newCar.rear_parking_sensors!=null){
                car_feature_rear_parking_sensors.setText("Rear Parking Sensors: "+Utility.yesOrNo(newCar.rear_parking_sensors));
            }
            if(newCar.rear_wash_wiper!=null){
                car_feature_rear_wash_wiper.setText("Rear Wash Wiper: "+Utility.yesOrNo(newCar.rear_wash_wiper));
            }
            if(newCar.seat_upholstery!=null){
                car_feature_seat_upholstery.setText("Seat Upholstery: "+Utility.yesOrNo(newCar.seat_upholstery));
            }
            if(newCar.adjustable_steering!=null){
                car_feature_adjustable_steering.setText("Adjustable Steering: "+Utility.yesOrNo(newCar.adjustable_steering));
            }

            String thumbnail = newCar.thumbnail;

            // No thumbnail means no image request and no click listener, so tapping the image area
            // then does nothing.
            if (thumbnail != null) {
                // The stored value is turned into a full image address by UrlConfig at the medium
                // size before it is handed to the loader.
                thumbnail = UrlConfig.getImageUrl(thumbnail, UrlConfig.IMAGE_SIZE_MEDIUM);

                Log.i("NewCarAdapter", thumbnail);
                // NetworkImageView fetches the image itself through the app-wide ImageLoader, so
                // this call returns before the image appears.
                thumbView.setImageUrl(thumbnail, VolleySingleton.getInstance().getImageLoader());
                // This is the only view registered with this listener in the file; the image takes
                // the ImageView branch of onClick and opens the gallery.
                thumbView.setOnClickListener(this);
            }
        }
    }

    /**
     * Builds the share intent once when the menu is inflated; returning true makes the menu
     * visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_new_car_details, menu);

        // Locate MenuItem with ShareActionProvider
        MenuItem item = menu.findItem(R.id.action_share);

        // Fetch and store ShareActionProvider
        ShareActionProvider mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);

        // Attach an intent to this ShareActionProvider.  You can update this at any time,
        // like when the user selects a new piece of data they might like to share.
        if (mShareActionProvider != null && newCar != null) {
            // The intent is built once, when the menu is created. It shows the car that onCreate
            // loaded; without a car there is nothing to share.
            mShareActionProvider.setShareIntent(createShareNewCarIntent());
        } else {
            // Also reached when the provider exists but newCar is null, that is, when the screen
            // was opened without a car.
            Log.d(LOG_TAG, "ShareActionProvider is null!");
        }

        return true;
    }

    /**
     * Up/home closes the screen and returns true; the share item refreshes the provider's intent
     * and then, like any other item, returns whatever the superclass reports.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Go back
                finish();
                break;
            case R.id.action_share: {
                // let the ShareActionProvider handle the click event
                ShareActionProvider mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);

                if (mShareActionProvider != null && newCar != null) {
                    mShareActionProvider.setShareIntent(createShareNewCarIntent());
                }
                // falls through to the default handling
            }
            // Reached both for unknown items and, by fall-through, for the share item after its
            // intent is refreshed.
            default:
                result = super.onOptionsItemSelected(item);
                break;

        }
        return result;
    }

    /**
     * Method to create Share Intent to share Car Detail with others
     */
    private Intent createShareNewCarIntent() {
        // ACTION_SEND with a text/plain type lets the system offer any app that accepts plain
        // text.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // Activities started with this flag are cleared from the task when the task is reset, so
        // the share target is not left on top when the user returns to the app.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        shareIntent.setType("text/plain");

        // Uses the same field order and skip rules as onCreate. Each entry starts with "\n" so
        // that it follows the previous line; for example, name "X" with colour "Red" gives
        // "X\nColour: Red".
        StringBuffer shareText = new StringBuffer();
        shareText.append("---------- Detail --------\n");
        shareText.append("-----------------------\n");
        // Assumes newCar is non-null; both callers check this before calling.
        shareText.append(newCar.getName());

        if(newCar.colour!=null && !newCar.colour.equals("")){
            shareText.append("\nColour: "+newCar.colour);
        }
        if(newCar.transmission_type!=null && !newCar.transmission_type.equals("")){
            shareText.append("\nTransmission: "+newCar.transmission_type);
        }
        if(newCar.body_type!=null && !newCar.body_type.equals("")){
            shareText.append("\nBody: "+newCar.body_type);
        }
        if(newCar.fuel_type!=null && !newCar.fuel_type.equals("")){
            shareText.append("\nFuel: "+newCar.fuel_type);
        }
        if(newCar.drive_type!=null && !newCar.drive_type.equals("")){
            shareText.append("\nDrive: "+newCar.drive_type);
        }

        if(newCar.engine_power!=null){
            shareText.append("\nEngine: "+newCar.engine_power);
        }
        if(newCar.power_windows!=null){
            shareText.append("\nPower Windows: "+ Utility.yesOrNo(newCar.power_windows));
        }
        if(newCar.abs!=null){
            shareText.append("\nABS: "+Utility.yesOrNo(newCar.abs));
        }
        if(newCar.rear_defogger!=null){
            shareText.append("\nRear Defogger: "+Utility.yesOrNo(newCar.rear_defogger));
        }
        if(newCar.inbuilt_music_system!=null){
            shareText.append("\nMusic System: "+Utility.yesOrNo(newCar.inbuilt_music_system));
        }
        if(newCar.sunroof_moonroof!=null){
            shareText.append("\nSunroof/Moonroof: "+Utility.yesOrNo(newCar.sunroof_moonroof));
        }
        if(newCar.anti_theft_immobilizer!=null){
            shareText.append("\nAnti Theft Immobilizer: "+Utility.yesOrNo(newCar.anti_theft_immobilizer));
        }
        if(newCar.steering_mounted_controls!=null){
            shareText.append("\nSteering Mounted Controls: "+Utility.yesOrNo(newCar.steering_mounted_controls));
        }
        if(newCar.rear_parking_sensors!=null){
            shareText.append("\nRear Parking Sensors: "+Utility.yesOrNo(newCar.rear_parking_sensors));
        }
        if(newCar.rear_wash_wiper!=null){
            shareText.append("\nRear Wash Wiper: "+Utility.yesOrNo(newCar.rear_wash_wiper));
        }
        if(newCar.seat_upholstery!=null){
            shareText.append("\nSeat Upholstery: "+Utility.yesOrNo(newCar.seat_upholstery));
        }
        if(newCar.adjustable_steering!=null){
            shareText.append("\nAdjustable Steering: "+Utility.yesOrNo(newCar.adjustable_steering));
        }
        // The footer is appended after the last feature, whether or not any feature was present.
        shareText.append("\n\n");
        shareText.append("-----------------------\n");
        shareText.append("Join Carmazic, Your Trusted Partner\n");
        shareText.append("-----------------------\n");
        shareText.append("\n");

        // The whole message travels as the EXTRA_TEXT string that the receiving app reads.
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText.toString());
        return shareIntent;
    }

    /**
     * A TextView is treated as a phone number and dialled; an ImageView opens the gallery for this
     * car. The TextView branch is tested first, and the image view is not a TextView, so it
     * reaches the second branch.
     */
    @Override
    public void onClick(View v) {
        if (v instanceof TextView) {
            TextView textView = (TextView) v;
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            // The view's current text becomes the number of a tel: URI, for example "tel:12345".
            callIntent.setData(Uri.parse("tel:" + textView.getText()));
            // Without the CALL_PHONE permission the tap does nothing at all; no request for the
            // permission is made.
            if (getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                getApplicationContext().startActivity(callIntent);
            }
        } else if (v instanceof ImageView) {

            // To start GalleryActivity
            Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
            // The gallery opens in view mode for a new car; these keys must match the names
            // GalleryActivity reads.
            intent.putExtra("is_add_func", false);
            intent.putExtra("is_new_car", true);
            intent.putExtra("vehicle", newCar);

            startActivity(intent);
        }
    }
}

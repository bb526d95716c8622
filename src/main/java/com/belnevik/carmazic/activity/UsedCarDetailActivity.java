/*
 * Shows the details of one used car passed in the launching intent as a Serializable under
 * Intent.EXTRA_TEXT. It fills the dealer and car text views, hiding contact fields with no number,
 * and loads a thumbnail through the shared Volley image loader. One onClick handles every listener
 * set here, telling views apart by type and id: the chat field opens ChatViewActivity, contact
 * fields place a phone call, and the image opens GalleryActivity. The share menu item gets a
 * plain-text summary of the car. Without the extra, the car stays null and no click listeners are
 * attached.
 */
package com.belnevik.carmazic.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.toolbox.NetworkImageView;
import com.belnevik.carmazic.R;
import com.belnevik.carmazic.config.UrlConfig;
import com.belnevik.carmazic.model.UsedCar;
import com.belnevik.carmazic.network.VolleySingleton;

public class UsedCarDetailActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String LOG_TAG = UsedCarDetailActivity.class.getSimpleName();

    /**
     * Carmazic Hashtag
     */
    private static final String CAR_SHARE_HASHTAG = "#CarmazicApp";

    /**
     * Bound once in onCreate. Views whose car value is missing keep whatever text the layout gives
     * them.
     */
    TextView dealer_name, dealer_address;
    TextView car_name, car_feature_insurance, car_feature_kilometers, car_feature_fuel_type;
    TextView car_feature_registered_at, car_feature_model_year, car_feature_colour;
    TextView dealer_chat, dealer_contact1, dealer_contact2;
    NetworkImageView thumbView;

    /**
     * Set only from the launching intent. The click and share paths that read it are enabled only
     * after it has been set.
     */
    private UsedCar usedCar;
    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_used_car_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The Up arrow this enables is handled in onOptionsItemSelected by finishing, which
        // returns to the previous screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dealer_name = (TextView) findViewById(R.id.dealer_name);
        dealer_address = (TextView) findViewById(R.id.dealer_address);

        car_name = (TextView) findViewById(R.id.car_name);

        car_feature_insurance = (TextView) findViewById(R.id.car_feature_insurance);
        car_feature_kilometers = (TextView) findViewById(R.id.car_feature_kilometers);
        car_feature_fuel_type = (TextView) findViewById(R.id.car_feature_fuel_type);

        car_feature_registered_at = (TextView) findViewById(R.id.car_feature_registered_at);
        car_feature_model_year = (TextView) findViewById(R.id.car_feature_model_year);
        car_feature_colour = (TextView) findViewById(R.id.car_feature_colour);

        dealer_chat = (TextView) findViewById(R.id.dealer_chat);
        dealer_contact1 = (TextView) findViewById(R.id.dealer_contact1);
        dealer_contact2 = (TextView) findViewById(R.id.dealer_contact2);

        thumbView = (NetworkImageView) findViewById(R.id.thumbView);

        Intent intent = getIntent();

        if (intent != null && intent.hasExtra(Intent.EXTRA_TEXT)) {
            // The extra must be a UsedCar whose dealer is non-null, because dealer fields are read
            // right below without checks.
            usedCar = (UsedCar) intent.getSerializableExtra(Intent.EXTRA_TEXT);

            dealer_name.setText(usedCar.dealer.name);
            dealer_address.setText(usedCar.getAddress());

            car_name.setText(usedCar.getName());

            // insurance is a boxed Boolean, so null and false both leave the layout's text in
            // place. Only true writes "Insurance: Yes".
            if (usedCar.insurance != null && usedCar.insurance) {
                car_feature_insurance.setText("Insurance: Yes");
            }
            // Null or empty values are skipped. For example, kilometers "45000" shows as "45000
            // KM", and model_year "2015" as "2015 Year".
            if (usedCar.kilometers != null && !usedCar.kilometers.isEmpty()) {
                car_feature_kilometers.setText(usedCar.kilometers + " KM");
            }
            if (usedCar.fuel_type != null && !usedCar.fuel_type.isEmpty()) {
                car_feature_fuel_type.setText(usedCar.fuel_type);
            }
            if (usedCar.registered_at != null && !usedCar.registered_at.isEmpty()) {
                car_feature_registered_at.setText(usedCar.registered_at + " Regd.");
            }
            if (usedCar.model_year != null && !usedCar.model_year.isEmpty()) {
                car_feature_model_year.setText(usedCar.model_year + " Year");
            }
            if (usedCar.colour != null && !usedCar.colour.isEmpty()) {
                car_feature_colour.setText(usedCar.colour);
            }

            // The chat listener is always attached once a car exists. chatClicked needs the
            // dealer's id to be non-null.
            dealer_chat.setOnClickListener(this);

            /**
             * Check contact if exists
             */
            if (usedCar.dealer.firstcontact() != null) {
                // Each contact field is shown only when the dealer has that number. The number is
                // stored in the view's tag, where onClick reads it back to dial.
                dealer_contact1.setVisibility(View.VISIBLE);
                dealer_contact1.setTag(usedCar.dealer.firstcontact());
                dealer_contact1.setOnClickListener(this);
            } else {
                dealer_contact1.setVisibility(View.GONE);
            }

            if (usedCar.dealer.secondcontact() != null) {
                dealer_contact2.setVisibility(View.VISIBLE);
                dealer_contact2.setTag(usedCar.dealer.secondcontact());
                dealer_contact2.setOnClickListener(this);
            } else {
                dealer_contact2.setVisibility(View.GONE);
            }

            String thumbUrl = usedCar.thumbnail;

            /**
             * Use the new car thumbnail if this thumbnail is not available
             */
            if (thumbUrl == null) {
                // Falling back requires newCar to be non-null whenever the used car has no
                // thumbnail of its own.
                thumbUrl = usedCar.newCar.thumbnail;
            }

            // With no thumbnail from either source, no image loads and the image gets no click
            // listener, so the gallery cannot be opened from this screen.
            if (thumbUrl != null) {
                // The stored value is turned into a full medium-size image URL before
                // NetworkImageView fetches it.
                thumbUrl = UrlConfig.getImageUrl(thumbUrl, UrlConfig.IMAGE_SIZE_MEDIUM);
                Log.i("UsedCarAdapter", thumbUrl);
                thumbView.setImageUrl(thumbUrl, VolleySingleton.getInstance().getImageLoader());
                thumbView.setOnClickListener(this);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_used_car_details, menu);

        MenuItem menuItem = menu.findItem(R.id.action_share);
        ShareActionProvider mShareActionProvider =
                (ShareActionProvider) MenuItemCompat.getActionProvider(menuItem);

        // The share intent is built once, when the menu is created. The provider is null when the
        // menu item does not declare a ShareActionProvider, and then sharing is silently
        // unavailable, as it is without a car.
        if (mShareActionProvider != null && usedCar != null) {
            mShareActionProvider.setShareIntent(createShareUsedCarIntent());
        } else {
            Log.d(LOG_TAG, "ShareActionProvider is null!");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            // Handles the Up arrow enabled in onCreate. Any other item falls through to the
            // superclass, whose result is returned as-is.
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Builds the share text in this order: header lines, the car name, then optional parts joined
     * by ", ". After that come the dealer's name, contact person, first number and address, and
     * then a footer. For example, a name, "Diesel" and "2015" give "<name>, Diesel, 2015". Fields
     * that are empty or null are left out.
     */
    private Intent createShareUsedCarIntent() {
        StringBuffer shareText = new StringBuffer();

        shareText.append("---------- Stock --------\n");
        shareText.append("-----------------------\n");
        shareText.append(usedCar.getName());
        if (usedCar.fuel_type != null && !usedCar.fuel_type.isEmpty()) {
            shareText.append(", ").append(usedCar.fuel_type);
        }
        if (usedCar.model_year != null && !usedCar.model_year.isEmpty()) {
            shareText.append(", ").append(usedCar.model_year);
        }
        if (usedCar.kilometers != null && !usedCar.kilometers.isEmpty()) {
            shareText.append(", " + usedCar.kilometers + " KM");
        }
        if (usedCar.colour != null && !usedCar.colour.isEmpty()) {
            shareText.append(", " + usedCar.colour);
        }
        if (usedCar.registered_at != null && !usedCar.registered_at.isEmpty()) {
            shareText.append(", Regd.: " + usedCar.registered_at);
        }
        // The dealer part reads dealer fields without null checks, so a dealer is required here
        // just as in onCreate.
        shareText.append("\n\n\n");
        shareText.append("=> Call " + usedCar.dealer.name);
        shareText.append(" (" + usedCar.dealer.contact_person + ")");
        shareText.append("\n");
        shareText.append("Mob: " + usedCar.dealer.firstcontact());
        shareText.append("\n");
        shareText.append("Address: " + usedCar.getAddress());
        shareText.append("\n\n");
        shareText.append("----------------------------\n");
        shareText.append("Join Carmazic, Your Trusted Partner\n");
        shareText.append("----------------------------\n");
        shareText.append("\n");


        // ACTION_SEND with text/plain lets the share provider offer any app that accepts plain
        // text.
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);

        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText.toString());

        return sharingIntent;
    }

    @Override
    public void onClick(View v) {
        // The TextView test comes first, and the ImageView branch catches the NetworkImageView
        // thumbnail. Only views given a listener in onCreate ever reach this method.
        if (v instanceof TextView) {
            TextView tv = null;
            switch (v.getId()) {
                case R.id.dealer_chat:
                    chatClicked();
                    break;

                case R.id.dealer_contact1:
                case R.id.dealer_contact2:
                    tv = (TextView) v;
                    // The tag was set in onCreate only when a number existed, and only then was
                    // the listener attached, so the tag is non-null here.
                    phoneCallIntent(tv.getTag().toString());
                    break;
                default:
                    break;
            }
        } else if (v instanceof ImageView) {
            // Opens the gallery in view mode: is_add_func is false, and the whole car is passed as
            // "vehicle".
            Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
            intent.putExtra("is_add_func", false);
            intent.putExtra("vehicle", usedCar);
            startActivity(intent);
        }
    }

    private void chatClicked() {
        Intent chatIntent = new Intent(getApplicationContext(), ChatViewActivity.class);

        // The dealer's id, name and email are passed as strings under the short keys the chat
        // screen reads.
        chatIntent.putExtra("did", usedCar.dealer.id.toString());
        chatIntent.putExtra("dname", usedCar.dealer.name);
        chatIntent.putExtra("demail", usedCar.dealer.email);

        startActivity(chatIntent);
    }

    private void phoneCallIntent(String contactNumber) {
        // ACTION_CALL dials at once without showing the dialer, which is why the CALL_PHONE
        // permission is checked first.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + contactNumber));

        int permissionCheck = checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE);

        // When the permission is not granted, the tap does nothing: no call is placed, no request
        // is made and no message is shown.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            startActivity(callIntent);
        }
    }


    /**
     * The dialog has a single OK button with no callback, so pressing it only dismisses the
     * dialog.
     */
    private void showMessageDialog(Context context, String title, String message) {
        MaterialDialog.Builder builder =
                new MaterialDialog.Builder(context);
        builder.title(title)
                .content(message)
                .positiveText(R.string.dialog_ok);

        MaterialDialog dialog = builder.build();
        dialog.show();
    }

}

/*
 * Feeds a RecyclerView from a list of new-car records: a null entry stands for a loading row shown
 * as an indeterminate progress bar, and every other entry is bound into a card with name, price,
 * feature lines and a thumbnail loaded through Volley. The constructor attaches a scroll listener
 * to a LinearLayoutManager that calls the load-more listener once when the last visible row nears
 * the end of the list, then sets a loading flag. Further triggers stay blocked until setLoaded
 * clears that flag. The list reference passed in is stored, not copied, so the caller's list and
 * the adapter's list are the same object. Taps on a card are reported through ClickListener with
 * the row position.
 */
package com.belnevik.carmazic.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.belnevik.carmazic.R;
import com.belnevik.carmazic.config.UrlConfig;
import com.belnevik.carmazic.config.Utility;
import com.belnevik.carmazic.model.NewCar;
import com.belnevik.carmazic.network.VolleySingleton;

import java.util.Collections;
import java.util.List;

public class NewCarAdapter extends RecyclerView.Adapter {
    /**
     * View-type codes returned by getItemViewType and tested in onCreateViewHolder; VIEW_PROG
     * marks a null list entry.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private Context context;
    /**
     * The empty default is replaced in the constructor by the caller's list, which stays shared
     * with the caller.
     */
    List<NewCar> data = Collections.emptyList();
    private LayoutInflater inflater;
    private ClickListener clickListener;
    private ContactClickListener contactClickListener;
    private ChatClickListener chatClickListener;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * True from the moment a load-more trigger fires until setLoaded is called; while true,
     * scrolling cannot fire another trigger.
     */
    private boolean loading;
    /**
     * Distance from the end that starts a load: with 30 items and last visible position 20, 30 <=
     * 20 + 10 triggers; at position 19, 30 <= 29 does not.
     */
    private int visibleThreshold = 10;
    /**
     * Refreshed from the layout manager on every scroll event, so they hold the values from the
     * latest scroll only.
     */
    private int lastVisibleItem, totalItemCount;

    public NewCarAdapter(Context context, List<NewCar> data, RecyclerView recyclerView) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        // The load-more trigger is wired only for linear layout managers; with any other manager,
        // scrolling never calls onLoadMore.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // getItemCount here counts the adapter's rows, including a null progress entry
                    // if one is present.
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Fires when the remaining rows after the last visible one are within
                    // visibleThreshold and no load is already pending.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // Set whether or not a listener is attached, so setLoaded must be called
                        // before the trigger can fire again.
                        loading = true;
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry gets the progress layout; any non-null car gets the item layout.
        return data.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    /**
     * Position must lie within the list, or List.remove throws. notifyItemRemoved lets
     * RecyclerView animate the removal and shift later rows without rebinding the whole list.
     */
    public void delete(int position) {
        data.remove(position);
        notifyItemRemoved(position); //delete item at position
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
    public void setContactClickListener(ContactClickListener contactClickListener) {
        this.contactClickListener = contactClickListener;
    }
    public void setChatClickListener(ChatClickListener chatClickListener) {
        this.chatClickListener = chatClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any view type other than VIEW_ITEM falls through to the progress row, matching the two
        // codes from getItemViewType.
        if (viewType == VIEW_ITEM) {
            View view = inflater.inflate(R.layout.recycler_new_car_item, parent, false);
            holder  = new MyViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.progressbar_item, parent, false);
            holder  = new ProgressViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only car rows reach this branch; null entries were given a ProgressViewHolder in
        // onCreateViewHolder.
        if (holder instanceof MyViewHolder) {
            NewCar current = data.get(position);
            ((MyViewHolder) holder).car_name.setText(current.getName());
            // Price is shown as the R.string.INR text, a space, then the price value, and is
            // hidden only when the price is null.
            if (current.price != null) {
                ((MyViewHolder) holder).car_price.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).car_price.setText(context.getString(R.string.INR) + " " + current.price);
            } else {
                ((MyViewHolder) holder).car_price.setVisibility(View.GONE);
            }
            // Text features are hidden when null or empty. Every branch sets visibility both ways
            // because holders are recycled, and a view hidden for one car must be shown again when
            // the holder is bound to another.
            if (current.colour != null && !"".equals(current.colour)) {
                ((MyViewHolder) holder).car_feature_colour.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).car_feature_colour.setText("Colour: " + current.colour);
            } else {
                ((MyViewHolder) holder).car_feature_colour.setVisibility(View.GONE);
            }
            // Same null-or-empty rule as colour; for example, a transmission_type of "Manual" is
            // shown as "Transmission: Manual".
            if (current.transmission_type != null && !"".equals(current.transmission_type)) {
                ((MyViewHolder) holder).car_feature_transmission_type.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).car_feature_transmission_type.setText("Transmission: " + current.transmission_type);
            } else {
                ((MyViewHolder) holder).car_feature_transmission_type.setVisibility(View.GONE);
            }
            // Same show-or-hide pattern applied to body type.
            if (current.body_type != null && !"".equals(current.body_type)) {
                ((MyViewHolder) holder).car_feature_body_type.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).car_feature_body_type.setText("Body: " + current.body_type);
            } else {
                ((MyViewHolder) holder).car_feature_body_type.setVisibility(View.GONE);
            }
            // Same show-or-hide pattern applied to fuel type.
            if (current.fuel_type != null && !"".equals(current.fuel_type)) {
                ((MyViewHolder) holder).car_feature_fuel_type.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).car_feature_fuel_type.setText("Fuel: " + current.fuel_type);
            } else {
                ((MyViewHolder) holder).car_feature_fuel_type.setVisibility(View.GONE);
            }
            // Same show-or-hide pattern applied to drive type.
            if (current.drive_type != null && !"".equals(current.drive_type)) {
                ((MyViewHolder) holder).car_feature_drive_type.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).car_feature_drive_type.setText("Drive: " + current.drive_type);
            } else {
                ((MyViewHolder) holder).car_feature_drive_type.setVisibility(View.GONE);
            }
            // Engine power is checked only for null, so a non-null value is shown as is after the
            // "Engine: " label.
            if (current.engine_power != null) {
                ((MyViewHolder) holder).car_feature_engine_power.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).car_feature_engine_power.setText("Engine: " + current.engine_power);
            } else {
                ((MyViewHolder) holder).car_feature_engine_power.setVisibility(View.GONE);
            }
            // From here on, each feature value is passed through Utility.yesOrNo for its display
            // text, and its line is hidden when the value is null.
            if (current.power_windows != null) {
                ((MyViewHolder) holder).car_feature_power_windows.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).car_feature_power_windows.setText("Power Windows: " + (Utility.yesOrNo(current.power_windows)));
            } else {
                ((MyViewHolder) holder).car_feature_power_windows.setVisibility(View.GONE);
            }
            // ABS line follows the same null check and yesOrNo display as power windows.
            if (current.abs != null) {
                ((MyViewHolder) holder).car_feature_abs.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).car_feature_abs.setText("ABS: " + (Utility.yesOrNo(current.abs)));
            } else {
                ((MyViewHolder) holder).car_feature_abs.setVisibility(View.GONE);
            }
            // Rear defogger line, null-checked; the music system check that follows on the same
            // line uses the same pattern.
            if (current.rear_defogger != null) {
                ((MyViewHolder) holder).car_feature_rear_defogger.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).car_feature_rear_defogger.setText("Rear Defogger: " + (Utility.yesOrNo(current.rear_defogger)));
            } else {
                ((MyViewHolder) holder).car_feature_rear_defogger.setVisibility(View.GONE);
            }if (current.inbuilt_music_system != null) {
                ((MyViewHolder) holder).car_feature_inbuilt_music_system.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).car_feature_inbuilt_music_system.setText("Music System: " + (Utility.yesOrNo(current.inbuilt_music_system)));
            } else {
                ((MyViewHolder) holder).car_feature_inbuilt_music_system.setVisibility(View.GONE);
            }
            // Sunroof/moonroof line, same null check and yesOrNo display.
            if (current.sunroof_moonroof != null) {
                ((MyViewHolder) holder).car_feature_sunroof_moonroof.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).car_feature_sunroof_moonroof.setText("Sunroof/Moonroof: " + (Utility.yesOrNo(current.sunroof_moonroof)));
            } else {
                ((MyViewHolder) holder).car_feature_sunroof_moonroof.setVisibility(View.GONE);
            }
            // Anti-theft immobilizer line, same null check and yesOrNo display.
            if (current.anti_theft_immobilizer != null) {
                ((MyViewHolder) holder).car_feature_anti_theft_immobilizer.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).car_feature_anti_theft_immobilizer.setText("Anti Theft Immobilizer: " + (Utility.yesOrNo(current.anti_theft_immobilizer)));
            } else {
                ((MyViewHolder) holder).car_feature_anti_theft_immobilizer.setVisibility(View.GONE);
            }
            // Steering mounted controls line, same null check and yesOrNo display.
            if (current.steering_mounted_controls != null) {
                ((MyViewHolder) holder).car_feature_steering_mounted_controls.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).car_feature_steering_mounted_controls.setText("Steering Mounted Controls: " + (Utility.yesOrNo(current.steering_mounted_controls)));
            } else {
                ((MyViewHolder) holder).car_feature_steering_mounted_controls.setVisibility(View.GONE);
            }
            // Rear parking sensors line, same null check and yesOrNo display.
            if (current.rear_parking_sensors != null) {
                ((MyViewHolder) holder).car_feature_rear_parking_sensors.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).car_feature_rear_parking_sensors.setText("Rear Parking Sensors: " + (Utility.yesOrNo(current.rear_parking_sensors)));
            } else {
                ((MyViewHolder) holder).car_feature_rear_parking_sensors.setVisibility(View.GONE);
            }
            // Rear wash wiper line, same null check and yesOrNo display.
            if (current.rear_wash_wiper != null) {
                ((MyViewHolder) holder).car_feature_rear_wash_wiper.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).car_feature_rear_wash_wiper.setText("Rear Wash Wiper: " + (Utility.yesOrNo(current.rear_wash_wiper)));
            } else {
                ((MyViewHolder) holder).car_feature_rear_wash_wiper.setVisibility(View.GONE);
            }
            // Seat upholstery is also passed through yesOrNo, like the other feature values.
            if (current.seat_upholstery != null) {
                ((MyViewHolder) holder).car_feature_seat_upholstery.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).car_feature_seat_upholstery.setText("Seat Upholstery: " + (Utility.yesOrNo(current.seat_upholstery)));
            } else {
                ((MyViewHolder) holder).car_feature_seat_upholstery.setVisibility(View.GONE);
            }
            // Adjustable steering is the last feature line, using the same pattern.
            if (current.adjustable_steering != null) {
                ((MyViewHolder) holder).car_feature_adjustable_steering.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).car_feature_adjustable_steering.setText("Adjustable Steering: " + (Utility.yesOrNo(current.adjustable_steering)));
            } else {
                ((MyViewHolder) holder).car_feature_adjustable_steering.setVisibility(View.GONE);
            }

            // The thumbnail is set in both branches, so a recycled card never keeps the image of
            // the car it showed before.
            String thumbUrl = current.thumbnail;
            if (thumbUrl != null) {
                // The stored thumbnail value is turned into a full URL at medium size through
                // UrlConfig before loading.
                thumbUrl = UrlConfig.getImageUrl(thumbUrl, UrlConfig.IMAGE_SIZE_MEDIUM);
                ((MyViewHolder) holder).thumbView.setImageUrl(thumbUrl, VolleySingleton.getInstance().getImageLoader());
            } else {
                // With no thumbnail, a default image at the same medium size is loaded through the
                // same shared image loader.
                String defaultUrl = UrlConfig.getDefaultImageUrl(UrlConfig.IMAGE_SIZE_MEDIUM);
                ((MyViewHolder) holder).thumbView.setImageUrl(defaultUrl, VolleySingleton.getInstance().getImageLoader());
            }

        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * Must be called after each load finishes, whether or not it added items, or the scroll
     * listener never triggers again.
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * Exposes the same flag the scroll listener checks before triggering a load.
     */
    public boolean isLoading() {
        return loading;
    }

    @Override
    public int getItemCount() {
        // The count includes any null progress entry, since it is an element of the list.
        return data.size();
    }

    /**
     * Holds the car card's views, looked up once per holder so that binding only sets text,
     * visibility and image.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView car_name, car_price, car_feature_insurance, car_feature_colour,
                 car_feature_transmission_type, car_feature_body_type, car_feature_fuel_type, car_feature_drive_type,
                 car_feature_engine_power, car_feature_power_windows, car_feature_abs, car_feature_rear_defogger, car_feature_inbuilt_music_system, car_feature_sunroof_moonroof,
                 car_feature_anti_theft_immobilizer, car_feature_steering_mounted_controls, car_feature_rear_parking_sensors,
                 car_feature_rear_wash_wiper, car_feature_seat_upholstery, car_feature_adjustable_steering;
        NetworkImageView thumbView;

        public MyViewHolder(View itemView) {
            super(itemView);
            // The whole card is the click target; the holder itself handles the tap and forwards
            // it.
            itemView.setOnClickListener(this);
            car_name = (TextView) itemView.findViewById(R.id.car_name);
            car_price = (TextView) itemView.findViewById(R.id.car_price);
            // Looked up like the other feature views, though onBindViewHolder sets no text or
            // visibility on it.
            car_feature_insurance = (TextView) itemView.findViewById(R.id.car_feature_insurance);
            car_feature_colour = (TextView) itemView.findViewById(R.id.car_feature_colour);
            car_feature_transmission_type = (TextView) itemView.findViewById(R.id.car_feature_transmission_type);
            car_feature_body_type = (TextView) itemView.findViewById(R.id.car_feature_body_type);
            car_feature_fuel_type = (TextView) itemView.findViewById(R.id.car_feature_fuel_type);
            car_feature_drive_type = (TextView) itemView.findViewById(R.id.car_feature_drive_type);
            car_feature_engine_power = (TextView) itemView.findViewById(R.id.car_feature_engine_power);
            car_feature_power_windows = (TextView) itemView.findViewById(R.id.car_feature_power_windows);
            car_feature_abs = (TextView) itemView.findViewById(R.id.car_feature_abs);
            car_feature_rear_defogger = (TextView) itemView.findViewById(R.id.car_feature_rear_defogger);
            car_feature_inbuilt_music_system = (TextView) itemView.findViewById(R.id.car_feature_inbuilt_music_system);
            car_feature_sunroof_moonroof = (TextView) itemView.findViewById(R.id.car_feature_sunroof_moonroof);
            car_feature_anti_theft_immobilizer = (TextView) itemView.findViewById(R.id.car_feature_anti_theft_immobilizer);
            car_feature_steering_mounted_controls = (TextView) itemView.findViewById(R.id.car_feature_steering_mounted_controls);
            car_feature_rear_parking_sensors = (TextView) itemView.findViewById(R.id.car_feature_rear_parking_sensors);
            car_feature_rear_wash_wiper = (TextView) itemView.findViewById(R.id.car_feature_rear_wash_wiper);
            car_feature_seat_upholstery = (TextView) itemView.findViewById(R.id.car_feature_seat_upholstery);
            car_feature_adjustable_steering = (TextView) itemView.findViewById(R.id.car_feature_adjustable_steering);
            // NetworkImageView loads its image from the URL given in onBindViewHolder through the
            // Volley image loader.
            thumbView = (NetworkImageView) itemView.findViewById(R.id.thumbView);
        }

        @Override
        public void onClick(View v) {
            // clickListener is called without a null check, so setClickListener must run before
            // the first tap; getPosition gives the holder's current row.
            clickListener.itemClicked(v, getPosition());
        }
    }

    /**
     * The listener is read on each qualifying scroll event, so it may be set after construction.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Called by the scroll listener when more rows are needed; the implementer is expected to
     * finish with setLoaded.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Receives the tapped card view and its row position in the data list.
     */
    public interface ClickListener {
        void itemClicked(View view, int position);
    }

    /**
     * Callback type stored by setContactClickListener; it receives only the clicked view.
     */
    public interface ContactClickListener {
        void contactClicked(View view);
    }

    /**
     * Callback type stored by setChatClickListener; it receives only the clicked view.
     */
    public interface ChatClickListener {
        void chatClicked(View view);
    }

    /**
     * Holder for the loading row created for null list entries.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            // onBindViewHolder sets this bar to indeterminate each time the row is bound.
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }
}

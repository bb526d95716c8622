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
import com.belnevik.carmazic.model.DealerChat;
import com.belnevik.carmazic.model.UsedCar;
import com.belnevik.carmazic.network.VolleySingleton;

import java.util.Collections;
import java.util.List;

/**
 * Lists used cars of all dealers with scroll paging, as MyUsedCarAdapter lists the user's own. A
 * null entry is shown as a progress row. Each row offers its dealer's chat and phone numbers.
 */
public class UsedCarAdapter extends RecyclerView.Adapter {

    List<UsedCar> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private int visibleThreshold = 10;
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    private ClickListener clickListener;
    private ContactClickListener contactClickListener;
    private ChatClickListener chatClickListener;

    /**
     * Stores the caller's list by reference. Paging is wired only if the RecyclerView has a
     * LinearLayoutManager before this runs.
     */
    public UsedCarAdapter(Context context, List<UsedCar> data, RecyclerView recyclerView) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;

        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Asks for the next page once the last visible row is within visibleThreshold
                    // of the end; loading blocks repeat requests until setLoaded().
                    if (!loading && linearLayoutManager.getItemCount()
                            <= linearLayoutManager.findLastVisibleItemPosition() + visibleThreshold) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        loading = true;
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position) != null ? VIEW_ITEM : VIEW_PROG;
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
        if (viewType == VIEW_ITEM) {
            return new MyViewHolder(inflater.inflate(R.layout.recycler_used_car_item, parent, false));
        }
        return new ProgressViewHolder(inflater.inflate(R.layout.progressbar_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof MyViewHolder)) {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
            return;
        }
        UsedCar current = data.get(position);
        MyViewHolder row = (MyViewHolder) holder;
        row.dealer_name.setText(current.dealer.name);
        row.dealer_address.setText(current.getAddress());
        row.car_name.setText(current.getName());

        // Every optional field is set on each bind, because recycled holders keep the previous
        // row's visibility.
        show(row.car_price, current.price == null ? null : context.getString(R.string.INR) + " " + current.price);
        show(row.car_feature_insurance, current.insurance != null && current.insurance ? "Insurance: Yes" : null);
        show(row.car_feature_kilometers, isEmpty(current.kilometers) ? null : current.kilometers + " KM");
        show(row.car_feature_fuel_type, current.fuel_type);
        show(row.car_feature_registered_at, isEmpty(current.registered_at) ? null : current.registered_at + " Regd.");
        show(row.car_feature_model_year, isEmpty(current.model_year) ? null : current.model_year + " Year");
        show(row.car_feature_colour, current.colour);

        // The number rides on the tag, where FragmentUsedCars reads it.
        String first = current.dealer.firstcontact();
        String second = current.dealer.secondcontact();
        row.dealer_contact1.setVisibility(isEmpty(first) ? View.GONE : View.VISIBLE);
        row.dealer_contact1.setTag(first);
        row.dealer_contact2.setVisibility(isEmpty(second) ? View.GONE : View.VISIBLE);
        row.dealer_contact2.setTag(second);
        row.dealer_chat.setVisibility(current.dealer.id == null ? View.GONE : View.VISIBLE);
        if (current.dealer.id != null) {
            row.dealer_chat.setTag(new DealerChat(current.dealer.id.toString(), current.dealer.name, current.dealer.email));
        }

        // The car's own thumbnail, then its model's, then the default image.
        String url = current.thumbnail;
        if (url == null) {
            url = current.newCar.thumbnail;
        }
        url = url != null ? UrlConfig.getImageUrl(url, UrlConfig.IMAGE_SIZE_MEDIUM)
                : UrlConfig.getDefaultImageUrl(UrlConfig.IMAGE_SIZE_MEDIUM);
        row.thumbView.setImageUrl(url, VolleySingleton.getInstance().getImageLoader());
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().equals("");
    }

    private static void show(TextView view, String text) {
        if (isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }

    /**
     * Call after a page is appended so scrolling can request the next one.
     */
    public void setLoaded() {
        loading = false;
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface ClickListener {
        void itemClicked(View view, int position);
    }

    public interface ContactClickListener {
        void contactClicked(View view);
    }

    public interface ChatClickListener {
        void chatClicked(View view);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        NetworkImageView thumbView;
        TextView dealer_name, dealer_address, car_name, car_price;
        TextView car_feature_insurance, car_feature_kilometers, car_feature_fuel_type, car_feature_registered_at, car_feature_model_year, car_feature_colour;
        TextView dealer_chat, dealer_contact1, dealer_contact2;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            dealer_name = (TextView) itemView.findViewById(R.id.dealer_name);
            dealer_address = (TextView) itemView.findViewById(R.id.dealer_address);
            car_name = (TextView) itemView.findViewById(R.id.car_name);
            car_price = (TextView) itemView.findViewById(R.id.car_price);
            car_feature_insurance = (TextView) itemView.findViewById(R.id.car_feature_insurance);
            car_feature_kilometers = (TextView) itemView.findViewById(R.id.car_feature_kilometers);
            car_feature_fuel_type = (TextView) itemView.findViewById(R.id.car_feature_fuel_type);
            car_feature_registered_at = (TextView) itemView.findViewById(R.id.car_feature_registered_at);
            car_feature_model_year = (TextView) itemView.findViewById(R.id.car_feature_model_year);
            car_feature_colour = (TextView) itemView.findViewById(R.id.car_feature_colour);
            thumbView = (NetworkImageView) itemView.findViewById(R.id.thumbView);

            dealer_chat = (TextView) itemView.findViewById(R.id.dealer_chat);
            dealer_contact1 = (TextView) itemView.findViewById(R.id.dealer_contact1);
            dealer_contact2 = (TextView) itemView.findViewById(R.id.dealer_contact2);
            dealer_chat.setOnClickListener(this);
            dealer_contact1.setOnClickListener(this);
            dealer_contact2.setOnClickListener(this);
        }

        /**
         * Listeners are read at click time; a click with no listener set is ignored.
         */
        @Override
        public void onClick(View v) {
            if (v == dealer_chat) {
                if (chatClickListener != null) {
                    chatClickListener.chatClicked(v);
                }
            } else if (v == dealer_contact1 || v == dealer_contact2) {
                if (contactClickListener != null) {
                    contactClickListener.contactClicked(v);
                }
            } else if (clickListener != null) {
                clickListener.itemClicked(v, getAdapterPosition());
            }
        }
    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }
}

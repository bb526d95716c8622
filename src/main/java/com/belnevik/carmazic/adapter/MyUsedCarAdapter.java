/*
 * Feeds a RecyclerView with used-car rows, where a null list entry stands for a loading row drawn
 * with an indeterminate progress bar. As in the dealer adapter, a scroll listener on a
 * LinearLayoutManager calls onLoadMore when the last visible row comes within visibleThreshold of
 * the end, then blocks further calls until setLoaded. Each bind fills the dealer, name and price
 * and shows only the features that have values. It loads a thumbnail through the shared Volley
 * image loader, falling back to a default image. Taps on the row or its edit button go to one
 * EditClickListener with the holder's position.
 */
package com.belnevik.carmazic.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.belnevik.carmazic.R;
import com.belnevik.carmazic.config.UrlConfig;
import com.belnevik.carmazic.model.UsedCar;
import com.belnevik.carmazic.network.VolleySingleton;

import java.util.Collections;
import java.util.List;

public class MyUsedCarAdapter extends RecyclerView.Adapter {

    /**
     * The constructor replaces this with the caller's list by reference, so delete and outside
     * changes share entries; a null entry produces the progress row.
     */
    List<UsedCar> data= Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private int totalItemCount;
    private int lastVisibleItem;
    /**
     * Number of rows from the end at which the next load is requested.
     */
    private int visibleThreshold = 10;
    /**
     * Set true when a load is triggered and cleared only by setLoaded; while true, scrolling never
     * triggers another load.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    private EditClickListener editClickListener;

    public MyUsedCarAdapter(Context context, List<UsedCar> data,RecyclerView list_my_available_stock){
        this.context=context;
        inflater= LayoutInflater.from(context);
        this.data = data;

        // Only a LinearLayoutManager gets the load-more listener; with another manager, or none at
        // construction, onLoadMore is never called.
        if (list_my_available_stock.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) list_my_available_stock.getLayoutManager();

            list_my_available_stock.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Example: 30 items and last visible position 20 gives 30 <= 30, so a load
                    // triggers; at position 19 it does not.
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager
                            .findLastVisibleItemPosition();
                    if (!loading
                            && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // End has been reached
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered, so nothing more triggers until
                        // setLoaded.
                        loading = true;
                    }
                }
            });
        }
    }
    @Override
    public int getItemViewType(int position) {
        // The view type depends only on whether the entry is null.
        return data.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }
    //remove data from Adapter
    public void delete(int position){
        // Removes from the shared list and reports only that position so later rows shift up.
        data.remove(position);
        notifyItemRemoved(position);
    }

    public void setEditClickListener(EditClickListener editClickListener){
        this.editClickListener = editClickListener;
    }

    /**
     * Receives either the whole row or its edit button as the view, plus the holder's current
     * position.
     */
    public interface EditClickListener{
        void itemEditClicked(View view, int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        // Any view type other than VIEW_ITEM gets the progress layout.
        if (viewType == VIEW_ITEM) {
            View view= inflater.inflate(R.layout.recycler_my_used_car_item, parent, false);
            viewHolder= new MyViewHolder(view);
        } else {
            View view= inflater.inflate(R.layout.progressbar_item, parent, false);
            viewHolder= new ProgressViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof MyViewHolder) {
            // Dealer name, address and car name are set without checks, so each row needs a
            // dealer.
            UsedCar current= data.get(position);
            ((MyViewHolder) holder).dealer_name.setText(current.dealer.name);
            ((MyViewHolder) holder).dealer_address.setText(current.getAddress());
            ((MyViewHolder) holder).car_name.setText(current.getName());

            // The price text is the R.string.INR text, a space, then the price; a null price hides
            // the field.
            if(current.price != null) {
                ((MyViewHolder) holder).car_price.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).car_price.setText(context.getString(R.string.INR) + " " + current.price);
            }else{
                ((MyViewHolder) holder).car_price.setVisibility(View.GONE);
            }

            // Insurance is a nullable Boolean: null and false both hide the field, and only true
            // shows the fixed text.
            if(current.insurance != null && current.insurance) {
                ((MyViewHolder) holder).car_feature_insurance.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).car_feature_insurance.setText("Insurance: Yes");
            }else{
                ((MyViewHolder) holder).car_feature_insurance.setVisibility(View.GONE);
            }

            // Example: "45000" shows as "45000 KM". Only null or exactly empty hides it; unlike
            // the dealer adapter, values are not trimmed, so whitespace still shows. Each branch
            // sets visibility because holders are recycled.
            if(current.kilometers != null && !current.kilometers.equals("")) {
                ((MyViewHolder) holder).car_feature_kilometers.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).car_feature_kilometers.setText(current.kilometers + " KM");
            }else{
                ((MyViewHolder) holder).car_feature_kilometers.setVisibility(View.GONE);
            }

            if(current.fuel_type != null && !current.fuel_type.equals("")) {
                ((MyViewHolder) holder).car_feature_fuel_type.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).car_feature_fuel_type.setText(current.fuel_type);
            }else{
                ((MyViewHolder) holder).car_feature_fuel_type.setVisibility(View.GONE);
            }

            // Example: "2015" becomes "2015 Regd."; the same empty check applies to model year and
            // colour below.
            if(current.registered_at != null && !current.registered_at.equals("")) {
                ((MyViewHolder) holder).car_feature_registered_at.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).car_feature_registered_at.setText(current.registered_at + " Regd.");
            }else{
                ((MyViewHolder) holder).car_feature_registered_at.setVisibility(View.GONE);
            }

            if(current.model_year != null && !current.model_year.equals("")) {
                ((MyViewHolder) holder).car_feature_model_year.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).car_feature_model_year.setText(current.model_year + " Year");
            }else{
                ((MyViewHolder) holder).car_feature_model_year.setVisibility(View.GONE);
            }

            if(current.colour != null && !current.colour.equals("")) {
                ((MyViewHolder) holder).car_feature_colour.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).car_feature_colour.setText(current.colour);
            }else{
                ((MyViewHolder) holder).car_feature_colour.setVisibility(View.GONE);
            }

            // The car's own thumbnail wins; the linked newCar's thumbnail is used only when that
            // one is null.
            String url = current.thumbnail;
            if(url == null){
                url = current.newCar.thumbnail;
            }
            if (url != null) {
                // The stored path is turned into a medium-size image URL before loading.
                url = UrlConfig.getImageUrl(url,UrlConfig.IMAGE_SIZE_MEDIUM);
                ((MyViewHolder) holder).thumbView.setImageUrl(url, VolleySingleton.getInstance().getImageLoader());
            } else {
                // Without any thumbnail a default medium image is loaded, so a recycled row never
                // keeps the previous car's picture.
                String url1 = UrlConfig.getDefaultImageUrl(UrlConfig.IMAGE_SIZE_MEDIUM);
                ((MyViewHolder) holder).thumbView.setImageUrl(url1, VolleySingleton.getInstance().getImageLoader());
            }


        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }

    }

    public void setLoaded() {
        loading = false;
    }

    public boolean isLoading(){
        return loading;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * The holder is the click listener for both the row and its edit button, so both lead to
     * itemEditClicked.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        NetworkImageView thumbView;
        TextView dealer_name,dealer_address,car_name,car_price;
        TextView car_feature_insurance,car_feature_kilometers,car_feature_fuel_type,car_feature_registered_at,car_feature_model_year,car_feature_colour;
        Button editStockBtn;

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

            editStockBtn = (Button) itemView.findViewById(R.id.editStockBtn);
            thumbView = (NetworkImageView) itemView.findViewById(R.id.thumbView);

            editStockBtn.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Calls the listener without a null check, so setEditClickListener must be called
            // before rows can be tapped.
            editClickListener.itemEditClicked(v,getPosition());

        }
    }

    /**
     * Holds the spinner shown for a null entry.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    /**
     * Read each time the load threshold is reached, so it can be set after construction.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }
}

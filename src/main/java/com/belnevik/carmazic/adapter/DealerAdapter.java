/*
 * Feeds a RecyclerView with dealer rows, where a null list entry stands for a loading row drawn
 * with an indeterminate progress bar. The constructor puts a scroll listener on the list when it
 * uses a LinearLayoutManager. That listener calls onLoadMore once when the last visible row comes
 * within visibleThreshold of the end, then sets loading so it stops firing until the caller calls
 * setLoaded. Each dealer row shows or hides its contact, cars and chat buttons based on the
 * dealer's data. The value each button acts on goes in the button's tag, and clicks go to the
 * registered listeners with the clicked view.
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

import com.belnevik.carmazic.R;
import com.belnevik.carmazic.model.Dealer;
import com.belnevik.carmazic.model.DealerChat;

import java.util.Collections;
import java.util.List;

public class DealerAdapter extends RecyclerView.Adapter{

    /**
     * The constructor replaces this with the caller's list by reference, so delete and any outside
     * change to that list act on the same entries; a null entry produces the progress row.
     */
    List<Dealer> data= Collections.emptyList();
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
    private ContactClickListener contactClickListener;
    private ChatClickListener chatClickListener;
    private WebClickListener webClickListener;

    public DealerAdapter(Context context, List<Dealer> data,RecyclerView list_my_dealer){
        this.context=context;
        inflater= LayoutInflater.from(context);
        this.data = data;

        // Only a LinearLayoutManager gets the load-more listener; if the list has another manager,
        // or none yet at construction, onLoadMore is never called.
        if (list_my_dealer.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) list_my_dealer.getLayoutManager();

            list_my_dealer.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Example: 20 items and last visible position 10 gives 20 <= 20, so a load
                    // triggers; at position 9, 20 <= 19 fails and nothing happens.
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager
                            .findLastVisibleItemPosition();
                    if (!loading
                            && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // End has been reached
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered, so after the first trigger
                        // nothing more happens until setLoaded is called.
                        loading = true;
                    }
                }
            });
        }
    }
    @Override
    public int getItemViewType(int position) {
        // The view type depends only on whether the entry is null; onCreateViewHolder maps it to a
        // dealer row or a progress row.
        return data.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }
    //remove data from Adapter
    public void delete(int position){
        // Removes the entry from the shared list and reports only that position, so later rows
        // shift up without a full rebind.
        data.remove(position);
        notifyItemRemoved(position);
    }

    public void setContactClickListener(ContactClickListener contactClickListener){
        this.contactClickListener = contactClickListener;
    }

    public void setChatClickListener(ChatClickListener chatClickListener){
        this.chatClickListener = chatClickListener;
    }
    public void setWebClickListener(WebClickListener webClickListener){
        this.webClickListener = webClickListener;
    }

    /**
     * Receives the clicked contact button, whose tag holds the number bound in onBindViewHolder.
     */
    public interface ContactClickListener{
        void contactClicked(View view);
    }

    /**
     * Receives the chat button, whose tag holds a DealerChat built from the dealer's id, name and
     * email.
     */
    public interface ChatClickListener{
        void chatClicked(View view);
    }
    /**
     * Receives the cars button, whose tag holds the dealer's slug.
     */
    public interface WebClickListener{
        void linkClicked(View view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        // Any view type other than VIEW_ITEM gets the progress layout.
        if (viewType == VIEW_ITEM) {
            View view= inflater.inflate(R.layout.recycler_dealer_item, parent, false);
            viewHolder= new MyViewHolder(view);
        } else {
            View view= inflater.inflate(R.layout.progressbar_item, parent, false);
            viewHolder= new ProgressViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The holder's class, not the data, picks the branch, matching the type chosen by
        // getItemViewType.
        if (holder instanceof MyViewHolder) {
            Dealer current = data.get(position);
            ((MyViewHolder) holder).dealer_name.setText(current.name);
            ((MyViewHolder) holder).dealer_address.setText(current.getCompleteAddress());
            ((MyViewHolder) holder).contact_person.setText(current.contact_person);
            ((MyViewHolder) holder).email.setText(current.email);
            // A null or whitespace-only number hides the button; otherwise the untrimmed value
            // becomes its tag. Both branches set visibility because recycled holders keep the
            // state of their last row.
            if(current.firstcontact()!=null && !current.firstcontact().trim().equals("")){
                ((MyViewHolder) holder).dealer_contact1.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).dealer_contact1.setTag(current.firstcontact());
            }else{
                ((MyViewHolder) holder).dealer_contact1.setVisibility(View.GONE);
            }
            if(current.secondcontact()!=null && !current.secondcontact().trim().equals("")){
                ((MyViewHolder) holder).dealer_contact2.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).dealer_contact2.setTag(current.secondcontact());
            }else{
                ((MyViewHolder) holder).dealer_contact2.setVisibility(View.GONE);
            }

            // The slug is what the cars button hands on through its tag; a blank slug hides the
            // button.
            if(current.slug!=null && !current.slug.trim().equals("")){
                ((MyViewHolder) holder).dealer_cars.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).dealer_cars.setTag(current.slug);
            }else{
                ((MyViewHolder) holder).dealer_cars.setVisibility(View.GONE);
            }

            // The chat tag is set only when the dealer has an id. Without one the chat button is
            // hidden.
            if(current.id!=null){
                ((MyViewHolder) holder).dealer_chat.setVisibility(View.VISIBLE);
                // A new DealerChat is built on every bind from the id as a string, the name and
                // the email.
                DealerChat dealerChat = new DealerChat(current.id.toString(),current.name,current.email);
                ((MyViewHolder) holder).dealer_chat.setTag(dealerChat);
            }else{
                ((MyViewHolder) holder).dealer_chat.setVisibility(View.GONE);
            }


        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }

    }

    /**
     * Must be called once the requested page has been added, or the scroll listener never requests
     * another one.
     */
    public void setLoaded() {
        loading = false;
    }

    public boolean isLoading(){
        return loading;
    }

    @Override
    public int getItemCount() {
        // The count includes any null progress entry in the list.
        return data.size();
    }

    /**
     * Click handlers are attached once per holder and read the adapter's listener fields at click
     * time, so listeners set after rows exist still receive clicks.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView dealer_name,dealer_address,contact_person,email;
        TextView dealer_chat,dealer_contact1,dealer_contact2,dealer_cars;

        public MyViewHolder(View itemView) {
            super(itemView);
            dealer_name = (TextView) itemView.findViewById(R.id.dealer_name);
            dealer_address = (TextView) itemView.findViewById(R.id.dealer_address);
            contact_person = (TextView) itemView.findViewById(R.id.contact_person);
            email = (TextView) itemView.findViewById(R.id.email);

            dealer_chat = (TextView) itemView.findViewById(R.id.dealer_chat);
            dealer_contact1 = (TextView) itemView.findViewById(R.id.dealer_contact1);
            dealer_contact2 = (TextView) itemView.findViewById(R.id.dealer_contact2);
            dealer_cars = (TextView) itemView.findViewById(R.id.dealer_cars);

            // Both contact buttons report to the same listener, which can tell the numbers apart
            // only by the tag of the view it gets.
            dealer_contact1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(v!=null && contactClickListener != null){
                        contactClickListener.contactClicked(v);
                    }

                }
            });
            dealer_contact2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(v!=null && contactClickListener != null){
                        contactClickListener.contactClicked(v);
                    }

                }
            });
            dealer_chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(v!=null && chatClickListener != null){
                        chatClickListener.chatClicked(v);
                    }

                }
            });
            dealer_cars.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(v!=null && webClickListener != null){
                        webClickListener.linkClicked(v);
                    }

                }
            });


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
    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}

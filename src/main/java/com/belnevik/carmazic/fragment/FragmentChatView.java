package com.belnevik.carmazic.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;

import com.belnevik.carmazic.provider.ChatProvider;

/**
 * The messages of one conversation, from or to the dealer the activity names, oldest first. The
 * loader follows the store, so a message shows as soon as it is stored.
 */
public class FragmentChatView extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public interface OnFragmentInteractionListener {
        String getProfileId();

        String getProfileDid();
    }

    private OnFragmentInteractionListener listener;
    private SimpleCursorAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (OnFragmentInteractionListener) context;
    }

    /**
     * Runs once the activity has finished onCreate, so the conversation is known by then.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
                new String[]{"msg", "at"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
        setListAdapter(adapter);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String did = listener.getProfileDid();
        return new CursorLoader(getActivity(), ChatProvider.CONTENT_URI_MESSAGES, null,
                "fdid = ? OR tdid = ?", new String[]{did, did}, "_id ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}

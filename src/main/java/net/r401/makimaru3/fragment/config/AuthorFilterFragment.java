/*
 * Loads the authors stored in the database and shows them in a list, where single entries can be
 * removed. The view is built first to find the list, then the database helper is fetched and
 * loading starts. An empty result shows a no-authors message instead of a list.
 */
package net.r401.makimaru3.fragment.config;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import net.r401.android.common.Logger;
import net.r401.makimaru3.R;
import net.r401.makimaru3.adapter.AuthorFilterAdapter;
import net.r401.makimaru3.data.DatabaseHelper;
import net.r401.makimaru3.data.model.Author;
import net.r401.makimaru3.fragment.BaseLoaderFragment;

public class AuthorFilterFragment extends BaseLoaderFragment {
    public static final String LOG_TAG = "AuthorFilterFragment";
    private ListView listView;
    private DatabaseHelper databaseHelper;
    private ArrayList<Author> authors;
    private AuthorFilterAdapter adapter;

    /**
     * Attaches an empty argument bundle, so callers pass no settings.
     */
    public static AuthorFilterFragment newInstance() {
        AuthorFilterFragment fragment = new AuthorFilterFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void startLoading() {
        super.startLoading();
        this.authors = this.databaseHelper.getAuthors();
        // With no authors, the error state is shown and no adapter is built.
        if (this.authors.size() == 0) {
            setDefaultMessages(getString(R.string.mess_title_no_item_author), getString(R.string.mess_title_no_item_author_desc));
            showError(-100);
            return;
        }
        this.adapter = new AuthorFilterAdapter(this, this.authors);
        this.listView.setAdapter(this.adapter);
        handleLoadStatus(100);
    }

    /**
     * Only valid after loading found at least one author, since the adapter exists only then.
     */
    public void removeAuthor(int position) {
        this.authors.remove(position);
        this.adapter.notifyDataSetChanged();
        // Marks the filter as changed on the main activity after each removal.
        this.mainActivity.filterChanged = Boolean.TRUE;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.log(LOG_TAG, "onActivityCreated");
        // The helper must be set before loading, which reads from it.
        this.databaseHelper = DatabaseHelper.getInstance(this.context);
        startLoading();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the base call so that layout is the one inflated.
        this.layoutRes = R.layout.fragment_filter_list;
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView != null) {
            this.listView = rootView.findViewById(R.id.list);
        }
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}

/*
 * Binds a list of authors to rows of list_item_author_filter, each showing the author name and the
 * site label next to a remove button. A click on that button does three things in order: it
 * deletes the author from the database by jid, tells the owning fragment which position went away,
 * and removes the author from this adapter. The database helper is a shared instance fetched once
 * in the constructor.
 */
package net.r401.makimaru3.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import net.r401.android.common.Logger;
import net.r401.makimaru3.R;
import net.r401.makimaru3.data.DatabaseHelper;
import net.r401.makimaru3.data.model.Author;
import net.r401.makimaru3.fragment.config.AuthorFilterFragment;

/**
 * List adapter for author filters (list_item_author_filter)
 */
public class AuthorFilterAdapter extends ArrayAdapter<Author> {

    private static final String logTag = AuthorFilterAdapter.class.getSimpleName();
    private final DatabaseHelper databaseHelper;

    private final AuthorFilterFragment fragment;
    private final ArrayList<Author> authors;
    private final LayoutInflater inflater;

    public AuthorFilterAdapter(AuthorFilterFragment fragment,
                               ArrayList<Author> authors)
    {

        // The list becomes the adapter's backing data, so remove() in the click handler also
        // shrinks this same list and redraws the rows.
        super(fragment.requireActivity(), 0, authors);

        this.fragment = fragment;
        this.inflater = (LayoutInflater) fragment.requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        databaseHelper = DatabaseHelper.getInstance(fragment.getContext());

        this.authors = authors;
    }

    @SuppressLint({"InflateParams", "ViewHolder"})
    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {

        final Author author = authors.get(position);
        if (author == null) return view;

        // A new row is inflated on every call and the recycled view is ignored, so no state
        // carries over from one row to another.
        view = inflater.inflate(R.layout.list_item_author_filter, null);

        // strings
        String filterAuthor = String.format("%s: %s", fragment.getString(R.string.author_trip), author.name);
        // The site prefix is a fixed literal, not a string resource; the text reads as the prefix,
        // a colon, a space, then the site's label.
        String filterSite = String.format("%s: %s", "サイト", author.site.getLabel(getContext()));

        TextView tvFilterAuthor = view.findViewById(R.id.item_name);
        tvFilterAuthor.setText(filterAuthor);

        TextView tvFilterSite = view.findViewById(R.id.site_name);
        tvFilterSite.setText(filterSite);

        // add event
        Button bt = view.findViewById(R.id.button_author_filter_remove);
        // The listener captures the author and the position at draw time; the redraw after a
        // removal creates new listeners with the shifted positions.
        if (bt != null) bt.setOnClickListener(new OnBtClickListener(author, position));

        return view;
    }

    /** remove filter */
    private class OnBtClickListener implements View.OnClickListener {

        private final Author author;
        private final int position;

        OnBtClickListener(Author author, int position) {
            this.author = author;
            this.position = position;
        }

        @Override
        public void onClick(View view) {

            Logger.log(logTag, "ITEM CLICK:" + author.jid);

            databaseHelper.deleteAuthor(author.jid);
            fragment.removeAuthor(position);
            remove(author);
        }
    }
}

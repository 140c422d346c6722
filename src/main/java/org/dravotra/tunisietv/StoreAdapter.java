/*
 * Fills a list with one row per Store entry, showing its name from getN and its image from getL.
 * Rows are recycled: a row view is inflated once, its child views are stored in a holder in the
 * view tag, and later binds read them back. The base ArrayAdapter displays the list passed to the
 * constructor, and allItems keeps a separate copy made at construction.
 */
package org.dravotra.tunisietv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class StoreAdapter extends ArrayAdapter<Store> implements Filterable {

    private List<Store> items = null;
    int layoutResId;
    private ArrayList<Store> allItems;

    /**
     * Building the copy calls addAll on items, so a null list throws here.
     */
    public StoreAdapter(Context context, int layoutResId, List<Store> items) {
        super(context, layoutResId, items);
        this.layoutResId = layoutResId;
        this.items = items;
        this.allItems = new ArrayList<Store>();
        this.allItems.addAll(items);

    }

    /**
     * Inflates a row only when no recycled view is passed. Otherwise the holder comes from the tag
     * set at first inflation.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        StoreViewHolder storeHolder = null;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(layoutResId, null);
            storeHolder = createHolder(convertView);

            if (storeHolder != null) {
                convertView.setTag(storeHolder);
            }
        }

        if (storeHolder == null) {
            storeHolder = (StoreViewHolder) convertView.getTag();
        }

        // getItem reads the list held by the base class, which is the same list StoreActivity uses
        // for its click handling.
        Store store = getItem(position);

        if (store != null && storeHolder != null) {

            storeHolder.title.setText(store.getN());

            // An image url longer than five characters after trimming is loaded. A null or shorter
            // url shows the launcher icon instead, and the launcher icon is also the placeholder
            // while loading.
            String iconUrl = store.getL();

            // fall back to the launcher icon when there is no usable image url
            (iconUrl != null && iconUrl.trim().length() > 5
                    ? Picasso.with(getContext()).load(iconUrl)
                    : Picasso.with(getContext()).load(R.mipmap.ic_launcher))
                    .placeholder(R.mipmap.ic_launcher).into(storeHolder.icon);

        }

        return convertView;

    }


    /**
     * Runs once per inflated row and caches the icon, title and container views, so later binds
     * skip the lookups.
     */
    public StoreViewHolder createHolder(View view) {
        StoreViewHolder storeHolder = new StoreViewHolder();

        storeHolder.icon = view.findViewById(R.id.image_view);
        storeHolder.title = view.findViewById(R.id.text_view);
        storeHolder.container = view.findViewById(R.id.linear);

        return storeHolder;
    }

    private static class StoreViewHolder {
        public TextView title;
        public ImageView icon;
        public LinearLayout container;
    }


}

/*
 * Works like the plain channel list adapter, and also marks one row as selected. Each bind
 * compares the row position with the static List2Activity.currentIndex and shows the selection
 * image only on the matching row. Rows are recycled through a holder stored in the view tag.
 * Because of that, the marker's visibility is set on every bind, so a reused row does not keep a
 * marker from the position it showed before.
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

public class SelectableChannelAdapter extends ArrayAdapter<Channel> implements Filterable {

    private List<Channel> items = null;
    int layoutResId;
    private ArrayList<Channel> allItems;

    /**
     * The base class displays the given list itself, while allItems is a copy taken at
     * construction.
     */
    public SelectableChannelAdapter(Context context, int layoutResId, List<Channel> items) {
        super(context, layoutResId, items);
        this.layoutResId = layoutResId;
        this.items = items;
        this.allItems = new ArrayList<Channel>();
        this.allItems.addAll(items);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // This stays null for a recycled row until it is read back from the tag below.
        SelectableChannelViewHolder channelHolder = null;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(layoutResId, null);
            channelHolder = createHolder(convertView);

            if (channelHolder != null) {
                convertView.setTag(channelHolder);
            }
        }

        if (channelHolder == null) {
            channelHolder = (SelectableChannelViewHolder) convertView.getTag();
        }

        // The selected index is read fresh on each bind, so after currentIndex changes, the list
        // shows the new marker only once rows are bound again. Both branches are needed because a
        // recycled view may still show the marker from another position.
        if (List2Activity.currentIndex == position) {
            channelHolder.selectRadio.setVisibility(View.VISIBLE);
        } else {
            channelHolder.selectRadio.setVisibility(View.GONE);
        }


        Channel channel = getItem(position);

        if (channel != null && channelHolder != null) {

            channelHolder.title.setText(channel.getName());

            // Trimmed urls of five characters or fewer, and null, fall back to the launcher icon.
            // For example, "a.png" is exactly five characters and is not loaded.
            String iconUrl = channel.getImage();

            // fall back to the launcher icon when there is no usable image url
            (iconUrl != null && iconUrl.trim().length() > 5
                    ? Picasso.with(getContext()).load(iconUrl)
                    : Picasso.with(getContext()).load(R.mipmap.ic_launcher))
                    .placeholder(R.mipmap.ic_launcher).into(channelHolder.icon);

        }

        return convertView;

    }


    /**
     * Like the plain holder, but it also looks up the selection image by the id slect_radio, which
     * getView toggles on every bind.
     */
    public SelectableChannelViewHolder createHolder(View view) {
        SelectableChannelViewHolder channelHolder = new SelectableChannelViewHolder();

        channelHolder.icon = view.findViewById(R.id.image_view);
        channelHolder.title = view.findViewById(R.id.text_view);
        channelHolder.container = view.findViewById(R.id.linear);
        channelHolder.selectRadio = view.findViewById(R.id.slect_radio);

        return channelHolder;
    }

    /**
     * Caches the four child views of one row, so recycled rows skip the view lookups.
     */
    private static class SelectableChannelViewHolder {
        public TextView title;
        public ImageView icon;
        public LinearLayout container;
        public ImageView selectRadio;

    }


}

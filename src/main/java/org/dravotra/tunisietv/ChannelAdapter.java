/*
 * Fills a list with one row per Channel, showing the channel name and an icon loaded by Picasso.
 * Rows are recycled: a row view is inflated once, its child views are looked up by createHolder
 * and stored in the view's tag, and later binds read them back from the tag. The ArrayAdapter base
 * class owns the displayed list, so getItem and the row count follow the list passed to the
 * constructor.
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

public class ChannelAdapter extends ArrayAdapter<Channel> implements Filterable {

    private List<Channel> items = null;
    int layoutResId;
    private ArrayList<Channel> allItems;

    /**
     * The same list goes to the base class, which displays it. allItems is a separate snapshot
     * taken here, so later changes to that list do not show up in allItems.
     */
    public ChannelAdapter(Context context, int layoutResId, List<Channel> items) {
        super(context, layoutResId, items);
        this.layoutResId = layoutResId;
        this.items = items;
        this.allItems = new ArrayList<Channel>();
        this.allItems.addAll(items);

    }

    /**
     * Reuses convertView when the list hands one back, so inflation and view lookups happen only
     * for new rows.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ChannelViewHolder channelHolder = null;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(layoutResId, null);
            channelHolder = createHolder(convertView);

            if (channelHolder != null) {
                convertView.setTag(channelHolder);
            }
        }

        // Only a recycled row reaches this point without a holder, and it gets the holder that was
        // stored in its tag when it was first inflated.
        if (channelHolder == null) {
            channelHolder = (ChannelViewHolder) convertView.getTag();
        }

        Channel channel = getItem(position);

        if (channel != null && channelHolder != null) {

            channelHolder.title.setText(channel.getName());

            // A url counts as usable only if it is longer than five characters after trimming. For
            // example, " http " trims to four characters and shows the launcher icon, while any
            // full http url loads from the network, with the launcher icon as the placeholder
            // until it arrives.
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
     * Called once for each inflated row. The three lookups by id are kept in the holder, so
     * binding a recycled row needs no further findViewById calls.
     */
    public ChannelViewHolder createHolder(View view) {
        ChannelViewHolder channelHolder = new ChannelViewHolder();

        channelHolder.icon = view.findViewById(R.id.image_view);
        channelHolder.title = view.findViewById(R.id.text_view);
        channelHolder.container = view.findViewById(R.id.linear);

        return channelHolder;
    }

    private static class ChannelViewHolder {
        public TextView title;
        public ImageView icon;
        public LinearLayout container;
    }


}

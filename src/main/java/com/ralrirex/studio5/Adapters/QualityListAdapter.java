/*
 * Shows video quality options as rows, each with a height label and an icon that marks the
 * selected option. getView inflates item_quality_listview only when no view is recycled, and reads
 * each row from the items list kept by the three-argument constructor.
 */
package com.ralrirex.studio5.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrirex.studio5.R;
import com.ralrirex.studio5.Utils.VideoQuality;

import java.util.List;

public class QualityListAdapter extends ArrayAdapter<VideoQuality> {

    /**
     * Only the three-argument constructor sets this list, which getView reads on every call.
     */
    List<VideoQuality> items;

    public QualityListAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public QualityListAdapter(Context context, int resource, List<VideoQuality> items) {

        super(context, resource, items);
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.item_quality_listview, null);
        }
        String height = items.get(position).height;
        // With a null height nothing is bound, so a recycled row keeps the label and icon of the
        // item it showed before.
        if (height != null) {

            ImageView selected_img = (ImageView) v.findViewById(R.id.icon_selected);
            TextView title = (TextView) v.findViewById(R.id.title);
            title.setText(height);

            // The is_selected flag picks the highlighted icon; every other row gets the plain one.
            if (items.get(position).is_selected) {
                selected_img.setImageResource(R.drawable.reso_icon_sel);
            } else {
                selected_img.setImageResource(R.drawable.reso_icon);
            }
        }
        return v;
    }

}

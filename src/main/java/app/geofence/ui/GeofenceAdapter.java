/*
 * Adapts a list of MenuItem2 entries into rows for an ArrayAdapter-backed view, reusing inflated
 * rows through a RowHolder kept in each view's tag. Each row shows a title, a subtitle and an
 * image. In demo mode the image is the item's own icon; otherwise it is a bitmap loaded from a
 * path stored in preferences under the item's id. The row whose position matches the saved
 * selected-item number gets black text, and in the closed view a status drawable; other rows get
 * their inflated colors back.
 */
package app.geofence.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.prilafen.sam.utils.AppHelper;

import c.a.a.constants.AppConstants;
import c.a.a.model.MenuItem2;

import com.cyleto.prilafen.R;

import java.util.List;

public class GeofenceAdapter extends ArrayAdapter {

    /**
     * Same list reference handed to the superclass, so getCount, getItem and the base adapter's
     * own lookups all see one list.
     */
    public List<MenuItem2> items;
    public Context context;
    public int layoutId;

    /**
     * Accepts a raw List, and elements are treated as MenuItem2 wherever they are read, so any
     * other element type fails with ClassCastException at that point.
     */
    public GeofenceAdapter(Context ctxt, int rsrc, List items) {
        super(ctxt, rsrc, items);

        this.context = ctxt;
        this.layoutId = rsrc;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder = null;

        // A recycled row already carries its RowHolder in the tag, so the view lookups run only
        // once per inflated row.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutId, parent, false);

            holder = new RowHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (RowHolder) convertView.getTag();
        }

        List<MenuItem2> items = this.items;
        // only fill the row when the list actually holds this position
        if (items != null && items.size() != 0 && this.items.size() > position) {

            // The demo flag is read from preferences on every bind, so changing it takes effect
            // the next time rows are drawn.
            if (AppHelper.getBoolean(context, AppConstants.isItDemoKey)) {

                holder.imageView.setImageDrawable(this.items.get(position).getIcon());

            }
            else {

                // The item's id becomes a preference key, for example id 42 gives key "42", and
                // the string stored under that key is passed to loadBitmap.
                Bitmap myBitmap = AppHelper.loadBitmap(
                        AppHelper.getString(context, "" + this.items.get(position).id), context);

                if (myBitmap != null) {

                    holder.imageView.setImageBitmap(myBitmap);
                } else {
                    // Cleared explicitly so a recycled row does not keep the previous item's
                    // picture.
                    holder.imageView.setImageDrawable(null);
                }

            }

            holder.nameText.setText(this.items.get(position).getTitle());
            holder.numberText.setText(this.items.get(position).getSubtitle());
        }

        // Runs even when the bounds check above skipped filling the row, so selection colors are
        // reset on every reused row.
        if (position == AppHelper.getInt(context, AppConstants.selectedItemNumberKey)) {
            Drawable selectedStatus = AppConstants.deviceDrawable;
            // When no device drawable is set, the status image is left as it was.
            if (selectedStatus != null) {
                holder.statusImage.setImageDrawable(selectedStatus);
            }
            holder.nameText.setTextColor(Color.BLACK);
            holder.numberText.setTextColor(Color.BLACK);
        } else {
            holder.statusImage.setImageDrawable(null);
            // Restores the colors captured at inflation, undoing black text left over from a row
            // that was selected before reuse.
            holder.nameText.setTextColor(holder.textColors);
            holder.numberText.setTextColor(holder.textColors);
        }

        return (convertView);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        RowHolder holder = null;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutId, parent, false);

            holder = new RowHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (RowHolder) convertView.getTag();
        }

        // Same binding as getView but with no size check, so position must be within items, and
        // the status image is not touched.
        if (AppHelper.getBoolean(context, AppConstants.isItDemoKey)) {

            holder.imageView.setImageDrawable(items.get(position).icon);

        }
        else {

            Bitmap myBitmap =
                    AppHelper.loadBitmap(AppHelper.getString(context, "" + items.get(position).id), context);

            if (myBitmap != null) {

                holder.imageView.setImageBitmap(myBitmap);
            } else {
                holder.imageView.setImageDrawable(null);
            }

        }

        holder.nameText.setText(items.get(position).title);
        holder.numberText.setText(items.get(position).subtitle);

        if (position == AppHelper.getInt(context, AppConstants.selectedItemNumberKey)) {
            holder.nameText.setTextColor(Color.BLACK);
            holder.numberText.setTextColor(Color.BLACK);
        } else {
            holder.nameText.setTextColor(holder.textColors);
            holder.numberText.setTextColor(holder.textColors);
        }

        return (convertView);
    }

    /**
     * Casts before delegating, so passing anything other than a MenuItem2 throws
     * ClassCastException.
     */
    @Override
    public int getPosition(Object item) {
        return(super.getPosition((MenuItem2)item));
    }

    @Override
    public Object getItem(int position) {
        return(items.get(position));
    }

    /**
     * Caches the views of one inflated row; the view ids name vehicle fields but hold the item's
     * title, subtitle, image and selection marker.
     */
    public class RowHolder {

        public TextView nameText = null;
        public TextView numberText = null;
        public ImageView imageView = null;
        public ImageView statusImage = null;
        public ColorStateList textColors = null;

        public RowHolder(View row) {
            nameText = (TextView) row.findViewById(R.id.vehicle_name);
            numberText = (TextView) row.findViewById(R.id.vehicle_number);
            imageView = (ImageView) row.findViewById(R.id.vehicle_image);
            statusImage = row.findViewById(R.id.vehicle_status);
            textColors = nameText.getTextColors(); // as inflated, for rows not selected
        }
    }

}

/*
 * Adapter for a drop-down that turns typed text into Google Places autocomplete predictions,
 * limited by the given bounds and filter. Its Filter fetches predictions on the filtering worker
 * thread through getAutocomplete, which blocks on the Places call and copies each result out of
 * the buffer before closing it. publishResults then swaps the shared predictions list on the UI
 * thread. getCount, getItem and getView all read that list, which is null until a query succeeds
 * and is reset to null whenever a query yields nothing.
 */
package app.geofence.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.DataBufferIterator;
import com.google.android.gms.common.data.Freezable;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;
import com.cyleto.prilafen.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class PlaceAutocompleteAdapter extends ArrayAdapter implements Filterable {
    /**
     * One shared bold style, passed to the prediction text getters to mark the matched parts of
     * each line.
     */
    public static final CharacterStyle boldSpan = new StyleSpan(Typeface.BOLD);
    public GoogleApiClient client;
    public LatLngBounds bounds;
    public AutocompleteFilter autocompleteFilter;
    public ArrayList<AutocompletePrediction> predictions;
    public Context context;


    public PlaceAutocompleteAdapter(Context context, GoogleApiClient client, LatLngBounds bounds, AutocompleteFilter filter) {
        // Uses the platform two-line row; getView puts the primary text in text1 and the secondary
        // text in text2.
        super(context, android.R.layout.simple_expandable_list_item_2, android.R.id.text1);
        this.client = client;
        this.bounds = bounds;
        this.context = context;
        this.autocompleteFilter = filter;
    }

    @Override
    public int getCount() {
        // No predictions yet, or the last query failed
        ArrayList<AutocompletePrediction> current = predictions;
        return current == null ? 0 : current.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                if (resultValue instanceof AutocompletePrediction) {
                    // A chosen prediction becomes its full text with no styling, which is what the
                    // input field shows.
                    return ((AutocompletePrediction) resultValue).getFullText(null);
                } else {
                    return super.convertResultToString(resultValue);
                }
            }

            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new Filter.FilterResults();
                // A null constraint leaves the results empty, which publishResults treats as no
                // predictions.
                if (constraint != null) {
                    // found on this worker thread; the shown list changes in publishResults
                    ArrayList<AutocompletePrediction> found = getAutocomplete(context, constraint);
                    if (found != null) {

                        results.values = found;
                        results.count = found.size();
                    }
                }
                return results;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // Empty or failed results reset predictions to null, so getCount returns 0 and the
                // list is invalidated.
                if (results != null && results.count > 0) {

                    predictions = (ArrayList<AutocompletePrediction>) results.values;
                    notifyDataSetChanged();
                } else {

                    predictions = null;
                    notifyDataSetInvalidated();
                }

            }

        };
    }


    private ArrayList<AutocompletePrediction> getAutocomplete(Context context, CharSequence constraint) {

        // Returns null when the client is not connected or the query fails; performFiltering
        // treats both the same as no results.
        if (client.isConnected()) {
            // Submit the query to the autocomplete API and wait up to 60 seconds for the results.

            AutocompletePredictionBuffer autocompletePredictions = Places.GeoDataApi.getAutocompletePredictions(client, constraint.toString(),
                    bounds, autocompleteFilter).await(60L, TimeUnit.SECONDS);

            // On a failed status the buffer is released before returning, just as the success path
            // closes it in finally.
            if (!autocompletePredictions.getStatus().isSuccess()) {
                autocompletePredictions.release();
                return null;
            }

            ArrayList predictions = new ArrayList(autocompletePredictions.getCount());
            try {
                Iterator iterator = new DataBufferIterator<>(autocompletePredictions);
                while (iterator.hasNext()) {

                    // freeze copies each prediction out of the buffer, so it stays usable after
                    // the buffer is closed below.
                    predictions.add(((Freezable) iterator.next()).freeze());

                }
            } finally {
                // Buffer release
                autocompletePredictions.close();
            }
            return predictions;
        }

        return null;
    }

    @Override
    public Object getItem(int position) {
        // Only valid while predictions is non-null, that is while getCount is above 0.
        return predictions.get(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent adapter inflates or reuses the two-line row; both text views are then
        // refilled here from predictions.
        View row = super.getView(position, convertView, parent);
        row.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        AutocompletePrediction item = predictions.get(position);
        // Padding is 10 raw pixels on the left and right; the text sizes below are 12 sp.
        row.setPadding(10,0,10,0);
        TextView textView1 = (TextView) row.findViewById(android.R.id.text1);
        TextView textView2 = (TextView) row.findViewById(android.R.id.text2);
        textView1.setText(item.getPrimaryText(boldSpan));
        textView1.setTextSize(12);
        textView2.setText(item.getSecondaryText(boldSpan));
        textView2.setTextSize(12);
        return row;
    }

}

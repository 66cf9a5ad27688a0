package app.geofence.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.maps.model.LatLngBounds;
import com.cyleto.prilafen.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class PlaceAutocompleteAdapter extends ArrayAdapter implements Filterable {
    public static final CharacterStyle boldSpan = new StyleSpan(Typeface.BOLD);
    public b.d.a.a.d.m.c_2 client;
    public LatLngBounds bounds;
    public AutocompleteFilter autocompleteFilter;
    public ArrayList<b.d.a.a.h.a.a_2> predictions;
    public Context context;


    public PlaceAutocompleteAdapter(Context context, b.d.a.a.d.m.c_2 client, LatLngBounds bounds, AutocompleteFilter filter) {
        super(context, android.R.layout.simple_expandable_list_item_2, android.R.id.text1);
        this.client = client;
        this.bounds = bounds;
        this.context = context;
        this.autocompleteFilter = filter;
    }

    @Override
    public int getCount() {
        // No predictions yet, or the last query failed
        ArrayList<b.d.a.a.h.a.a_2> current = predictions;
        return current == null ? 0 : current.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                if (resultValue instanceof b.d.a.a.h.a.a_2) {
                    return ((b.d.a.a.h.a.a_2) resultValue).b(null);
                } else {
                    return super.convertResultToString(resultValue);
                }
            }

            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new Filter.FilterResults();
                if (constraint != null) {
                    predictions = getAutocomplete(context, constraint);
                    if (predictions != null) {

                        results.values = predictions;
                        results.count = predictions.size();
                    }
                }
                return results;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.count > 0) {


                    notifyDataSetChanged();
                } else {


                    notifyDataSetInvalidated();
                }

            }

        };
    }


    private ArrayList<b.d.a.a.h.a.a_2> getAutocomplete(Context context, CharSequence constraint) {

        if (client.g()) {
            // Submit the query to the autocomplete API and wait up to 60 seconds for the results.

            b.d.a.a.h.a.b_2 autocompletePredictions = (b.d.a.a.h.a.b_2) b.d.a.a.h.a.g_2.d.a(client, constraint.toString(),
                    bounds, autocompleteFilter).a(60L, TimeUnit.SECONDS);

            if (!autocompletePredictions.s().t()) {
                autocompletePredictions.c();
                return null;
            }

            ArrayList predictions = new ArrayList(autocompletePredictions.b());
            try {
                Iterator iterator = new b.d.a.a.d.n.c_2<>(autocompletePredictions);
                while (iterator.hasNext()) {

                    predictions.add(((b.d.a.a.d.n.g_2) iterator.next()).o());

                }
            } finally {
                // Buffer release
                autocompletePredictions.a();
            }
            return predictions;
        }

        return null;
    }

    @Override
    public Object getItem(int position) {
        return predictions.get(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        row.setBackgroundColor(a.c.g.b.b_2.a(context, R.color.white));
        b.d.a.a.h.a.a_2 item = predictions.get(position);
        row.setPadding(10,0,10,0);
        TextView textView1 = (TextView) row.findViewById(android.R.id.text1);
        TextView textView2 = (TextView) row.findViewById(android.R.id.text2);
        textView1.setText(item.a(boldSpan));
        textView1.setTextSize(12);
        textView2.setText(item.c(boldSpan));
        textView2.setTextSize(12);
        return row;
    }

}

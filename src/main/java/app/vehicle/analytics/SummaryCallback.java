/*
 * Handles the result of a Retrofit request for a list of Summary records on behalf of a
 * VehicleAnalyticsFragment. It writes the list straight into the fragment's public fields and
 * calls the fragment's chart setup methods. On success with a non-empty list it formats the x
 * labels, then walks metrics 0 to 4, using the fragment's metric field as the loop counter.
 * Failures and non-200 replies are logged and, while the fragment is still added, shown as a
 * toast.
 */
package app.vehicle.analytics;

import android.util.Log;
import android.widget.Toast;

import in.prilafen.sam.utils.AppHelper;

import com.cyleto.prilafen.R;

import in.prilafen.sam.model.Summary;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SummaryCallback implements Callback<List<Summary>> {

    public final VehicleAnalyticsFragment fragment;

    public SummaryCallback(VehicleAnalyticsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(Call<List<Summary>> call, Throwable t) {
        AppHelper.logError(t, SummaryCallback.class.getSimpleName());
        // getActivity and getString need an attached fragment, so the toast is skipped once the
        // fragment has been removed.
        if (fragment.isAdded()) {
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.make_sure_your_internet_working_fine),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override

    public void onResponse(Call<List<Summary>> call, Response<List<Summary>> response) {
        // Only status 200 counts as success; other 2xx codes such as 204 go to the error branch.
        if (response.isSuccessful() && (response.code() == 200)) {
            fragment.summaries = response.body();

            // An empty list leaves the stored list empty and the charts untouched.
            if (fragment.summaries.size() != 0) {
                fragment.formatXLabels();
                // metrics 0 and 3 are bar charts, the rest line charts
                for (fragment.metric = 0; fragment.metric < 5; fragment.metric++) {
                    if (fragment.metric == 0 || fragment.metric == 3)
                        if (fragment.getActivity() != null && fragment.isAdded())
                            fragment.setupBarChart(fragment.barCharts[fragment.metric]);
                        else
                            break;
                    else
                        fragment.setupLineChart(fragment.lineCharts[fragment.metric], fragment.fadeDrawables[fragment.metric], fragment.lineColors[fragment.metric]);
                }
            }

        } else {
            if (fragment.isAdded()) {
                Toast.makeText(fragment.getActivity(), fragment.getString(R.string.please_try_again_later), Toast.LENGTH_SHORT).show();
            }
            // The status code and request URL are concatenated with no separator.
            Log.d(VehicleAnalyticsFragment.TAG, "" + response.code() + call.request().url());

        }

    }
}

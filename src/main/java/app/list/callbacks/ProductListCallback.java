/*
 * Fills PaymentProductSelectionActivity's product list from the server. A successful 200 wraps the
 * returned products in a new ProductAdapter, keeps it in the activity's adapter field and sets it
 * on the RecyclerView passed in. Any other reply, or a network failure, shows a retry message.
 */
package app.list.callbacks;

import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.cyleto.prilafen.PaymentProductSelectionActivity;
import com.cyleto.prilafen.R;

import in.prilafen.sam.model.SamProduct;

import java.net.HttpURLConnection;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductListCallback implements Callback<List<SamProduct>> {
    public final PaymentProductSelectionActivity activity;
    public final RecyclerView recyclerView;

    public ProductListCallback(PaymentProductSelectionActivity activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onFailure(Call<List<SamProduct>> call, Throwable t) {
        Toast.makeText(activity,activity.getString(R.string.please_try_again_later),Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(Call<List<SamProduct>> call, Response<List<SamProduct>> response) {
        if(response.isSuccessful() && HttpURLConnection.HTTP_OK == response.code()) {
            List<SamProduct> products = response.body();
            // The "activity.new" form is needed because ProductAdapter is an inner, non-static
            // class of the activity, so each instance is bound to that activity.
            activity.adapter = activity.new ProductAdapter(products);
            recyclerView.setAdapter(activity.adapter);

        } else {
            Toast.makeText(activity,activity.getString(R.string.please_try_again_later),Toast.LENGTH_SHORT).show();
        }
    }
}

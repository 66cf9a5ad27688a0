/*
 * Shows the active recharge products for one device, takes payment for the chosen one through
 * Razorpay Checkout, and then reports the payment to the API. The device id arrives as an intent
 * extra, and onCreate enqueues the product request with ProductListCallback. The proceed button
 * passes the selected product's price to startPayment. Razorpay then calls back into
 * onPaymentSuccess or onPaymentError through PaymentResultListener. On success the same selected
 * product is read again from the adapter to build a PaymentInfo sent by makePayment; only a 200
 * response sets RESULT_OK and closes the screen, which lets the device list close too.
 */
package com.cyleto.prilafen;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import in.prilafen.sam.utils.AppHelper;

import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import in.prilafen.sam.model.PaymentInfo;
import in.prilafen.sam.model.SamProduct;
import in.prilafen.sam.rest.ApiService;

import app.list.callbacks.ProductListCallback;

import c.a.a.constants.AppConstants;
import c.a.a.constants.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PaymentProductSelectionActivity extends AppCompatActivity implements PaymentResultListener {
    public Button proceedButton;
    public ProductAdapter adapter;
    /**
     * Set from the intent in onCreate, and used both for the checkout notes and for the
     * PaymentInfo sent after payment.
     */
    public long deviceId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_product_selection);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.back_button));
        }
        // -1 is the default when the extra is absent, and it is treated as an error.
        deviceId = getIntent().getLongExtra("deviceId", -1);
        if (deviceId == -1) {
            Toast.makeText(this, "Error getting device", Toast.LENGTH_SHORT).show();
            // finish only schedules closing; onCreate keeps running, so the product request below
            // is still sent.
            finish();
        }
        setTitle("");
        RecyclerView recyclerView = findViewById(R.id.payment_plan_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        httpClientBuilder.readTimeout(30, TimeUnit.SECONDS);
        httpClientBuilder.addInterceptor(httpLoggingInterceptor);
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://api.service.example:8082/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClientBuilder.build())
                .build();
        ApiService service = retrofit.create(ApiService.class);
        // ProductListCallback receives this activity and the list. Both the proceed handler and
        // onPaymentSuccess read adapter, so it must be non-null by then.
        service.getSamProducts(Strings.authorization).enqueue(new ProductListCallback(this, recyclerView));
        proceedButton = findViewById(R.id.proceed_btn);
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductAdapter productAdapter = adapter;
                int selected = productAdapter.selectedPosition;
                SamProduct samProduct;
                // -1 means nothing is selected, in which case no checkout starts.
                if (selected != -1) {
                    samProduct = productAdapter.products.get(selected);
                } else {
                    samProduct = null;
                }
                if (samProduct != null) {
                    // deviceId here is the field, read at the moment the button is tapped.
                    startPayment(samProduct.getPrice(), deviceId);
                } else {
                    Toast.makeText(PaymentProductSelectionActivity.this, "No Plan Selected", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds the Checkout options JSON and opens Razorpay's payment screen over this activity. The
     * outcome arrives later through onPaymentSuccess or onPaymentError, not from this method.
     */
    public final void startPayment(int price, long deviceId) {
        final Checkout co = new Checkout();
        try {
            JSONObject options = new JSONObject();
            options.put("description", String.format("Device validity recharge"));
            options.put("currency", "INR");
            // The amount is in the smallest currency unit, paise for INR, so a price of 499 rupees
            // becomes 49900.
            options.put("amount", price * 100);
            // Notes are attached to the Razorpay payment and carry the device id and the phone
            // number stored through AppHelper under AppConstants.userPhoneNumberKey.
            JSONObject notesObject = new JSONObject();
            notesObject.put("deviceId", deviceId);
            notesObject.put("phone_number", AppHelper.getString(this, AppConstants.userPhoneNumberKey));
            options.put("notes", notesObject);
            co.open(this, options);
        } catch (Exception e) {
            Log.e("PaymentActivity", "Error in starting Razorpay Checkout", e);
        }
    }

    @Override
    public void onPaymentError(int code, String responseText){
        // code and responseText are not shown to the user. The selection is kept, so proceed can
        // be tapped again.
        Toast.makeText(this, "Payment failed. Please try Again", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPaymentSuccess(String rxPaymentId) {
        // The product is re-read from the adapter, so the selection must not change between
        // opening checkout and this callback.
        ProductAdapter productAdapter = adapter;
        int selected = productAdapter.selectedPosition;
        SamProduct samProduct;
        if (selected != -1) {
            samProduct = productAdapter.products.get(selected);
        } else {
            samProduct = null;
        }
        // A separate Retrofit client with the same base URL, timeouts and logging as the one built
        // in onCreate.
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        httpClientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        httpClientBuilder.readTimeout(30, TimeUnit.SECONDS);
        httpClientBuilder.addInterceptor(httpLoggingInterceptor);
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://api.service.example:8082/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClientBuilder.build())
                .build();
        ApiService service = retrofit.create(ApiService.class);
        // Pairs Razorpay's payment id with the device and with the selected product's price,
        // validity extension and id.
        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.setDeviceId(deviceId);
        paymentInfo.setPaymentId(rxPaymentId);
        paymentInfo.setPrice(samProduct.getPrice());
        paymentInfo.setValidityExtension(samProduct.getValidityExtension());
        paymentInfo.setProductId(samProduct.getId());
        service.makePayment(Strings.authorization, paymentInfo).enqueue(new Callback<PaymentInfo>() {
            @Override
            public void onResponse(Call<PaymentInfo> call, Response<PaymentInfo> response) {
                // isSuccessful covers any 2xx code, so the extra check narrows success to exactly
                // 200; a 201 or 204 is reported as a failure.
                if (response.isSuccessful() && response.code() == 200) {
                    Toast.makeText(PaymentProductSelectionActivity.this,
                            "Validity extension successful", Toast.LENGTH_LONG).show();
                    // RESULT_OK makes DeviceRechargeActivity finish too, so the user goes back
                    // past both screens.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(PaymentProductSelectionActivity.this,
                            "Validity extension failed. Payment will be reverted within a week.",
                            Toast.LENGTH_LONG).show();
                }
            }

            // A network failure or an unreadable response body lands here and shows the same
            // message as a non-200 reply.
            @Override
            public void onFailure(Call<PaymentInfo> call, Throwable t) {
                Toast.makeText(PaymentProductSelectionActivity.this,
                        "Validity extension failed. Payment will be reverted within a week.",
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Lists only the products whose isActive is true, in the order received. selectedPosition
     * indexes this filtered list, not the original one.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public List<SamProduct> products;
        public int selectedPosition = -1;

        public ProductAdapter(List<SamProduct> list) {
            // Filtering into a new list leaves the caller's list unchanged.
            products = new ArrayList<>();
            for (SamProduct product : list) {
                if (product.isActive()) {
                    products.add(product);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return products.size();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final ProductViewHolder productViewHolder = (ProductViewHolder) holder;
            final SamProduct product = products.get(position);
            // Price is shown in whole rupees and the validity extension in months, both through
            // %d.
            productViewHolder.costText.setText(String.format("Rs. %d", product.getPrice()));
            productViewHolder.validityText.setText(String.format("%d months",
                    product.getValidityExtension()));
            // The description is set only when the attributes map holds that key.
            if (product.getAttributes().containsKey("description")) {
                productViewHolder.descriptionText.setText(product.getAttributes().get("description").toString());
            }
            if (selectedPosition == position) {
                productViewHolder.checkedIcon.setVisibility(View.VISIBLE);
            } else {
                productViewHolder.checkedIcon.setVisibility(View.GONE);
            }
            productViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    product.getPrice();
                    proceedButton.setAlpha(1);
                    proceedButton.setEnabled(true);
                    // Selecting a row enables proceed and rebinds every row, so only this row
                    // shows the check icon.
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.payment_product_item, parent, false);
            return new ProductViewHolder(v);
        }
    }

    /**
     * Caches the row's views; its itemView field shadows the base class field and holds the same
     * view.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public TextView costText;
        public TextView validityText;
        public TextView descriptionText;
        public View checkedIcon;

        public ProductViewHolder(View v) {
            super(v);
            itemView = v;
            costText = v.findViewById(R.id.recharge_cost_tv);
            validityText = v.findViewById(R.id.validity_value);
            descriptionText = v.findViewById(R.id.pack_description);
            checkedIcon = v.findViewById(R.id.item_checked_iv);
        }
    }
}

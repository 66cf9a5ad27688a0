/*
 * Lists the devices returned by the API's vehicles-list call and lets the user pick one to
 * recharge. onCreate builds a Retrofit client and enqueues that request with DeviceListCallback,
 * which is handed this activity and the RecyclerView. The proceed button reads the adapter's
 * selectedPosition and opens PaymentProductSelectionActivity with the chosen device id under
 * request code 1. The adapter and the button share state: tapping a row stores its position,
 * redraws every row so one check icon shows, and enables the button. When the payment screen
 * returns RESULT_OK, this screen closes as well.
 */
package com.cyleto.prilafen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import in.prilafen.sam.model.ApiDevice;
import in.prilafen.sam.rest.ApiService;

import app.list.callbacks.DeviceListCallback;

import c.a.a.constants.Strings;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DeviceRechargeActivity extends AppCompatActivity {
    public Button proceedButton;
    public DeviceAdapter adapter;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the startActivityForResult call below, and
        // PaymentProductSelectionActivity sets RESULT_OK only after the server confirms the
        // validity extension. A cancelled or failed payment therefore leaves this list open.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_recharge);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The back arrow and its icon are set up only when the toolbar was actually installed as
        // the action bar.
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.back_button));
        }
        // An empty title keeps the activity label from showing in the toolbar.
        setTitle("");
        RecyclerView recyclerView = findViewById(R.id.device_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // BASIC logging records request and response lines without bodies, and connecting and
        // reading are each allowed 30 seconds.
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
        // The request runs asynchronously. The proceed handler below reads adapter, so it must be
        // non-null by the time the button is tapped.
        service.getVehiclesList(Strings.authorization).enqueue(new DeviceListCallback(this, recyclerView));

        proceedButton = findViewById(R.id.proceed_btn);
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceAdapter deviceAdapter = adapter;
                int selected = deviceAdapter.selectedPosition;
                ApiDevice device;
                // -1 is the adapter's "nothing selected" value, so no device is looked up and a
                // toast is shown instead.
                if (selected == -1) {
                    device = null;
                } else {
                    device = deviceAdapter.devices.get(selected);
                }
                if (device != null) {
                    long deviceId = device.getId();
                    Intent intent = new Intent(DeviceRechargeActivity.this, PaymentProductSelectionActivity.class);
                    // The id is passed as a long extra; the payment screen reads it with -1 as its
                    // missing value.
                    intent.putExtra("deviceId", deviceId);
                    startActivityForResult( intent, 1);
                } else {
                    Toast.makeText(DeviceRechargeActivity.this, "No Device Selected", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shows one row per device with its name, the days of validity left, and a check icon on the
     * single selected row.
     */
    public class DeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public List<ApiDevice> devices;
        /**
         * -1 means no row is selected, and it stays -1 until a row is tapped.
         */
        public int selectedPosition = -1;

        public DeviceAdapter(List<ApiDevice> list) {
            devices = list;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
            final ApiDevice device = devices.get(position);
            deviceViewHolder.nameText.setText(device.getName());
            String validityString = device.getValidity();
            // Validity is parsed as a yyyy-MM-dd date at local midnight. A string in another form
            // throws ParseException, and the row then shows empty days text.
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date = formatter.parse(validityString);
                Date now = new Date();
                long difference = date.getTime() - now.getTime();
                // DAYS.convert truncates toward zero, so a validity 36 hours ahead shows 1 day and
                // one 20 hours ahead shows 0. Past dates give negative counts, which are clamped
                // to 0 below.
                int days = (int) TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS);
                if (days < 0) days = 0; // Adjusting negative value
                deviceViewHolder.daysLeftText.setText(String.format("%d days left", days));
            } catch (ParseException e) {
                e.printStackTrace();
                deviceViewHolder.daysLeftText.setText("");
            }
            // Visibility is set on every bind because recycled views keep the previous row's icon
            // state.
            if (selectedPosition == position) {
                deviceViewHolder.checkedIcon.setVisibility(View.VISIBLE);
            } else {
                deviceViewHolder.checkedIcon.setVisibility(View.GONE);
            }
            deviceViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured at bind time. The full notifyDataSetChanged
                    // rebinds all rows, so the previously checked row hides its icon.
                    selectedPosition = position;
                    notifyDataSetChanged();
                    // Full alpha and the enabled state show that a selection exists.
                    proceedButton.setAlpha(1);
                    proceedButton.setEnabled(true);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.device_recharge_item, parent, false);
            return new DeviceViewHolder(v);
        }
    }

    /**
     * Caches the row's views; its itemView field shadows the base class field and holds the same
     * view.
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public TextView nameText;
        public TextView daysLeftText;
        public View checkedIcon;

        public DeviceViewHolder(View v) {
            super(v);
            itemView = v;
            daysLeftText = v.findViewById(R.id.device_days_left_tv);
            nameText = v.findViewById(R.id.device_name);
            checkedIcon = v.findViewById(R.id.item_checked_iv);
        }
    }
}

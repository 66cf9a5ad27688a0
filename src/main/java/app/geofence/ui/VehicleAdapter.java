/*
 * Lists the user's devices by name, model and photo, and lets each row open an edit dialog unless
 * demo mode, read once from shared preferences, is on. The dialog holds name and number fields, a
 * marker-icon picker backed by MarkerIconAdapter, and an image control wired to markerCallback.
 * The picker writes the chosen index into the shared selectedPosition. Saving goes through
 * SaveClickListener to updateDevice, which merges the new number into the device's attribute JSON
 * and sends the device through ApiService.updateDeviceDetails, dismissing the dialog only on HTTP
 * 200.
 */
package app.geofence.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import in.prilafen.sam.utils.AppHelper;

import c.a.a.constants.AppConstants;
import c.a.a.constants.Strings;
import c.a.a.listener.ImageLoadListener;
import c.a.a.model.DeviceDetail;

import com.google.gson.Gson;
import com.cyleto.prilafen.R;

import okhttp3.OkHttpClient;

import in.prilafen.sam.model.ApiDevice;
import in.prilafen.sam.model.Device;
import in.prilafen.sam.model.DeviceAttributesModel;
import in.prilafen.sam.model.DeviceNumberAndModelAttributes;
import in.prilafen.sam.rest.ApiService;
import in.prilafen.sam.rest.ServiceFactory;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
 * Shows the list of devices, each with an edit dialog
 */

public class VehicleAdapter extends RecyclerView.Adapter {


    /**
     * Read only in the constructor, so a later change to the preference does not affect this
     * adapter.
     */
    public final boolean demoMode;

    /**
     * Shared with the view holders and click listeners, which index it by adapter position.
     */
    public List<DeviceDetail> vehicles;

    /**
     * Receives the dialog's image view and the vehicle id when the image control is tapped.
     */
    public ImageLoadListener markerCallback;
    public Context context;
    /**
     * Marker index for the dialog that is currently open, seeded from the vehicle's markerPosition
     * and sent as markerPosition by updateDevice; one value is shared by all rows.
     */
    public int selectedPosition = 0;

    public VehicleAdapter(Context context, List<DeviceDetail> devices, ImageLoadListener markerCallback) {
        this.context = context;
        this.vehicles = devices;


        SharedPreferences sharedPreferences = context.getSharedPreferences
                ("APP SHAREDPREF", Context.MODE_PRIVATE);

        demoMode = sharedPreferences.getBoolean(AppConstants.isItDemoKey, false);
        this.markerCallback = markerCallback;
    }


    @Override
    public int getItemCount() {
        return vehicles.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        VehicleViewHolder vh = (VehicleViewHolder) holder;
        // Name and model fill the two text lines; the edit dialog also pre-fills its number field
        // from the model.
        DeviceDetail device = vehicles.get(position);

        (vh.nameView).setText(device.name);
        ((vh.numberView)).setText(device.model);
        Bitmap photo = device.photo;
        if (photo != null) {
            vh.imageView.setImageBitmap(photo);
        } else {
            // Clearing the drawable keeps a recycled row from showing another vehicle's photo.
            vh.imageView.setImageDrawable(null);
        }


    }

    public interface VehicleSelectionListener {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vehicle_list_view_profile, parent, false);
        return new VehicleViewHolder(inflatedView);
    }

    public class VehicleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, VehicleSelectionListener {
        // Gives the click listeners of this package access to the adapter
        public final VehicleAdapter owner = VehicleAdapter.this;
        /**
         * Adapter position of the row whose dialog was opened last; SaveClickListener reads it.
         */
        public int position = 0;
        public TextView nameView;
        public Button saveButton;
        public Button cancelButton;
        public TextView numberView;
        /**
         * The dialog fields and buttons are reassigned each time a dialog opens and point into
         * that dialog's views.
         */
        public TextView dialogNumberField;
        public TextView dialogNameField;
        public ImageView editButton;
        public ImageView editImage;
        public ImageView imageView;
        public RecyclerView markerList;

        public VehicleViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.vehicle_name);
            numberView = (TextView) itemView.findViewById(R.id.vehicle_number);
            imageView = (ImageView) itemView.findViewById(R.id.vehicle_image);
            editButton = (ImageView) itemView.findViewById(R.id.edit_button);
            // These are local variables only; the saveButton and cancelButton fields are assigned
            // from the dialog layout in onClick.
            ImageView
                    saveButton = (ImageView) itemView.findViewById(R.id.done_button);
            ImageView cancelButton = (ImageView) itemView.findViewById(R.id.cancel_button);
            // Only the edit button is wired to the holder, and onClick checks for its id.
            editButton.setOnClickListener(this);

        }


        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.edit_button) {
                if (demoMode) {
                    Toast.makeText(context, "This feature is not available in Demo", Toast.LENGTH_SHORT).show();
                    AppHelper.showNoDevicesDialog(context);
                } else {
                    // The position is captured at click time so that saving updates the same
                    // vehicle.
                    position = getAdapterPosition();
                    selectedPosition = vehicles.get(position).markerPosition;

                    String deviceName = vehicles.get(getAdapterPosition()).name;
                    // lastSeen serves as the device id, both for the stored image lookup and for
                    // the update request.
                    long id = vehicles.get(getAdapterPosition()).lastSeen;
                    String number = vehicles.get(getAdapterPosition()).model;


                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.edit_profile_dialog_box);
                    dialogNameField = (TextView) dialog.findViewById(R.id.vehicle_name_value);
                    dialogNumberField = (TextView) dialog.findViewById(R.id.vehicle_number_value);
                    saveButton = (Button) dialog.findViewById(R.id.save_button);
                    cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
                    editImage = (ImageView) dialog.findViewById(R.id.edit_image);
                    ImageView dialogImage = (ImageView) dialog.findViewById(R.id.user_dialog_profile_image);
                    markerList = (RecyclerView) dialog.findViewById(R.id.marker_recycler_view_id);
                    // The picker starts on the vehicle's stored marker index, so that value is
                    // kept if the user saves without choosing another icon.
                    final MarkerIconAdapter markerIconAdapter = new MarkerIconAdapter(context, this);
                    markerIconAdapter.selectedPosition = selectedPosition;
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    markerList.setLayoutManager(mLayoutManager);
                    markerList.setAdapter(markerIconAdapter);


                    dialogNameField.setText(deviceName);
                    dialogNumberField.setText(number);
                    // The image is looked up under the id's text; a null bitmap leaves the
                    // dialog's default image in place.
                    if (AppHelper.loadBitmap(AppHelper.getString(context, "" + id), context) != null)
                        dialogImage.setImageBitmap(AppHelper.loadBitmap(AppHelper.getString(context, "" + id), context));
                    editImage.setOnClickListener(new EditImageClickListener(this, id, dialogImage));
                    saveButton.setOnClickListener(new SaveClickListener(this, dialog));
                    cancelButton.setOnClickListener(new CancelClickListener(this, dialog));
                    dialog.show();


                }
            }
        }


    }

    /**
     * deviceAttributes is JSON whose getDeviceAttributes value is itself a JSON string. When that
     * inner value parses, its number is replaced and the re-serialised inner object is sent as
     * deviceAttributes; otherwise the original string is sent unchanged. The anti-theft fields
     * come from the locked and lastUpdate fields of the vehicle at adapterPosition, and
     * markerPosition comes from the shared selectedPosition.
     */
    public final void updateDevice(final Dialog dialog, int adapterPosition, String deviceName, String deviceNumber, long id, String uniqueId, String deviceAttributes) {

        Gson gson = new Gson();
        String initialDataFromApi = deviceAttributes;
        DeviceAttributesModel deviceInfo = gson.fromJson(initialDataFromApi, DeviceAttributesModel.class);
        DeviceNumberAndModelAttributes model = gson.fromJson(deviceInfo.getDeviceAttributes(), DeviceNumberAndModelAttributes.class);

        // Gson yields null for a null or empty inner string, and in that case the original
        // attributes go out as they are.
        if (model != null) {
            model.setNumber(deviceNumber);
            deviceAttributes = gson.toJson(model);
        }

        Device userdevice = new Device();
        userdevice.setId(id);
        userdevice.setUniqueId(uniqueId);
        userdevice.setName(deviceName);
        userdevice.set("antiTheftStatus", vehicles.get(adapterPosition).locked);
        userdevice.set("antiTheftGeofenceId", vehicles.get(adapterPosition).lastUpdate);
        userdevice.set("markerPosition", selectedPosition);
        userdevice.set("deviceAttributes", deviceAttributes);


        // A new HTTP client with basic logging and 30-second connect and read timeouts is built
        // for every save.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // set your desired log level
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(30L, TimeUnit.SECONDS);
        httpClient.readTimeout(30L, TimeUnit.SECONDS);

        ApiService service = ServiceFactory.createService(ServiceFactory.buildRetrofit("https://api.tracker.example:8082/api/",
                ServiceFactory.buildClient(httpClient.interceptors(), logging, httpClient)), ApiService.class);

        // Runs asynchronously; Retrofit delivers the callbacks on the main thread, where the
        // toasts and the dismiss run.
        Call<ApiDevice> call = service.updateDeviceDetails(Strings.authorization, userdevice);
        call.enqueue(new Callback<ApiDevice>() {
            @Override
            public void onResponse(Call<ApiDevice> call, Response<ApiDevice> response) {

                // Only 200 counts as success; any other code keeps the dialog open so the user can
                // try again.
                if (response.code() == 200) {
                    Toast.makeText(context, R.string.vehicle_details_updated, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();

                } else {
                    Toast.makeText(context, context.getString(R.string.please_try_again_later), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiDevice> call, Throwable t) {
                // A network or conversion failure also leaves the dialog open.
                AppHelper.logError(t, getClass().getSimpleName());
                Toast.makeText(context, context.getString(R.string.make_sure_your_internet_working_fine), Toast.LENGTH_SHORT).show();
            }
        });

    }
}

/*
 * Shows the user's profile picture, name and vehicle list, and lets the user replace the profile
 * picture, a vehicle's picture or the name. onCreate requests the user detail through
 * ProfileCallback. In demo mode it then shows two locally built vehicles; otherwise it fetches the
 * vehicle list from the API. A picture change runs pickImage, then onActivityResult with
 * captureRequestCode, then cropImage, then onActivityResult with cropRequestCode, which saves the
 * cropped bitmap as a JPEG and stores its Uri in preferences. The fields imageType,
 * selectedImageView, deviceId and cameraImageUri are set before the external activity starts and
 * are read back when its result arrives.
 */
package in.prilafen.sam.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.geofence.ui.VehicleAdapter;
import app.callback.DismissClickListener;
import app.callback.ProfileCallback;
import app.callback.ProfileImageClickListener;
import app.callback.ProfileNameSaveClickListener;
import c.a.a.constants.AppConstants;
import c.a.a.constants.Strings;
import c.a.a.listener.ConnectionListener;
import c.a.a.listener.ImageLoadListener;
import c.a.a.model.DeviceDetail;

import in.prilafen.sam.utils.AppHelper;

import com.google.gson.Gson;
import com.cyleto.prilafen.R;

import okhttp3.OkHttpClient;

import in.prilafen.sam.model.ApiDevice;
import in.prilafen.sam.model.DeviceAttributesModel;
import in.prilafen.sam.model.DeviceNumberAndModelAttributes;
import in.prilafen.sam.model.User;
import in.prilafen.sam.rest.ApiService;
import in.prilafen.sam.utils.CircularImageView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ProfileActivity extends AppCompatActivity implements View.OnClickListener, ImageLoadListener, ConnectionListener {
    /**
     * Main profile picture. The cropped image is always shown here for both profile keys, even
     * when saving it failed.
     */
    public ImageView profileImage;
    /**
     * Assigned in onCreate only on the demo path, and again whenever the edit dialog opens.
     */
    public Bitmap profileBitmap;
    public TextView userNameText;
    public ImageView editProfileButton;
    /**
     * Stays null until the edit dialog has been opened, so onActivityResult checks it before use.
     */
    public CircularImageView dialogProfileImage;
    /**
     * FileProvider Uri that camera apps write into through EXTRA_OUTPUT; onActivityResult crops it
     * when the capture result carries no gallery Uri.
     */
    public Uri cameraImageUri;
    /**
     * Request code for the source chooser; onActivityResult tells the two stages apart by
     * comparing against this and cropRequestCode, so the two values must differ.
     */
    public int captureRequestCode=100;
    public int cropRequestCode=1;
    public RecyclerView vehicleList;
    public VehicleAdapter adapter;
    /**
     * Picks where a cropped image is stored. The initial value is the user-image key built from
     * AppConstants.userId when the activity is constructed, and pickImage replaces it.
     */
    public String imageType = AppConstants.userId +"UserImage";
    /**
     * Set together with deviceId by onImageReady, and used only when the cropped image is for a
     * vehicle.
     */
    public ImageView selectedImageView;
    public long deviceId;
    /**
     * Uri of the saved JPEG, or null when opening, compressing or writing the file failed; a null
     * value means no preference is written.
     */
    public Uri outputUri;
    public boolean isDemo=false;
    /**
     * Last vehicle list received from the API, reused to rebuild the list after a vehicle picture
     * changes; it stays null until loadVehicles succeeds.
     */
    public List<ApiDevice> devices;
    /**
     * Passed to the retry dialog so that a retry comes back through onConnected.
     */
    public ConnectionListener listener;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its font settings to the
        // views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Enables the Up arrow, removes the toolbar shadow and tints the back icon grey; the title
        // is cleared so the toolbar shows no text.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
            toolbar.setNavigationIcon(ContextCompat.getDrawable(ProfileActivity.this,R.drawable.back_button));
            Drawable drawable = toolbar.getNavigationIcon();
            if (drawable != null) {
                drawable.setColorFilter(ContextCompat.getColor(ProfileActivity.this, R.color.cool_grey_two), PorterDuff.Mode.SRC_ATOP);
            }
        }
        setTitle("");

        profileImage = (ImageView) findViewById(R.id.user_dialog_profile_image);

        editProfileButton = (ImageView) findViewById(R.id.edit_user_profile);
        editProfileButton.setOnClickListener(this);
        vehicleList = (RecyclerView) findViewById(R.id.profile_vehicle_list);
        userNameText = (TextView) findViewById(R.id.username);
        // Defaults the retry listener to this activity, whose onConnected reloads the vehicles.
        if (listener==null){
            listener=this;
        }

        // Demo flag comes from a private preferences file and defaults to false when it was never
        // written.
        SharedPreferences pref = getSharedPreferences("APP SHAREDPREF", MODE_PRIVATE);
        isDemo = pref.getBoolean(AppConstants.isItDemoKey, false);

        // Every network method builds its own client like this, with basic request logging and
        // 30-second connect and read timeouts.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.backend.example:8082/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(client.build())
                .build();
        ApiService apiService = retrofit.create(ApiService.class);
        // auth token sent with every request
        Strings.authorization= AppHelper.getString(ProfileActivity.this,AppConstants.authorizationKey);
        // The user detail is handled asynchronously by ProfileCallback; the rest of onCreate does
        // not wait for it.
        Call<User> call = apiService.getUserDetail(Strings.authorization);
        call.enqueue(new ProfileCallback(this));

        // In demo mode no vehicle request is made: the profile picture is loaded from the path
        // stored under deviceUserImageKey, and two fixed demo vehicles are shown.
        if (isDemo) {
            Toast.makeText(ProfileActivity.this, getString(R.string.you_have_not_bought_any_device), Toast.LENGTH_LONG).show();
            profileBitmap= AppHelper.loadBitmap(AppHelper.getString(ProfileActivity.this, AppConstants.deviceUserImageKey),this);
            showDemoVehicles(createDemoVehicles());
        }else {
            // loadVehicles shows a progress dialog, and its callback dismisses it. The name shown
            // here is the stored username, or the "not available" text when none is stored.
            loadVehicles();
            String value=AppHelper.getString(ProfileActivity.this,AppConstants.usernameKey);
            if (value!=null)
                userNameText.setText(value);
            else
                userNameText.setText(getString(R.string.not_available));
        }

                // Only the demo branch assigns profileBitmap in this method, so on the other path
                // the layout's own image stays.
                if (profileBitmap != null) {
                    profileImage.setImageBitmap(profileBitmap);
            }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle the Home/Up button.
        int id = item.getItemId();
        // Up returns RESULT_OK to the caller and closes the screen.
        if (id==android.R.id.home)
        {
            setResult(RESULT_OK);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void toAddVehicleActivity(View view){
        // Shows the no-devices dialog instead of opening another screen.
        AppHelper.showNoDevicesDialog(this);
    }

    /**
     * Shows the progress dialog, then fetches the vehicle list. Success hands it to showVehicles,
     * which dismisses the dialog; a non-success response shows a toast and dismisses it; a network
     * failure logs the error and opens the retry dialog.
     */
    public final void loadVehicles() {
        AppHelper.showProgressDialog(this);
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.backend.example:8082/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(client.build())
                .build();
        ApiService apiService = retrofit.create(ApiService.class);

        Call<List<ApiDevice>> call= apiService.getVehiclesList(Strings.authorization);
        call.enqueue(new Callback<List<ApiDevice>>() {
            @Override
            public void onResponse(Call<List<ApiDevice>> call, Response<List<ApiDevice>> response) {
                if (response.isSuccessful()){
                    // isSuccessful accepts any 2xx code, but only exactly 200 builds the list; a
                    // 204, for example, takes the "try again later" branch.
                    if ((200)==response.code()) {
                        // Keeps the raw list so that onActivityResult can rebuild the items after
                        // a vehicle picture changes.
                        devices=response.body();
                        showVehicles(toVehicleItems(response.body()));
                    }else {
                        Toast.makeText(ProfileActivity.this,getString(R.string.please_try_again_later),Toast.LENGTH_SHORT).show();
                        AppHelper.dismissProgressDialog();
                    }
                }else {
                    Toast.makeText(ProfileActivity.this,getString(R.string.please_try_again_later),Toast.LENGTH_SHORT).show();
                    AppHelper.dismissProgressDialog();
                }
            }

            @Override
            public void onFailure(Call<List<ApiDevice>> call, Throwable t) {
                AppHelper.logError(t , getClass().getSimpleName());
                AppHelper.showRetryDialog(ProfileActivity.this,listener);
            }
        });
    }

    /**
     * A new adapter and layout manager are made on every call, so the list fully reflects the
     * given items. The activity is passed as the adapter's listener argument.
     */
    public final void showVehicles(List<DeviceDetail> vehicleItems) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        adapter = new VehicleAdapter(this, vehicleItems,this);
        vehicleList.setAdapter(adapter);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        vehicleList.setLayoutManager(layoutManager);
        AppHelper.dismissProgressDialog();
    }

    /**
     * Same setup as showVehicles for local demo items; because there is no request, it shows and
     * dismisses the progress dialog itself.
     */
    public final void showDemoVehicles(List<DeviceDetail> demoItems) {
        AppHelper.showProgressDialog(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        adapter = new VehicleAdapter(this, demoItems,this);
        vehicleList.setAdapter(adapter);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        vehicleList.setLayoutManager(layoutManager);
        AppHelper.dismissProgressDialog();
    }

    /**
     * Builds the two demo entries from parallel arrays. Each photo is loaded from the path stored
     * under that vehicle's name as the preference key, and the loop bound of 2 matches the array
     * lengths.
     */
    public final List<DeviceDetail> createDemoVehicles() {
        List<DeviceDetail> vehicleItems = new ArrayList<>();
        String[] name=new String[]{"Demo Car","Demo Bike"};
        String[] model=new String[]{"DL 12C 1234", "HR 13C 3421"};
        Bitmap[] image=new Bitmap[]{AppHelper.loadBitmap(AppHelper.getString(ProfileActivity.this,name[0]),this),AppHelper.loadBitmap(AppHelper.getString(ProfileActivity.this,name[1]),this)};
        for (int i=0;i<2;i++){
            DeviceDetail vehicleItem = new DeviceDetail();
            vehicleItem.model=model[i];
            vehicleItem.name=name[i];
            vehicleItem.photo=image[i];
            vehicleItems.add(vehicleItem);
        }
        return vehicleItems;
    }

    /**
     * Handles two stages. After the chooser, it works out the image source and starts cropping.
     * After cropping, it saves the returned bitmap and shows it. The cancel and failure toasts
     * react only to the result code, so they appear for both stages.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == captureRequestCode) {
                boolean imageTaken;
                // No result intent means a camera app wrote to cameraImageUri. An intent whose
                // action is ACTION_IMAGE_CAPTURE also counts as a camera result. Anything else is
                // a gallery pick, so its data Uri is cropped instead.
                if (data == null){
                    imageTaken = true;
                } else {
                    String action = data.getAction();
                    if (action == null) {
                        imageTaken = false;
                    } else {
                        imageTaken = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                    }
                }
                if (imageTaken) {
                    cropImage(cameraImageUri);
                } else {
                    cropImage(data == null ? null : data.getData());
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            // User cancelled the image capture
            Toast.makeText(getApplicationContext(), "User cancelled image capture", Toast.LENGTH_SHORT).show();
        } else {
            // Image capture failed, advise user
            Toast.makeText(getApplicationContext(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
        }
        // Sits outside the RESULT_OK block and runs only when the crop result carries a bitmap
        // under "data", which cropImage requests with return-data.
        if (requestCode==cropRequestCode&&data!=null&&data.getParcelableExtra("data")!=null){

            Bundle extras = data.getExtras();
            Bitmap image = extras.getParcelable("data");
            outputUri = null;
            OutputStream outputStream;
            // Save taken images to sd card.
            File file1 = new File(Environment
                    .getExternalStorageDirectory() + File.separator+"SAMImages"+ File.separator );
            // The result of mkdir is ignored, so an already existing folder is simply reused.
            file1.mkdir();
            try {
                File file = null;
                String extension = ".jpg";
                // The millisecond timestamp keeps each saved crop distinct, for example
                // deviceImage<millis>.jpg.
                String uniqueFilename = "deviceImage" + System.currentTimeMillis() + extension;
                file = new File(file1, uniqueFilename);
                outputUri = Uri.fromFile(file);
                outputStream = getContentResolver().openOutputStream(outputUri);
                if (outputStream != null) {
                    // Compresses as JPEG at quality 90; if compress returns false, the Uri is
                    // cleared so that no broken path is stored.
                    if (!image.compress(Bitmap.CompressFormat.JPEG, 90, outputStream))
                        outputUri = null;
                    outputStream.close();
                }

            } catch (IOException e) {
                // not stored; the cropped image is still shown below
                outputUri = null;
            }

            Uri url = outputUri;
            // The key is rebuilt from the current userId and compared with imageType. A match
            // means the profile picture changed, so both the main view and the open dialog's view
            // are updated.
            if ((AppConstants.userId+"UserImage").equals(imageType)){
                Toast.makeText(this,""+imageType,Toast.LENGTH_SHORT).show();
                profileImage.setImageBitmap(image);
                if (dialogProfileImage != null) {
                    dialogProfileImage.setImageBitmap(image);
                }
                if (url != null)
                    AppHelper.putString(ProfileActivity.this, (AppConstants.userId + "UserImage"), url.toString());
            }else if(AppConstants.deviceUserImageKey.equals(imageType)){
                profileImage.setImageBitmap(image);
                if (dialogProfileImage != null) {
                    dialogProfileImage.setImageBitmap(image);
                }
                if (url != null)
                    AppHelper.putString(ProfileActivity.this, AppConstants.deviceUserImageKey, url.toString());
            }else {
                // Any other type is a vehicle picture. It is stored under the device id as a
                // string, and the list is rebuilt so that each item reloads its photo from the
                // stored paths.
                selectedImageView.setImageBitmap(image);
                if (url != null)
                    AppHelper.putString(ProfileActivity.this,""+deviceId,url.toString());
                if (isDemo)
                    showDemoVehicles(createDemoVehicles());
                else
                    showVehicles(toVehicleItems(devices));
            }
        }
    }



    @Override
    public void onClick(View view) {
        // In demo mode the edit dialog is never built; a toast and the no-devices dialog are shown
        // instead.
        if (view.getId()==R.id.edit_user_profile){
            if (isDemo){
                Toast.makeText(ProfileActivity.this,"This feature is not available in Demo",Toast.LENGTH_SHORT).show();
                AppHelper.showNoDevicesDialog(ProfileActivity.this);
            }
            else {
                // Builds a title-less dialog. Its picture button starts a new image pick, its name
                // field starts with the name currently shown, and Save receives the field and the
                // dialog so it can read the new name and close the dialog.
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.edit_user_dialog_box);
                dialogProfileImage = (CircularImageView) dialog.findViewById(R.id.user_dialog_profile_image);
                ImageView editUserImage = (ImageView) dialog.findViewById(R.id.edit_user_image);
                // the dialog is only set up and shown when a user image is stored
                if (AppHelper.getString(ProfileActivity.this, (AppConstants.userId + "UserImage")) != null) {
                    profileBitmap = AppHelper.loadBitmap(AppHelper.getString(ProfileActivity.this, (AppConstants.userId + "UserImage")), this);
                    if (profileBitmap != null)
                        dialogProfileImage.setImageBitmap(profileBitmap);
                    editUserImage.setOnClickListener(new ProfileImageClickListener(this));
                    EditText userName = (EditText) dialog.findViewById(R.id.user_name_value);
                    userName.setText(userNameText.getText().toString());
                    Button saveButton = (Button) dialog.findViewById(R.id.save_button);
                    Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
                    saveButton.setOnClickListener(new ProfileNameSaveClickListener(this, userName, dialog));
                    cancelButton.setOnClickListener(new DismissClickListener(this, dialog));

                    dialog.show();
                }
            }
        }
    }

    /**
     * Fetches the current user first, so that updateUser sends the full object with only the name
     * replaced. A non-200 response shows a toast, and a network failure shows a connection toast.
     */
    public final void loadUserDetail(final String username) {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .connectTimeout(30,TimeUnit.SECONDS)
                .readTimeout(30,TimeUnit.SECONDS);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.backend.example:8082/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(client.build())
                .build();
        ApiService apiService = retrofit.create(ApiService.class);
        Call<User> call = apiService.getUserDetail(Strings.authorization);
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.code()==(200)){
                    applyUserUpdate(ProfileActivity.this,response.body(),username);
                }else {
                    Toast.makeText(ProfileActivity.this,getString(R.string.please_try_again_later),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                AppHelper.logError(t , getClass().getSimpleName());
                Toast.makeText(ProfileActivity.this,getString(R.string.make_sure_your_internet_working_fine),Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Writes the new name into the fetched user and sends it with the user's id. Only a 200
     * response is reported to the user; other codes are ignored, and failures are only logged.
     */
    public final void updateUser(User user, String username){
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.backend.example:8082/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(client.build())
                .build();
        ApiService apiService = retrofit.create(ApiService.class);

        user.setName(username);
        user.setId(user.getId());
        user.setEmail(user.getEmail());

        Call<User> call = apiService.updateUser(Strings.authorization,user.getId(),user);
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.code()==(200)){
                    Toast.makeText(ProfileActivity.this, R.string.user_details_update_successfully, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                AppHelper.logError(t , getClass().getSimpleName());
            }
        });
    }

    /**
     * Stores imageType before anything else because onActivityResult reads it when the chosen
     * source returns.
     */
    public final void pickImage(String imageType){
        this.imageType = imageType;
        String extension;
        final String CHOOSER_TITLE = "Select Source";
        final List<Intent> cameraIntents = new ArrayList<>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        // One capture intent is built for each activity that can handle ACTION_IMAGE_CAPTURE. Each
        // is pinned to that component and told to write into cameraImageUri.
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        File file1 = new File(Environment
                .getExternalStorageDirectory() + File.separator+"DeleteThis"+ File.separator );
        file1.mkdir();
        File file = null;
        extension = ".jpg";
        // The name starts with the image type and ends with the current milliseconds, for example
        // <imageType><millis>.jpg, so repeated picks do not overwrite each other.
        final String uniqueFilename = imageType + System.currentTimeMillis() + extension;

        file = new File(file1,uniqueFilename);


        // FileProvider resolves this Uri only when a provider with the authority
        // "<package>.provider" is declared; otherwise getUriForFile throws.
        cameraImageUri = FileProvider.getUriForFile(ProfileActivity.this, getApplicationContext().getPackageName() + ".provider", file);
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            intent.putExtra("outputFormat", cameraIntents.add(intent));
        }

        // The gallery GET_CONTENT intent forms the chooser's base, and the camera intents are
        // added as extra initial choices.
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        final Intent chooserIntent = Intent.createChooser(galleryIntent, CHOOSER_TITLE);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

        // Both the camera and the gallery result come back under captureRequestCode.
        ProfileActivity.this.startActivityForResult(chooserIntent, captureRequestCode);
    }

    /**
     * Static entry point that forwards to updateUser on the given activity.
     */
    public static void applyUserUpdate(ProfileActivity activity, User body, String username) {
        activity.updateUser(body,username);
    }

    /**
     * Static entry point that forwards to loadUserDetail on the given activity.
     */
    public static void loadUserDetailFor(ProfileActivity activity, String username) {
        activity.loadUserDetail(username);
    }

    /**
     * Maps each API device to a list item. The device id is stored in lastSeen, and it is also the
     * key used to load the saved photo. The unique id goes to address, the raw attributes string
     * to status, and the anti-theft flag, geofence id and marker position to their own fields.
     */
    public final List<DeviceDetail> toVehicleItems(List<ApiDevice> body) {
        List<DeviceDetail> vehicleItems = new ArrayList<>();
        for (int i=0;i<body.size();i++){
            DeviceDetail vehicleItem = new DeviceDetail();
            vehicleItem.name=body.get(i).getName();
            vehicleItem.lastSeen=body.get(i).getId();
            vehicleItem.address=body.get(i).getUniqueId();
            vehicleItem.status=body.get(i).getDeviceAttributes();
            vehicleItem.locked=body.get(i).getBoolean("antiTheftStatus");
            vehicleItem.lastUpdate=body.get(i).getLong("antiTheftGeofenceId");
            vehicleItem.markerPosition=body.get(i).getInteger("markerPosition");
            String attr = body.get(i).getDeviceAttributes();
            // The attributes string holds JSON whose deviceAttributes field is itself a JSON
            // string, so it is parsed twice to reach the number.
            DeviceAttributesModel attrModel = new Gson().fromJson(attr,DeviceAttributesModel.class);
            Gson gson=new Gson();
            DeviceNumberAndModelAttributes attr1 = gson.fromJson(attrModel.getDeviceAttributes(),DeviceNumberAndModelAttributes.class);
            // A missing or empty number falls back to "Not Available".
            if ((attr1 != null && attr1.getNumber() != null && !attr1.getNumber().isEmpty()))
                vehicleItem.model=attr1.getNumber();
            else
                vehicleItem.model="Not Available";
            vehicleItem.photo= AppHelper.loadBitmap(AppHelper.getString(ProfileActivity.this,""+vehicleItem.lastSeen),this);
            vehicleItems.add(vehicleItem);
        }
        return vehicleItems;
    }

    /**
     * Asks a crop activity for a square 1:1 crop scaled to 128 by 128. return-data makes it send
     * the bitmap back in the result extras, and the read-permission flag lets it open the
     * FileProvider Uri. If no activity handles the crop action, a toast is shown instead.
     */
    public final void cropImage(Uri contentUri) {
        try {
            //Start Crop Activity

            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            // indicate image type and Uri
            cropIntent.setDataAndType(contentUri, "image/*");
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // set crop properties
            cropIntent.putExtra("crop", true);
            // indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            // indicate output X and Y
            cropIntent.putExtra("outputX", 128);
            cropIntent.putExtra("outputY", 128);
            // retrieve data on return
            cropIntent.putExtra("return-data", true);
            // start the activity - we handle returning in onActivityResult
            startActivityForResult(cropIntent, cropRequestCode);

        }
        // respond to users whose devices do not support the crop action
        catch (ActivityNotFoundException anf) {
            // display an error message
            String errorMessage = "Whoops - your device doesn't support the crop action!";
            Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Records which view and device the new picture belongs to before picking, because the result
     * arrives later. Unless deviceImageKey equals one of the two profile keys, onActivityResult
     * takes the vehicle branch.
     */
    @Override
    public void onImageReady(ImageView imageView, long id) {
        this.selectedImageView=imageView;
        this.deviceId=id;
        pickImage(AppConstants.deviceImageKey);
    }

    /**
     * Called after the retry dialog and reloads the vehicle list.
     */
    @Override
    public void onConnected() {
        loadVehicles();
    }
}

/*
 * Declares the backend endpoints for Retrofit, which builds the implementation in
 * ServiceFactory.createService. Each method returns an unsent Call that the caller must execute or
 * enqueue, and bodies and replies go through the Gson converter. Paths have no leading slash, so
 * they resolve under the base URL's path. Most calls take the Authorization header; the password
 * update and both OTP calls send none.
 */
package in.prilafen.sam.rest;

import java.util.List;

import in.prilafen.sam.model.ApiDevice;
import in.prilafen.sam.model.ApiPosition;
import in.prilafen.sam.model.Device;
import in.prilafen.sam.model.EngineStatus;
import in.prilafen.sam.model.Event;
import in.prilafen.sam.model.Geofence;
import in.prilafen.sam.model.GeofenceMapPojo;
import in.prilafen.sam.model.PaymentInfo;
import in.prilafen.sam.model.Position;
import in.prilafen.sam.model.SamProduct;
import in.prilafen.sam.model.Summary;
import in.prilafen.sam.model.Token;
import in.prilafen.sam.model.TrackingPermission;
import in.prilafen.sam.model.TripReport;
import in.prilafen.sam.model.User;
import in.prilafen.sam.model.UserDeviceToken;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/** The tracking backend; auth is the bare base64 of "phone:password". Dates are yyyy-MM-dd. */
public interface ApiService {

    @GET("devices")
    Call<List<ApiDevice>> getVehiclesList(@Header("Authorization") String auth);

    @GET("devices/shared")
    Call<List<ApiDevice>> getViewerDevices(@Header("Authorization") String auth);

    /**
     * The reply is read as a plain Device, so any validity value in it is dropped.
     */
    @POST("devices")
    Call<Device> postDeviceInfo(@Header("Authorization") String auth, @Body Device device);

    /**
     * The path has no id, so the body's id is the only one sent. As a long, it is always
     * serialized, while a null name or uniqueId is left out by Gson.
     */
    @PUT("devices")
    Call<ApiDevice> updateDeviceDetails(@Header("Authorization") String auth, @Body Device device);

    @GET("engine")
    Call<EngineStatus> getEngineStatus(@Header("Authorization") String auth, @Query("deviceId") long deviceId);

    /**
     * A freshly built EngineStatus sends engineStatus 0, because that field has no setter.
     */
    @POST("engine")
    Call<EngineStatus> postEngineStatus(@Header("Authorization") String auth, @Body EngineStatus status);

    @GET("positions/latest")
    Call<Position> getLatestPosition(@Header("Authorization") String auth, @Query("deviceId") long deviceId);

    @GET("positions")
    Call<List<ApiPosition>> getPositions(@Header("Authorization") String auth, @Query("deviceId") long deviceId,
                                         @Query("from") String from, @Query("to") String to);

    @GET("reports/trips")
    Call<List<TripReport>> getAllTrips(@Header("Authorization") String auth, @Query("deviceId") long deviceId,
                                       @Query("from") String from, @Query("to") String to);

    @GET("reports/summary")
    Call<List<Summary>> getSummary(@Header("Authorization") String auth, @Query("deviceId") long deviceId,
                                   @Query("from") String from, @Query("to") String to);

    @GET("geofences")
    Call<List<Geofence>> getGeofencesList(@Header("Authorization") String auth, @Query("deviceId") long deviceId);

    @POST("geofences")
    Call<Geofence> postGeofence(@Header("Authorization") String auth, @Body Geofence geofence);

    /**
     * The id in the path is passed separately from the body and comes after it.
     */
    @PUT("geofences/{id}")
    Call<Geofence> updateGeofence(@Header("Authorization") String auth, @Body Geofence geofence, @Path("id") long id);

    @DELETE("geofences/{id}")
    Call<Void> deleteGeofence(@Header("Authorization") String auth, @Path("id") long id);

    @POST("geofences/link")
    Call<GeofenceMapPojo> postGeofenceAndDeviceId(@Header("Authorization") String auth, @Body GeofenceMapPojo link);

    /**
     * Retrofit repeats the parameter for each element, so [3, 7] gives deviceId=3&deviceId=7; an
     * empty list sends no deviceId at all.
     */
    @GET("events")
    Call<List<Event>> getNotificationList(@Header("Authorization") String auth, @Query("deviceId") List<Long> deviceIds,
                                          @Query("from") String from, @Query("to") String to);

    @GET("user")
    Call<User> getUserDetail(@Header("Authorization") String auth);

    @PUT("users/{id}")
    Call<User> updateUser(@Header("Authorization") String auth, @Path("id") long id, @Body User user);

    /**
     * Sent without an Authorization header, so the body alone identifies the account.
     */
    @PUT("users/password")
    Call<Void> updateUserPassword(@Body User user);

    @POST("users")
    Call<User> postRegisterationDetails(@Header("Authorization") String auth, @Body User user);

    /**
     * The phone goes in the query string; the returned Token is the body later posted to
     * otp/verify.
     */
    @POST("otp")
    Call<Token> generateOtp(@Query("phone") String phone);

    @POST("otp/verify")
    Call<Void> verifyOtp(@Body Token token);

    @POST("tokens")
    Call<Void> postUserDeviceToken(@Header("Authorization") String auth, @Body UserDeviceToken token);

    @HTTP(method = "DELETE", path = "tokens", hasBody = true)
    Call<Void> deleteUserToken(@Header("Authorization") String auth, @Body UserDeviceToken token);

    @POST("permissions")
    Call<Void> postPermission(@Header("Authorization") String auth, @Body TrackingPermission permission);

    @GET("permissions")
    Call<List<TrackingPermission>> getDeviceViewers(@Header("Authorization") String auth, @Query("deviceId") long deviceId);

    @HTTP(method = "DELETE", path = "permissions", hasBody = true)
    Call<Void> deletePermission(@Header("Authorization") String auth, @Body TrackingPermission permission);

    @GET("products")
    Call<List<SamProduct>> getSamProducts(@Header("Authorization") String auth);

    /**
     * The reply is read back into PaymentInfo, which has no getters for its fields.
     */
    @POST("payments")
    Call<PaymentInfo> makePayment(@Header("Authorization") String auth, @Body PaymentInfo payment);
}

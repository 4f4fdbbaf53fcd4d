/*
 * Wraps the server's account endpoints. checkUser, login and logout each build a service from one
 * of the two Retrofit instances, enqueue a call and turn its outcome into one resultCode call on
 * the listener. checkUser and login go through secondaryRetrofit, while logout goes through
 * retrofit. On success, checkUser and login write into the shared UserManager state (connection
 * flag, terms agreement, email, token) before the listener is called, so listeners can read the
 * new values. Transport failures report code -1 and HTTP replies report their status code.
 */
package app.network.api

import android.os.Build
import android.util.Log
import app.data.ApiClient
import app.data.UserManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

class AccountApi(
    val retrofit: Retrofit,
    val secondaryRetrofit: Retrofit,
    val gson: Gson
) {
    /**
     * Every endpoint answers with a raw Gson JsonObject and leaves the parsing to the caller. GET
     * methods put their arguments in the query string, while FormUrlEncoded ones send them as form
     * fields in the body.
     */
    interface AccountService {
        @GET("api/rv2/ping/")
        fun ping(): Call<JsonObject>

        @GET("api/rv2/devices/")
        fun getDevices (@Query("application") application: String): Call<JsonObject>

        /**
         * This shares its path with getDevices and logoutDevice; only the HTTP method (GET, PUT or
         * POST) tells the three apart.
         */
        @FormUrlEncoded
        @PUT("api/rv2/devices/")
        fun registerDevice (
            @Field("app_id") appId: String,
            @Field("application") application: String
        ): Call<JsonObject>

        /**
         * PIN login is a GET, so the pin and the device label travel in the URL query rather than
         * in a body.
         */
        @GET("api/rv2/login/")
        fun loginWithPin (
            @Query("pin") pin: String,
            @Query("app_id") appId: String,
            @Query("device") device: String,
            @Query("application") application: String
        ): Call<JsonObject>

        /**
         * Retrofit leaves a null name out of the form, and it sends the two booleans as the text
         * true or false.
         */
        @FormUrlEncoded
        @POST("api/rv2/login/")
        fun loginWithEmail (
            @Field("email") email: String,
            @Field("name") name: String?,
            @Field("marketing_opt_in") marketingOptIn: Boolean,
            @Field("terms_policy_agree") termsPolicyAgree: Boolean,
            @Field("app_id") appId: String,
            @Field("application") application: String
        ): Call<JsonObject>

        @GET("api/rv2/user/")
        fun getUser (@Query("email") email: String?, @Query("application") application: String): Call<JsonObject>

        @FormUrlEncoded
        @POST("api/rv2/devices/")
        fun logoutDevice(
            @Field("app_id") appId: String?,
            @Field("application") application: String
        ): Call<JsonObject>
    }

    /**
     * The separate callback classes log under this tag through their AccountApi reference.
     */
    val logTag = "--LoginAPI"

    /**
     * Reports true only for a successful response. Any other HTTP status whose error body is JSON
     * with a detail key is reported as "New user" with that status, e.g. 404 gives (false, "New
     * user", 404). A body that cannot be read that way gives (false, "Server error", -1).
     */
    fun checkUser(email: String, listener: ApiClient.ResultListener<Any>) {
        // An empty email is sent as a missing query parameter
        val checkAction = secondaryRetrofit
            .create(AccountService::class.java)
            .getUser(if (email.count() <= 0) null else email, "PLAYER")

        // enqueue returns at once, and the listener is only called later from one of these two
        // callbacks.
        checkAction.enqueue(object :Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                // A call that got no response at all is reported with a fixed message and -1,
                // whatever the throwable says.
                listener.resultCode(false, "No connection", -1)

                t.printStackTrace()
            }

            override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                Log.d(logTag, "isUser: " + response.raw().code() + " - " + response.message())
                Log.d(logTag,"isUser: $response")

                if (response.isSuccessful) {
                    val json = response.body() as JsonObject

                    Log.d(logTag, "isUser: Success - ${json.get("detail")}")

                    // terms_read sets both the connected flag and the terms agreement, so an
                    // existing user who has not read the terms comes back not connected, even
                    // though the listener is told "Existing user".
                    UserManager.connected = json.get("terms_read").asBoolean
                    UserManager.profile.termsPolicyAgree = json.get("terms_read").asBoolean

                    listener.resultCode(true, "Existing user", response.raw().code())
                } else {
                    try {
                        // A missing error body and a body that is not JSON both throw into the
                        // catch below and become "Server error" with -1.
                        val errorBody = response.errorBody()!!

                        val obj = JSONObject(errorBody.string())

                        Log.d(logTag, "isUser: Failed - ${obj.get("detail")}")

                        listener.resultCode(false, "New user", response.raw().code())
                    } catch (ex: Exception) {
                        Log.d(logTag, "isUser: Failed - Exception - ${ex.localizedMessage}")

                        listener.resultCode(false, "Server error", -1)
                    }
                }
            }
        })
    }

    /**
     * UserManager.appId must be set before this runs, because it is asserted non-null here. The
     * device label is Build.MANUFACTURER, a space, then Build.MODEL.
     */
    fun login(pin: String, listener: ApiClient.ResultListener<Any>) {
        val loginPinAction = secondaryRetrofit
            .create(AccountService::class.java)
            .loginWithPin(pin, UserManager.appId!!, "${Build.MANUFACTURER} ${Build.MODEL}", "PLAYER")

        loginPinAction.enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Log.d(logTag, "Login: Failed ${t.localizedMessage}")

                // The throwable's own message is passed on when there is one, so the listener may
                // see raw transport error text.
                listener.resultCode(false, t.localizedMessage ?: "Login Failed", -1)
            }

            override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                if (response.isSuccessful) {
                    Log.d(logTag, "Login: Success " + response)

                    // The Gson body is turned back into text and reparsed with org.json so that
                    // optString can fill missing keys. A missing token becomes an empty string.
                    val resp = JSONObject(gson.toJson(response.body()))
                    val token = resp.optString("token")
                    val playerEmail = resp.optString("player_email")
                    val detail = resp.optString("detail", "")

                    // Email is stored and saved before the token check; an empty token keeps
                    // whatever token was stored before.
                    UserManager.profile.email = playerEmail

                    if (token.isNotEmpty()) UserManager.token = token
                    UserManager.savePreferences()

                    // Success is judged by a non-empty token, not by the HTTP status: a 200 reply
                    // without a token reports false with the server's detail and code 200.
                    listener.resultCode(token.isNullOrEmpty().not(), detail, response.raw().code())
                } else {
                    Log.d(logTag, "Login: Failed " + response)

                    listener.resultCode(false, response.message(), response.raw().code())
                }
            }
        })
    }

    /**
     * Unregisters the given app id through the primary retrofit instance. Unlike login, it does
     * not touch UserManager.
     */
    fun logout(appId: String, listener: ApiClient.ResultListener<Any>) {
        val logoutDeviceAction = retrofit
            .create(AccountService::class.java)
            .logoutDevice(appId, "PLAYER")

        logoutDeviceAction.enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                Log.d(logTag, "Logout Device request: Failed ${t.localizedMessage}")

                listener.resultCode(false, "No connection", -1)
            }

            override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                if (response.isSuccessful) {
                    val json = response.body() as JsonObject
                    Log.d("Logout Device: Success", json.get("detail").toString())

                    // asString gives the bare detail text here, whereas the callback classes use
                    // toString and keep the JSON quotes.
                    listener.resultCode(true, json.get("detail").asString, response.raw().code())
                } else {
                    Log.d(logTag, "Logout Device: Failed $response")

                    listener.resultCode(false, response.message(), response.raw().code())
                }
            }
        })
    }
}

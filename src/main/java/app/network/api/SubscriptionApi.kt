/*
 * Keeps the server's copy of the user's subscription in step with the device. updateSubscription
 * sends the purchase details as a form PUT, and deleteSubscription removes the record with a
 * DELETE; both are tagged with the PLAYER application. Each call creates its service on the spot
 * and runs asynchronously, and its outcome is only logged, so callers learn nothing of success or
 * failure.
 */
package app.network.api

import android.util.Log
import app.data.ApiClient
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.qualelia.footballsession.model.Subscription
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.DELETE
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.PUT
import retrofit2.http.Query
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale

class SubscriptionApi(private val retrofit: Retrofit, gson: Gson) {

    private val logTag = "--SubscriptionAPI"

    interface SubscriptionService {
        @PUT("api/rv2/subscription/")
        @FormUrlEncoded
        fun putSubscription(@FieldMap params: HashMap<String, String?>): Call<JsonObject>
        @DELETE("api/rv2/subscription/")
        fun deleteSubscription(@Query(value = "application") application: String): Call<JsonObject>
    }

    fun updateSubscription(subscription: Subscription) {
        // The trailing Z writes the zone as a numeric offset such as +0000, and Locale.UK keeps
        // the digits and separators fixed whatever the device language; the time zone used is the
        // device default.
        val time_format = "yyyy-MM-dd'T'HH:mm:ssZ"
        val param = HashMap<String, String?>()

        param["sku"] = subscription.sku
        // Each field gets its own formatter instance, so no SimpleDateFormat is shared between
        // calls.
        param["purchase_time"] = SimpleDateFormat(time_format, Locale.UK)
                .format(subscription.purchaseTime)
        param["purchase_token"] = subscription.purchaseToken
        param["auto_renew"] = subscription.autoRenew.toString()
        param["start_date"] = SimpleDateFormat(time_format, Locale.UK)
                .format(subscription.startDate)
        param["end_date"] = SimpleDateFormat(time_format, Locale.UK)
                .format(subscription.endDate)
        param["application"] = "PLAYER"
        retrofit.create(SubscriptionService::class.java).putSubscription(param)
                .enqueue(object : Callback<JsonObject> {
                    override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                        if (response.isSuccessful()) {

                            val jo: JsonObject = response.body()!!
                            Log.d(logTag, "Subscription update: Success \n$response")
                            Log.d(logTag, "Subscription update: Success \n$jo")

                        } else {

                            var msg: String
                            // Reading or parsing the error body may throw, for instance when the
                            // body is absent; any exception leaves the placeholder "-" so that the
                            // failure can still be logged.
                            try {
                                val string: String = response.errorBody()!!.string()
                                msg = ApiClient.parseErrorMessage(string)
                            } catch (x: Exception) {
                                msg = "-"
                            }
                            Log.d(logTag, "Subscription update: Failed - $msg")

                        }
                    }

                    // A transport failure is only logged; no retry is scheduled and the caller is
                    // not told.
                    override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                        Log.d(logTag, "Subscription update: Failed " + t.localizedMessage)
                    }

                })
    }

    fun deleteSubscription() {
        // The DELETE sends no body, so the application goes as the query parameter
        // application=PLAYER.
        retrofit.create(SubscriptionService::class.java).deleteSubscription("PLAYER")
                .enqueue(object : Callback<JsonObject> {
                    override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                        if (response.isSuccessful()) {
                            Log.d(logTag, "Subscription Delete: Success \n$response")
                        } else {
                            Log.d(logTag, "Subscription Delete: Failed \n$response")
                        }
                    }

                    override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                        Log.d(logTag, "Subscription Delete: Failed " + t.localizedMessage)
                    }

                })
    }

}

/*
 * Maps the reply to a device ping onto resultCode in the same shape as the other callbacks. A
 * transport failure always reads "No connection", not the throwable's text.
 */
package app.network.api

import android.util.Log
import app.data.ApiClient
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PingDeviceCallback(private val api: AccountApi, private val callback: ApiClient.ResultListener<Any>) : Callback<JsonObject> {
    override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
        Log.d(api.logTag, "Ping Device request: Failed ${t.localizedMessage}")

        callback.resultCode(false, "No connection", -1)
    }

    override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
        if (response.isSuccessful) {
            val json = response.body() as JsonObject

            Log.d("Ping Device: Success", json.get("detail").toString())

            // The detail is passed with its JSON quotes, together with the HTTP code from the raw
            // response.
            callback.resultCode(true, json.get("detail").toString(), response.raw().code())
        } else {
            Log.d(api.logTag, "Ping Device: Failed $response")

            callback.resultCode(false, response.message(), response.raw().code())
        }
    }
}

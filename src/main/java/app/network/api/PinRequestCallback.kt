/*
 * Turns the server's answer to a PIN request into one resultCode call. Success passes the body's
 * detail, an HTTP error passes the detail from the JSON error body with its status code, and a
 * transport failure passes "No connection" with -1.
 */
package app.network.api

import android.util.Log
import app.data.ApiClient
import com.google.gson.JsonObject
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PinRequestCallback(private val api: AccountApi, private val callback: ApiClient.ResultListener<Any>) : Callback<JsonObject> {
    override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
        Log.d(api.logTag, "Pin request: Failed ${t.localizedMessage}")

        callback.resultCode(false, "No connection", -1)
    }

    override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
        if (response.isSuccessful) {
            Log.d(api.logTag, "Pin request: Success " + response)

            val resp = JSONObject(api.gson.toJson(response.body()))

            // optString gives an empty string when detail is absent, so a success with no message
            // still reports true.
            val message = resp.optString("detail")

            callback.resultCode(true, message, response.raw().code())
        } else {
            try {
                // A missing error body, a body that is not JSON, or a body without a detail key
                // throws into the catch. That case is then reported as "Server error" with -1
                // instead of the real status code.
                val obj = JSONObject(response.errorBody()!!.string())

                Log.d(api.logTag, "Pin request: Failed ${obj.get("detail")}")

                callback.resultCode(false, obj.get("detail").toString(), response.raw().code())
            } catch (ex: Exception) {
                Log.d(api.logTag, "Pin request: Failed - Exception - ${ex.localizedMessage}")

                callback.resultCode(false, "Server error", -1)
            }
        }
    }
}

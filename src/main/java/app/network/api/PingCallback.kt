/*
 * Reports the result of a ping request. Any successful HTTP status gives true with the body's
 * detail. Any other status gives false with the status message and code. A transport failure gives
 * false with the throwable's message and -1.
 */
package app.network.api

import android.util.Log
import app.data.ApiClient
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PingCallback(private val api: AccountApi, private val callback: ApiClient.ResultListener<Any>) : Callback<JsonObject> {
    override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
        Log.d(api.logTag, "Ping: Failure " + t.localizedMessage)

        t.printStackTrace()

        callback.resultCode(false, t.localizedMessage ?: "", -1)
    }

    override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
        // The message, code and full response are logged before the success check, so every reply
        // leaves a log trace whatever its outcome.
        Log.d(api.logTag, response.message())
        Log.d(api.logTag, response.raw().code().toString())
        Log.d(api.logTag, response.toString())

        if (response.isSuccessful) {
            val json = response.body() as JsonObject

            Log.d("Ping: Success", json.get("detail").toString())

            // toString keeps the JSON quotes, so a detail of ok reaches the listener as "ok"
            // together with a code such as 200.
            callback.resultCode(true, json.get("detail").toString(), response.raw().code())
        } else {
            Log.d(api.logTag, "Ping: Failed " + response.raw().code())
            Log.d(api.logTag, "Ping: Failed $response")

            callback.resultCode(false, response.message(), response.raw().code())
        }
    }
}

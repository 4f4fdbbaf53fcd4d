/*
 * Handles the reply to a device-list request. On success it maps the body's devices array to
 * Device objects with the AccountApi's Gson and passes them, with the detail, to resultItem. On
 * failure it calls resultItem without an item. Its log tag and Gson come from the given
 * AccountApi.
 */
package app.network.api

import android.util.Log
import app.data.ApiClient
import com.google.gson.JsonObject
import com.qualelia.footballsession.model.Device
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DevicesCallback(private val api: AccountApi, private val callback: ApiClient.ResultListener<Array<Device>>) : Callback<JsonObject> {
    override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
        Log.d(api.logTag, "Devices: Failed ${t.localizedMessage}")

        callback.resultItem(false,t.localizedMessage ?: "")
    }

    override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
        if (response.isSuccessful) {
            Log.d(api.logTag, "Devices: Success " + response)

            val json = response.body() as JsonObject

            // Gson converts the JSON array straight into a typed array, so an empty devices array
            // gives an empty array.
            val devices = api.gson.fromJson(json.get("devices"), Array<Device>::class.java)

            devices.forEach {
                Log.d(api.logTag, "Device title: ${it.title}")
                Log.d(api.logTag, "Devices app_id: ${it.app_id}")
            }

            // detail goes through toString, so a string value reaches the listener wrapped in JSON
            // quotes.
            callback.resultItem(true, json.get("detail").toString(), devices)
        } else {
            Log.d(api.logTag, "Devices: Failed $response")

            callback.resultItem(false, response.message())
        }
    }
}

/*
 * Parses the reply to a profile fetch. A successful response's profile object is turned into a
 * Profile with ProfileApi's Gson and handed on with the detail text. An HTTP error passes the
 * response's text form and a transport failure passes the throwable's message, both without an
 * item.
 */
package app.network.api

import android.util.Log
import app.data.ApiClient
import com.google.gson.JsonObject
import com.qualelia.footballsession.model.Profile
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileGetCallback(private val profileApi: ProfileApi, private val callback: ApiClient.ResultListener<Profile>) : Callback<JsonObject> {
    override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
        if (response.isSuccessful) {
            Log.d(profileApi.logTag, "Profile Get: Success \n" + response)

            Log.d(profileApi.logTag, "Profile Get: Success \n" + response.body())

            val json = response.body() as JsonObject

            // If the body has no profile key, Gson receives null and yields a null Profile, which
            // is still reported as success.
            val profile = profileApi.gson.fromJson(json.get("profile"), Profile::class.java)

            callback.resultItem(true, json.get("detail").toString(), profile)
        } else {
            Log.d(profileApi.logTag, "Profile Get: Failed " + response)

            callback.resultItem(false, response.toString())
        }
    }

    /**
     * There is no status code here, so only the message tells a transport error apart from an HTTP
     * one.
     */
    override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
        Log.d(profileApi.logTag, "Profile Get: Failed ${t.localizedMessage}")

        callback.resultItem(false, t.localizedMessage ?: "")
    }
}

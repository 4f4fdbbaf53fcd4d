/*
 * Sends profile edits to the player_profile endpoint and parses the server's copy of the profile
 * back. updateProfile flattens a Profile into form fields, drops the null entries, enqueues a PUT
 * and reports the returned profile through resultItem. ProfileGetCallback parses replies of the
 * same shape with this class's logTag and Gson.
 */
package app.network.api

import android.util.Log
import app.data.ApiClient
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.qualelia.footballsession.model.Profile
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.PUT
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale

class ProfileApi(
    val retrofit: Retrofit,
    val gson: Gson
) {
    interface ProfileService {
        @FormUrlEncoded
        @PUT ("api/rv2/player_profile/")
        /**
         * The map entries become the form fields, one per key, with the value as text.
         */
        fun putProfile (@FieldMap profile : Map<String, String?>): Call<JsonObject>

        @GET("api/rv2/player_profile/")
        fun get (): Call<JsonObject>
    }

    val logTag = "--ProfileAPI"

    fun updateProfile (profile : Profile, listener: ApiClient.ResultListener<Profile>) {
        val profileData = HashMap<String, String?>()

        // dob is formatted as year-month-day, so a date of 5 March 2001 is sent as 2001-03-05.
        // With no dob, the key is never added at all.
        profile.dob?.let {
            profileData["dob"] = SimpleDateFormat("yyyy-MM-dd", Locale.UK).format(it);
        }

        // The remaining fields are always put; null ones are left out when sending, as the form
        // cannot carry a null value.
        profileData["name"] = profile.name
        profileData["photo"] = profile.photo
        profileData["main_club"] = profile.main_club
        profileData["qualification"] = profile.qualification
        profileData["goal"] = profile.goal
        profileData["telephone"] = profile.telephone
        profileData["fav_team"] = profile.fav_team
        profileData["cur_club"] = profile.cur_club
        profileData["preferred_position"] = profile.preferred_position

        val updateAction = retrofit
            .create(ProfileService::class.java)
            .putProfile(profileData.filterValues { it != null })

        updateAction.enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                Log.d(logTag, "Profile Update: Failed ${t.localizedMessage}")

                listener.resultItem(false,t.localizedMessage ?: "")
            }

            override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                if (response.isSuccessful) {
                    Log.d(logTag, "Profile Update: Success \n" + response)
                    Log.d(logTag, "Profile Update: Success \n" + response.body())

                    val json = response.body() as JsonObject

                    // The reply carries the stored profile under the profile key. It is parsed and
                    // passed to the listener as the result item, so the listener gets the server's
                    // values rather than the ones that were sent.
                    val profile = gson.fromJson(json.get("profile"), Profile::class.java)

                    listener.resultItem(true, json.get("detail").toString(), profile)
                } else {
                    Log.d(logTag, "Profile Update: Failed " + response)

                    // Unlike the callbacks that pass response.message(), this passes the whole
                    // Response's toString text.
                    listener.resultItem(false, response.toString())
                }
            }
        })
    }
}

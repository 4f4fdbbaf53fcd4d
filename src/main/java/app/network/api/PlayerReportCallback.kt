/*
 * Turns the asynchronous result of a player report listing call into one resultItem call on the
 * given listener. A successful body is parsed whole into ReportRecords, an HTTP error is reduced
 * to a parsed message, and a transport failure gives a fixed message.
 */
package app.network.api

import android.util.Log
import app.data.ApiClient
import com.google.gson.JsonObject
import com.qualelia.footballsession.model.ReportRecords
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PlayerReportCallback (private val reportApi: ReportApi,
                            private val callback: ApiClient.ResultListener<ReportRecords>) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        if (response.isSuccessful()) {
            Log.d(reportApi.logTag, "Player Report Listing: Success " + response)

            val jsonObject: JsonObject = response.body()!!
            // The entire response object, not a nested member, is mapped onto ReportRecords using
            // the gson instance shared from reportApi.
            val reportRecords = reportApi.gson.fromJson(jsonObject, ReportRecords::class.java)
            val msg = jsonObject["detail"].toString()
            callback.resultItem(true, msg, reportRecords)
        } else {
            val string: String = response.errorBody()!!.string()
            val msg = ApiClient.parseErrorMessage(string)
            Log.d(reportApi.logTag, "Player Report Listing: Failed - $msg")
            callback.resultItem(false, msg)
        }
    }

    /**
     * This runs when no HTTP response arrives at all, and the listener then gets no records.
     */
    override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
        Log.d(reportApi.logTag, "Player Report Listing: Failed - " + t.localizedMessage)
        callback.resultItem(false, "No connection")
    }

}

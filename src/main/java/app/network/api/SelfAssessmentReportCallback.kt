/*
 * Handles the self-assessment report listing response the same way as the player listing. A
 * successful body is parsed whole into ReportRecords and passed on with the detail member's JSON
 * text, an HTTP error yields the message parsed from the error body, and a transport failure
 * yields a fixed message with no records.
 */
package app.network.api

import android.util.Log
import app.data.ApiClient
import com.google.gson.JsonObject
import com.qualelia.footballsession.model.ReportRecords
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SelfAssessmentReportCallback (private val reportApi: ReportApi,
                                    private val callback: ApiClient.ResultListener<ReportRecords>) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        if (response.isSuccessful()) {
            Log.d(reportApi.logTag, "Self Assessment Report Listing: Success " + response)

            val jo: JsonObject = response.body()!!
            val recs = reportApi.gson.fromJson(jo, ReportRecords::class.java)
            val msg = jo["detail"].toString()
            callback.resultItem(true, msg, recs)
        } else {
            // An OkHttp response body can be read only once, so its text is kept in a local before
            // it is parsed.
            val string: String = response.errorBody()!!.string()
            val msg: String = ApiClient.parseErrorMessage(string)
            Log.d(reportApi.logTag, "Self Assessment Report Listing: Failed - $msg")
            callback.resultItem(false, msg)
        }
    }

    override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
        Log.d(reportApi.logTag, "Self Assessment Report Listing: Failed - " + t.localizedMessage)
        callback.resultItem(false, "No connection")
    }

}

/*
 * Builds a form-encoded report from a ReportSource, the signed-in profile email and the current
 * subscription SKU. It posts the report through a ReportService created for each call and reports
 * back through resultItemWithCode with the HTTP status, or -1 when no response came. The logTag
 * and gson fields are public and are read by the listing callback classes, so those classes share
 * this instance's serializer and log tag.
 */
package app.network.api

import android.util.Log
import app.data.ApiClient
import app.data.UserManager
import app.purchase.PurchaseManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.qualelia.footballsession.model.ReportResult
import com.qualelia.footballsession.model.ReportSource
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import java.util.HashMap

class ReportApi(val retrofit: Retrofit, val gson: Gson) {

    val logTag = "--ReportAPI"

    /**
     * The postReport path starts with a slash, so Retrofit resolves it from the host root and
     * ignores any path in the base URL, while fetchReportIndex is resolved relative to the base
     * URL.
     */
    interface ReportService {
        @POST("/api/rv2/report/")
        @FormUrlEncoded
        fun postReport(@FieldMap params: HashMap<String, String?>): Call<JsonObject>

        @GET("api/rv2/player_report_index/")
        fun fetchReportIndex(@Query(value = "self") self: String): Call<JsonObject>
    }

    fun submitReport(reportSource: ReportSource, resultListener: ApiClient.ResultListener<ReportResult>) {

        val param = HashMap<String, String?>()
        Log.d("PLAYER_EMAIL", UserManager.profile.email.toString())
        param["player_email"] = UserManager.profile.email
        param["player_name"] = reportSource.player?.name
        param["position"] = reportSource.position?.title
        param["age_group"] = reportSource.ageGroup?.title
        param["report_type"] = reportSource.reportType?.title
        // The whole ReportSource goes as one JSON string beside the separate fields, and the
        // questions go as a second JSON string.
        param["report_source"] = gson.toJson(reportSource)
        param["questions"] = gson.toJson(reportSource.simpleQuestions)
        param["application"] = "PLAYER"

        // An empty string stands for no subscription, so this key is always sent, unlike the
        // nullable fields removed below.
        param["has_subscription"] = PurchaseManager.subscription?.sku ?: ""
        // Null fields are left out, as the form cannot carry a null value.
        retrofit.create(ReportService::class.java).postReport(HashMap(param.filterValues { it != null }))
                .enqueue(object : Callback<JsonObject> {
                    override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                        if (response.isSuccessful()) {
                            Log.d(logTag, "Report submission: Success")
                            val jsonObject: JsonObject = response.body()!!
                            // Only the nested report_result member is mapped, whereas the listing
                            // callbacks map the whole body.
                            val reportResult = gson.fromJson(jsonObject["report_result"], ReportResult::class.java)
                            val msg = jsonObject["detail"].toString()
                            resultListener.resultItemWithCode(true, msg, reportResult, response.raw().code())
                        } else {
                            val string: String = response.errorBody()!!.string()
                            val msg = ApiClient.parseErrorMessage(string)
                            Log.d(logTag, "Report submission: Failed - $msg")
                            Log.d(logTag, "Report submission: Failed - " + response.raw().code())
                            resultListener.resultItemWithCode(false, msg, null, response.raw().code())
                        }
                    }

                    override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                        Log.d(logTag, "Report submission: Failed " + t.localizedMessage)
                        // -1 can never be a real HTTP status, so it marks that no response
                        // arrived.
                        resultListener.resultItemWithCode(false, "No connection", null, -1)
                    }

                })
    }

}

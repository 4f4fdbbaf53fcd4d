/*
 * Builds the app's Retrofit service objects once, on first access of the object, and offers URL
 * and error-message helpers. Two Retrofit instances use OkHttp clients whose AuthInterceptor adds
 * an Authorization header, and a third has no header. The account service gets the login and
 * headerless instances, and the other three services share the token instance.
 */
package app.data

import android.util.Log
import app.network.api.AccountApi
import app.network.api.ProfileApi
import app.network.api.ReportApi
import app.network.api.SubscriptionApi
import app.data.json.FieldAnnotationFilter
import com.google.gson.GsonBuilder
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object ApiClient {

    val authService: AccountApi
    val profileService: ProfileApi
    val reportService: ReportApi
    val subscriptionService: SubscriptionApi

    /**
     * Callback base with empty bodies, so callers override only the result shape they use;
     * resultItemWithCode passes -99 when the caller gives no code.
     */
    open class ResultListener<T> {

        open fun resultItem(success: Boolean, message: String, item: T? = null) {
        }

        open fun resultCode(success: Boolean, message: String, responseCode: Int) {
        }

        open fun resultItemWithCode(success: Boolean, message: String, item: T? = null, responseCode: Int = -99) {
        }
    }

    /**
     * The private constructor limits instances to the two in the companion, and both build the
     * same header value.
     */
    private class AuthInterceptor private constructor(val authType: Int) : Interceptor {

        companion object {
            val tokenInterceptor = AuthInterceptor(AUTH_TOKEN)
            val loginInterceptor = AuthInterceptor(AUTH_LOGIN)
        }

        override fun intercept(chain: Interceptor.Chain): Response {

            val auth = when (this.authType) {
                // The token is read on every request, so a changed UserManager.token applies
                // without rebuilding the clients.
                AUTH_TOKEN, AUTH_LOGIN -> "Token " + UserManager.token
                else -> throw  NullPointerException()
            }

            return chain.proceed(chain.request().newBuilder().header("Authorization", auth).build())
        }
    }

    private const val AUTH_TOKEN = 0
    private const val AUTH_LOGIN = 1

    init {
        val loginClient = OkHttpClient.Builder()
            .addInterceptor(AuthInterceptor.loginInterceptor)
            .callTimeout(200000L, TimeUnit.MILLISECONDS)
            .build()
        val retrofitLogin = Retrofit.Builder().client(loginClient).baseUrl(buildUrl(""))
            .addConverterFactory(GsonConverterFactory.create()).build()

        // No call timeout is set here, so OkHttp's default applies, while the login client allows
        // 200000 ms (200 s).
        val client = OkHttpClient.Builder().addInterceptor(AuthInterceptor.tokenInterceptor).build()
        val retrofit = Retrofit.Builder().client(client).baseUrl(buildUrl(""))
            .addConverterFactory(GsonConverterFactory.create()).build()

        // No client is given, so Retrofit uses a plain OkHttpClient and these calls carry no
        // Authorization header.
        val retrofitWithoutHeader = Retrofit.Builder().baseUrl(buildUrl(""))
            .addConverterFactory(GsonConverterFactory.create()).build()

        // This Gson goes only to the service constructors; the converter factories above use
        // default Gson settings.
        val gson = GsonBuilder()
            .addSerializationExclusionStrategy(FieldAnnotationFilter())
            .setDateFormat("MMM d, yyyy hh:mm:ss aaa")
            .create()


        authService = AccountApi(retrofitLogin, retrofitWithoutHeader, gson)
        profileService = ProfileApi(retrofit, gson)
        reportService = ReportApi(retrofit, gson)
        subscriptionService = SubscriptionApi(retrofit, gson)
    }

    /**
     * The path is appended as is, with no separator added; "" or null gives the bare base. The
     * system property footballplayer.api.url replaces the base (e.g. with a local stand-in).
     */
    fun buildUrl(path: String?): String {
        return System.getProperty("footballplayer.api.url", "https://api.service.example") + (path ?: "")
    }

    fun parseErrorMessage(result: String): String {
        return try {
            Log.d("NETWORK", result)
            val json = JSONObject(result)
            Log.d("Api Error: ", json.toString())
            // A body of {"detail":"Invalid token"} returns Invalid token; a missing key or
            // malformed body throws and yields "Server Error".
            json["detail"].toString()
        } catch (e: Exception) {
            e.printStackTrace()
            "Server Error"
        }
    }

}

package app.data

import a.d.c.l
import android.util.Log
import app.network.api.AccountApi
import app.network.api.ProfileApi
import app.network.api.ReportApi
import app.network.api.SubscriptionApi
import app.data.json.FieldAnnotationFilter
import g.f0
import g.l0.c_2
import g.l0.f.f_2
import g.v
import g.y
import j.o
import j.q
import j.r.a.a_2
import org.json.JSONObject
import java.util.concurrent.TimeUnit

object ApiClient {

    val authService: AccountApi
    val subscriptionService: ReportApi
    val userService: ProfileApi
    val purchaseService: SubscriptionApi

    /**
     * Every callback is a no-op by default, so callers override only the one they need.
     * responseCode defaults to -99 when none is given.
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
     * The private constructor means only the two shared instances exist. Any other authType throws
     * NullPointerException.
     */
    private class AuthInterceptor private constructor(val authType: Int) : v {

        companion object {
            val tokenInterceptor = AuthInterceptor(AUTH_TOKEN)
            val loginInterceptor = AuthInterceptor(AUTH_LOGIN)
        }

        override fun a(chain: v.a_2): f0 {

            // Both types send the same "Token " value. They differ only by which client they are
            // attached to.
            val auth = when (this.authType) {
                // The token is read on every request, so a new token applies without rebuilding
                // the clients.
                AUTH_TOKEN, AUTH_LOGIN -> "Token " + UserManager.token
                else -> throw  NullPointerException()
            }

            // Throws ClassCastException for any chain of another type.
            val realChain = chain as f_2
            val request = realChain.f.c()
            request.b("Authorization", auth)
            return realChain.a(request.a(), realChain.b, realChain.c, realChain.d)
        }
    }

    private const val AUTH_TOKEN = 0
    private const val AUTH_LOGIN = 1

    init {
        val loginClientBuilder = y.b()
        loginClientBuilder.e.add(AuthInterceptor.loginInterceptor)
        // 200000 ms is 200 s. Only the login client gets it; the token client keeps its builder's
        // default.
        loginClientBuilder.x = c_2.a("timeout", 200000L, TimeUnit.MILLISECONDS)
        val loginClient: y = y(loginClientBuilder)
        val retrofitLoginBuilder = o.b()
        retrofitLoginBuilder.a(loginClient)
        retrofitLoginBuilder.a(buildUrl(""))
        val loginConverterFactory = a_2.b()
        q.a(loginConverterFactory, "factory == null")
        retrofitLoginBuilder.d.add(loginConverterFactory)
        val retrofitLogin: o = retrofitLoginBuilder.a()

        val clientBuilder = y.b()
        clientBuilder.e.add(AuthInterceptor.tokenInterceptor)
        val client: y = y(clientBuilder)
        val retrofitBuilder = o.b()
        retrofitBuilder.a(client)
        retrofitBuilder.a(buildUrl(""))
        val converterFactory = a_2.b()
        q.a(converterFactory, "factory == null")
        retrofitBuilder.d.add(converterFactory)
        val retrofit: o = retrofitBuilder.a()

        // No client is set here, so neither auth interceptor runs on these calls.
        val retrofitWithoutHeaderBuilder = o.b()
        retrofitWithoutHeaderBuilder.a(buildUrl(""))
        val withoutHeaderConverterFactory = a_2.b()
        q.a(withoutHeaderConverterFactory, "factory == null")
        retrofitWithoutHeaderBuilder.d.add(withoutHeaderConverterFactory)
        val retrofitWithoutHeader: o = retrofitWithoutHeaderBuilder.a()

        val builder = l()
        val filter = FieldAnnotationFilter()
        // adds the filter to a copy of the builder's exclusion strategies
        val excluder = builder.a.clone()
        // The list is copied before adding, so the original builder's list is left unchanged.
        excluder.f = ArrayList(builder.a.f)
        excluder.f.add(filter)
        builder.a = excluder
        // date pattern
        builder.h = "MMM d, yyyy hh:mm:ss aaa"

        val gson = builder.a()


        // Only authService uses the login and header-less instances; the other three services
        // share the token instance.
        authService = AccountApi(retrofitLogin, retrofitWithoutHeader, gson)
        subscriptionService = ReportApi(retrofit, gson)
        userService = ProfileApi(retrofit, gson)
        purchaseService = SubscriptionApi(retrofit, gson)
    }

    /**
     * The path is appended as is, with no separator added; "" gives the bare base.
     */
    fun buildUrl(path: String): String {
        return "https://api.service.example" + path
    }

    /**
     * Returns the "detail" value from a JSON body. Invalid JSON or a missing key gives "Server
     * Error".
     */
    fun parseErrorMessage(result: String): String {
        return try {
            Log.d("NETWORK", result)
            val json = JSONObject(result)
            Log.d("Api Error: ", json.toString())
            json["detail"].toString()
        } catch (e: Exception) {
            e.printStackTrace()
            "Server Error"
        }
    }

}

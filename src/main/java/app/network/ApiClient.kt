/*
 * Builds a Retrofit instance whose OkHttp client stores server cookies in private shared
 * preferences and sends them back with each request. On the way out, the first interceptor
 * attaches the last stored cookie string. On the way back, the second interceptor overwrites it
 * whenever the response carries Set-Cookie headers. The base URL and timeout default to
 * Constants.SERVER_URL and 5 seconds, and the timeout applies to both connect and read.
 */
package app.network

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiClient @JvmOverloads constructor(
    private val mContext: Context,
    baseUrl: String = Constants.SERVER_URL,
    timeout: Long = 5
) {
    val retrofit: Retrofit

    init {
        val okhttpClient: OkHttpClient = OkHttpClient.Builder()
            .addInterceptor(AddCookieInterceptor())
            .addInterceptor(SaveCookieInterceptor())
            .connectTimeout(timeout, TimeUnit.SECONDS)
            .readTimeout(timeout, TimeUnit.SECONDS)
            .build()

        retrofit = Retrofit.Builder()
            .client(okhttpClient)
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .baseUrl(baseUrl)
            .build()
    }

    /**
     * Returns null until a cookie has been saved, and then no Cookie header is added.
     */
    private fun readCookie(): String? {
        return mContext.getSharedPreferences("FORTUNE_BOX_RETROFIT_SHARED_PREFERENCE", Context.MODE_PRIVATE)
            ?.getString("COOKIE", null)
    }

    inner class AddCookieInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val builder: Request.Builder = chain.request().newBuilder()
            readCookie()?.also {
                builder.addHeader("Cookie", it)
            }
            return chain.proceed(builder.build())
        }
    }


    inner class SaveCookieInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            with(chain.proceed(chain.request())) {
                // Keeps only the name=value part of each Set-Cookie header
                val cookie: String? = headers("Set-Cookie")
                    .takeIf { it.isNotEmpty() }
                    ?.joinToString("; ") { it.split(";")[0] }

                // A response without Set-Cookie leaves the stored value untouched. Otherwise "a=1;
                // Path=/" and "b=2; HttpOnly" are stored as "a=1; b=2", replacing everything
                // stored before.
                if (cookie != null) {
                    val sp: SharedPreferences =
                        mContext.getSharedPreferences("FORTUNE_BOX_RETROFIT_SHARED_PREFERENCE", Context.MODE_PRIVATE)
                    sp.edit().apply {
                        putString("COOKIE", cookie)
                        // commit writes synchronously on the network thread that handles the
                        // response.
                        commit()
                    }
                }
                return this
            }
        }
    }

}

package app.analytics

import android.util.Log
import com.getsmarter.onlinecampus.BuildConfig
import okhttp3.logging.HttpLoggingInterceptor

class ApiLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        // Pass the message on to the remote log once it is set up
        if (v2.a_2.a()) {
            // Logcat output happens only while the c flag is set. The remote log is written either
            // way.
            if (v2.a_2.c) {
                Log.d("BF/API", message)
            }
            val remoteLog = v2.a_2.b
            remoteLog.c(remoteLog.a(remoteLog.e(g3.e_2.b_2.D, "API", message)))
        }
        // In release builds every message also goes to h7.b_2, whatever the remote log state.
        if ("release" == BuildConfig.BUILD_TYPE) {
            h7.b_2.a().b(message)
        }
    }
}

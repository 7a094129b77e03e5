package app.analytics

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer
import android.content.Intent
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.activity.LoginActivity
import com.ixletix.online.campus.data.model.BaseResponse
import com.ixletix.online.campus.data.model.LoginResponse
import com.ixletix.online.campus.utils.exception.NetworkException
import app.messages.MoodleWebService

/**
 * Wraps a remote source with token-refresh retry behavior.
 *
 * When the response carries errorCode == "invalidtoken", the stored login and password
 * are exchanged for a new token via [MoodleWebService.login] and the request
 * is subscribed again; without usable credentials the session is cleared and the login
 * screen is opened.
 */
class AuthRetryRequest<T>(
    private val remoteSource: Observable<T>,
    private val session: SessionStore,
    private val loginRepository: MoodleWebService
) : ObservableOnSubscribe<T> {

    override fun subscribe(emitter: ObservableEmitter<T>) {
        remoteSource.subscribe(
            Consumer<T> { result ->
                if (emitter.isDisposed) return@Consumer
                // A null result is reported as an error, not a value.
                if (result == null) {
                    emitter.onError(IllegalStateException("result is null"))
                    emitter.onComplete()
                    return@Consumer
                }
                if (result is BaseResponse) {
                    val response = result
                    // Without a session token (after logout) the reply is not renewed: it ends the
                    // call like any other site error.
                    val isInvalidToken = "invalidtoken" == response.errorCode && !session.getToken().isNullOrEmpty()
                    if (!isInvalidToken) {
                        // Emit error only when the server returned a message; otherwise emit result.
                        if (response.errorCode != null) {
                            val message = response.message
                            if (message != null && message.isNotEmpty()) {
                                emitter.onError(NetworkException(message, response.debugInfo))
                                emitter.onComplete()
                                return@Consumer
                            }
                        }
                        emitter.onNext(result)
                        emitter.onComplete()
                        return@Consumer
                    }

                    // Invalid token: exchange the stored credentials for a new token.
                    val un = session.getString("login")
                    val pwd = session.getString("password")
                    if (un.isNullOrEmpty() || pwd.isNullOrEmpty()) {
                        // Cannot retry; clear session and route the user back to login.
                        session.clear()
                        val app = OnlineCampusApplication.getInstance()
                        val intent = Intent(app, LoginActivity::class.java)
                        // NEW_TASK is required when starting from the application context.
                        // CLEAR_TASK drops the back stack, so the user cannot navigate back.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        app.startActivity(intent)
                        return@Consumer
                    }

                    loginRepository.login(un, pwd).subscribe(
                        Consumer<Any?> { loginResultObj ->
                            val discussion = loginResultObj as LoginResponse
                            val token = discussion.token
                            if (token.isNullOrEmpty()) {
                                // Token re-issue failed; clear session + bounce to login.
                                session.clear()
                                val app = OnlineCampusApplication.getInstance()
                                val intent = Intent(app, LoginActivity::class.java)
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                app.startActivity(intent)
                                return@Consumer
                            }
                            // The new token is saved before the request is repeated. The retry
                            // runs only once: a second "invalidtoken" reply reaches the emitter
                            // through SuccessResultHandler as a normal value.
                            session.setToken(token)
                            remoteSource.subscribe(
                                SuccessResultHandler(RetryCallback(emitter)),
                                ErrorResultHandler<T>(RetryCallback(emitter))
                            )
                        },
                        Consumer<Throwable> { e ->
                            e.printStackTrace()
                            // Login failures end the original stream with that error.
                            emitter.onError(e)
                            emitter.onComplete()
                        }
                    )
                } else {
                    // Any other result is passed on unchanged.
                    emitter.onNext(result)
                    emitter.onComplete()
                }
            },
            ErrorForwarder(emitter)
        )
    }

    /** Gives the retry handlers access to the original emitter. */
    inner class RetryCallback(val enclosing: ObservableEmitter<T>)
}

/*
 * Opens as an invisible step between a notification tap and the screen it leads to, and finishes
 * within onCreate. It reads the launching intent's extras, and when a positive notification id is
 * present it requests that notification through WebServiceRepository. It then starts the component
 * named in the extras, passing along the carried bundle.
 */
package com.ixletix.online.campus.activity

import io.reactivex.functions.Consumer
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import app.messages.WebServiceRepository
import com.ixletix.online.campus.OnlineCampusApplication
import app.di.AppComponent

class PushNotificationActivity : Activity() {

    object SuccessConsumer : Consumer<Any?> {
        override fun accept(notifications: Any?) {
            val result = notifications as String?
        }
    }

    object ErrorConsumer: Consumer<Any?> {
        /**
         * The value is cast to Throwable and its stack trace printed, so a failed request does not
         * crash the app.
         */
        override fun accept(throwable: Any?) {
            val throwable = throwable as Throwable?
            throwable!!.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must be assigned before the id check below, which uses it.
        restApiHelper = OnlineCampusApplication.getAppComponent().webServiceRepositoryProvider.get()


        val intent = intent
        if (intent != null) {

            // notification identified by its id
            val notificationId = intent.getLongExtra("EXTRA_NOTIFICATION_ID", 0)
            // A missing id extra defaults to 0, so only positive ids trigger a request. No
            // scheduler is set on this chain.
            if (notificationId > 0L) {
                restApiHelper.getCustomNotifications(notificationId)
                    .subscribe(
                        SuccessConsumer,
                        ErrorConsumer)
            }

            // start the component carried by the notification
            val bundle = intent.getBundleExtra("EXTRA_BUNDLE")
            // The component is started only when EXTRA_BUNDLE exists, and it receives that
            // bundle's extras.
            if (bundle != null) {
                val component = intent.getParcelableExtra<ComponentName>("EXTRA_COMPONENT")
                startActivity(Intent().setComponent(component).putExtras(bundle))
            }
        }
        // Runs on every path, with or without extras.
        finish()
    }


    lateinit var restApiHelper: WebServiceRepository
}

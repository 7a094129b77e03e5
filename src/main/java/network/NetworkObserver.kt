/*
 * Tracks whether the device is online and passes memory-pressure signals to an engine's caches,
 * holding that engine only weakly. The constructor uses a real connectivity monitor when a
 * ConnectivityManager exists and ACCESS_NETWORK_STATE is granted, and a no-op one otherwise. It
 * reads the starting online value from that monitor and registers for component callbacks.
 * Connectivity changes update online, and trim calls trim the memory cache, bitmap pool and array
 * pool. A callback that finds the engine collected calls unregister, which removes both
 * registrations once.
 */
package network

import android.Manifest
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.util.Log
import androidx.core.content.ContextCompat
import connectivity.ConnectivityMonitor
import connectivity.DefaultConnectivityMonitor
import connectivity.NoopConnectivityMonitor
import engine.Engine
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

internal class NetworkObserver(
  engine: Engine,
  private val context: Context,
) : ComponentCallbacks2, ConnectivityMonitor.ConnectivityListener {
  /**
   * Weak, so this observer, which the context keeps registered, does not keep the engine alive.
   */
  private val engineRef = WeakReference(engine)
  private val networkObserver: ConnectivityMonitor
  /**
   * getAndSet makes unregister act once, even if several callbacks find the engine gone at the
   * same time.
   */
  private val unregistered = AtomicBoolean(false)

  @Volatile
  var online: Boolean

  init {
    val logger = engine.logger
    var networkObserver: ConnectivityMonitor? = null

    // Prefer to register a connectivity observer if we have the `ACCESS_NETWORK_STATE` permission.
    val connectivityManager = ContextCompat.getSystemService(context, ConnectivityManager::class.java)
    if (connectivityManager != null &&
      ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) ==
      PackageManager.PERMISSION_GRANTED
    ) {
      try {
        networkObserver = DefaultConnectivityMonitor(connectivityManager, this)
      } catch (e: Exception) {
        if (logger != null) {
          AnalyticsHelper.logError(logger, TAG, RuntimeException("Failed to register network observer.", e))
        }
      }
    } else {
      if (logger != null && logger.level() <= Log.WARN) {
        logger.log(TAG, Log.WARN, "Unable to register network observer.", null)
      }
    }

    // Falls back to the no-op monitor when registration was skipped or threw, so networkObserver
    // is always set.
    this.networkObserver = networkObserver ?: NoopConnectivityMonitor
    online = this.networkObserver.isConnected

    context.registerComponentCallbacks(this)
  }

  override fun onNetworkAvailabilityChanged(online: Boolean) {
    val engine = engineRef.get()
    if (engine == null) {
      unregister()
      return
    }

    this.online = online
    val logger = engine.logger
    if (logger != null && logger.level() <= Log.INFO) {
      logger.log(TAG, Log.INFO, if (online) "ONLINE" else "OFFLINE", null)
    }
  }

  fun unregister() {
    if (unregistered.getAndSet(true)) {
      return
    }

    context.unregisterComponentCallbacks(this)
    networkObserver.shutdown()
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    if (engineRef.get() != null) {
      // Do nothing.
    } else {
      unregister()
    }
  }

  override fun onLowMemory() {
    // Low memory is handled as the strongest trim level.
    onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE)
  }

  override fun onTrimMemory(level: Int) {
    val engine = engineRef.get()
    if (engine == null) {
      unregister()
    } else {
      val caches = engine.caches
      caches.memoryCache.trimMemory(level)
      caches.bitmapPool.trimMemory(level)
      engine.arrayPool.trimMemory(level)
    }
  }

  companion object {
    private val TAG = "NetworkObserver"
  }
}

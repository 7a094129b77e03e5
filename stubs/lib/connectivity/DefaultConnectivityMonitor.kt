// Stands in for the image loader's ConnectivityManager-backed network observer (Coil's RealNetworkObserver).
package connectivity

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

class DefaultConnectivityMonitor(
    private val connectivityManager: ConnectivityManager,
    private val listener: ConnectivityMonitor.ConnectivityListener,
) : ConnectivityMonitor {

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = listener.onNetworkAvailabilityChanged(isConnected)

        override fun onLost(network: Network) = listener.onNetworkAvailabilityChanged(isConnected)
    }

    init {
        connectivityManager.registerDefaultNetworkCallback(callback)
    }

    /**
     * Only the default network counts here, unlike Coil's observer, which watches every
     * internet-capable network and is online if any one is.
     */
    override val isConnected: Boolean
        get() {
            val network = connectivityManager.activeNetwork ?: return false
            val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
            return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }

    override fun shutdown() {
        connectivityManager.unregisterNetworkCallback(callback)
    }
}

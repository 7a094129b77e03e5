// Stands in for the image loader's network observer interface (Coil's NetworkObserver + Listener).
package connectivity

interface ConnectivityMonitor {
    val isConnected: Boolean

    fun shutdown()

    interface ConnectivityListener {
        fun onNetworkAvailabilityChanged(online: Boolean)
    }
}

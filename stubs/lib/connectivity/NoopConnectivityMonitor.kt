// Stands in for the image loader's no-op network observer (Coil's EmptyNetworkObserver: always online).
package connectivity

object NoopConnectivityMonitor : ConnectivityMonitor {
    override val isConnected: Boolean get() = true

    override fun shutdown() {}
}

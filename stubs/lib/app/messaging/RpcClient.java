// Stands in for Firebase Instance ID's Rpc client (Dispatcher only holds it).
package app.messaging;

public interface RpcClient {
}

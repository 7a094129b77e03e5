package api

/** Logout's device-token removal: the same delete call as [app.messages.CreateDeviceArnMapper]. */
internal typealias DeviceTokenRemovalMapper = app.messages.CreateDeviceArnMapper

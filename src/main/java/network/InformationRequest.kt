/*
 * Request body that pairs an email and a token with the device's details.
 */
package network

import utils.DeviceInfo

data class InformationRequest(val email: String, val token: String, val deviceInfo: DeviceInfo)

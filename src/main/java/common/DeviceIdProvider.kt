/*
 * Only declares Storage, which holds the device id as a read-write string.
 */
package common

/**
 * Gives the device id the kit sends with its requests.
 */
interface DeviceIdProvider {

    /**
     * Where the device id is kept between runs.
     */
    interface Storage {
        var deviceId: String
    }
}

/*
 * Wraps an Android BluetoothSocket behind BluetoothKitSocketInterface. Each member forwards
 * straight to the wrapped socket, so streams and remote device details are read again on every
 * access.
 */
package com.soltevan.bluetoothkit

import android.bluetooth.BluetoothSocket
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * Wrapper for [BluetoothSocket].
 */
open class BluetoothKitSocket(override val socket: BluetoothSocket) : BluetoothKitSocketInterface {

    override val inputStream: InputStream
        @Throws(IOException::class) get() = socket.inputStream
    override val outputStream: OutputStream
        @Throws(IOException::class) get() = socket.outputStream
    /**
     * Nullable because the platform may not know the remote device's name.
     */
    override val deviceName: String? get() = socket.remoteDevice.name
    override val deviceAddress: String get() = socket.remoteDevice.address

    @Throws(IOException::class)
    override fun connect() {
        socket.connect()
    }

    @Throws(IOException::class)
    override fun close() {
        socket.close()
    }

}

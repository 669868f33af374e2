/*
 * Defines the contract for a socket wrapper: its streams, remote device details, and connect and
 * close, any of which except the details may throw IOException.
 */
package com.soltevan.bluetoothkit

import android.bluetooth.BluetoothSocket
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

interface BluetoothKitSocketInterface {

    val socket: BluetoothSocket
    @get:Throws(IOException::class)
    val inputStream: InputStream
    @get:Throws(IOException::class)
    val outputStream: OutputStream
    /**
     * May be null, while the address never is.
     */
    val deviceName: String?
    val deviceAddress: String

    @Throws(IOException::class)
    fun connect()

    @Throws(IOException::class)
    fun close()

}

package com.soltevan.bluetoothkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BluetoothKitSocketTest {

    @Test
    public void wrapsTheSocket() throws Exception {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("AQS");
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
        // The shadow hands out a socket made without its device; give it the one it came from.
        ReflectionHelpers.setField(socket, "mDevice", device);
        BluetoothKitSocket kit = new BluetoothKitSocket(socket);

        kit.connect();
        assertTrue(socket.isConnected());
        assertEquals("AQS", kit.getDeviceName());
        assertEquals("00:11:22:33:44:55", kit.getDeviceAddress());
        shadowOf(device).setName(null);
        assertNull(kit.getDeviceName());

        kit.getOutputStream().write('C');
        assertEquals('C', shadowOf(socket).getOutputStreamSink().read());
        shadowOf(socket).getInputStreamFeeder().write('7');
        assertEquals('7', kit.getInputStream().read());

        kit.close();
        assertFalse(socket.isConnected());
    }
}

// Stand-in for io.palaima.smoothbluetooth.SmoothBluetooth, which no registry serves: the app only
// declares a field of this type, so the class is empty.
package io.palaima.smoothbluetooth;

public class SmoothBluetooth {
}

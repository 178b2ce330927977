/*
 * Exposes one public field: the update channel handler, built from kind 10 and this activity.
 */
package app.tausio.mobile

import android.app.Activity
import bridge.NativeBridgeHandler

class MainActivity : Activity() {
    /** The handler that the engine calls for the app's update channel. */
    @JvmField val channel = NativeBridgeHandler(10, this)
}

/*
 * Sends Android key events to Dart as JSON strings on the flutter/keyevent channel. Dart's reply
 * is parsed as a JSONObject and passed through two nested NativeBridgeHandlers, kinds 8 and 9, to
 * a KeyEventCallback.
 */
package events

import android.view.KeyEvent
import bridge.NativeBridgeHandler
import messaging.ChannelCodec
import messaging.ChannelRequest
import messaging.Messenger
import org.json.JSONObject

class KeyEventChannel(private val messenger: Messenger) {
    private val codec = object : ChannelCodec {
        override fun encode(message: Any?) = message.toString()
        // A null reply stays null rather than being parsed; the tests show both null and {} ending
        // as not handled.
        override fun decode(reply: Any?) = reply?.let { JSONObject(it as String) }
    }

    fun send(event: KeyEvent, callback: KeyEventCallback) {
        // Any action other than ACTION_DOWN counts as keyup: ACTION_UP of KEYCODE_A with meta
        // state 1 gives
        // {"type":"keyup","keymap":"android","keyCode":29,"scanCode":0,"metaState":1}.
        val message = JSONObject()
            .put("type", if (event.action == KeyEvent.ACTION_DOWN) "keydown" else "keyup")
            .put("keymap", "android")
            .put("keyCode", event.keyCode)
            .put("scanCode", event.scanCode)
            .put("metaState", event.metaState)
        ChannelRequest(messenger, "flutter/keyevent", codec, 0)
            .send(message, NativeBridgeHandler(8, NativeBridgeHandler(9, callback)))
    }
}

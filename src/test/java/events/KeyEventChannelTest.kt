/*
 * Sends one key-up of A through KeyEventChannel with a fake messenger that records the message and
 * answers with a given string. It checks the JSON sent and the handled flag the callback receives.
 */
package events

import android.view.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KeyEventChannelTest {
    private val sent = ArrayList<Pair<String, Any?>>()

    private fun send(dartReply: String?): Boolean? {
        var result: Boolean? = null
        KeyEventChannel { channel, message, reply ->
            sent.add(channel to message)
            reply.onHandled(dartReply)
        }.send(KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, 0, 1), object : KeyEventCallback {
            override fun onKeyHandled(handled: Boolean) {
                result = handled
            }
        })
        // The fake replies at once, so result is set before send returns.
        return result
    }

    @Test
    fun keyEventIsSentAndDartsAnswerReachesTheCallback() {
        assertEquals(true, send("""{"handled":true}"""))
        // KEYCODE_A is 29; scanCode 0 and metaState 1 come from the KeyEvent constructor
        // arguments.
        val message = """{"type":"keyup","keymap":"android","keyCode":29,"scanCode":0,"metaState":1}"""
        assertEquals("flutter/keyevent" to message, sent.single())
    }

    @Test
    fun missingAnswerCountsAsNotHandled() {
        // No reply and a reply without handled both give false.
        assertEquals(false, send(null))
        assertEquals(false, send("{}"))
    }
}

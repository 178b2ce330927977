/*
 * Receives whether Dart handled a key event; the tests show false when the reply is missing or
 * lacks the flag.
 */
package events

interface KeyEventCallback {
    fun onKeyHandled(handled: Boolean)
}

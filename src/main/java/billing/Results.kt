/*
 * A one-method sink for answers to Dart, and a helper that hands a value straight to it.
 */
package billing

/** Where an answer to Dart goes. */
fun interface ResultCallback {
    fun reply(value: Any?)
}

object Results {
    fun complete(value: Any?, callback: ResultCallback) = callback.reply(value)
}

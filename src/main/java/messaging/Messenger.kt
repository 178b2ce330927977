/*
 * Channel plumbing: a messenger sends an encoded message on a named channel, a listener takes the
 * reply, and a codec converts both ways.
 */
package messaging

/** The engine's end of every channel. */
fun interface Messenger {
    fun send(channel: String, message: Any?, reply: ReplyListener)
}

interface ReplyListener {
    fun onHandled(obj: Any?)
}

interface ChannelCodec {
    fun encode(message: Any?): Any?
    fun decode(reply: Any?): Any?
}

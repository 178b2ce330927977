/*
 * Serves two uses: a holder for an HTTP request, and, for channels, a sender that encodes a
 * message, sends it through the messenger and decodes the reply before passing it on.
 */
package messaging

/** Kind 1 an HTTP request; kind 0 a channel whose slots hold the messenger, the channel name and the codec. */
class ChannelRequest(val url: Any?, val body: Any?, val apiKey: Any?, val kind: Int) {
    fun send(message: Any?, reply: ReplyListener) {
        // send expects the kind-0 slots; any other contents make these casts throw
        // ClassCastException.
        val codec = apiKey as ChannelCodec
        (url as Messenger).send(body as String, codec.encode(message), object : ReplyListener {
            override fun onHandled(obj: Any?) = reply.onHandled(codec.decode(obj))
        })
    }
}

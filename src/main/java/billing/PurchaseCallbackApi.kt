/*
 * Supplies the codec for messages to Dart on the purchase callback channels. A UserChoiceMessage
 * becomes [original id, token, products], each ChoiceProduct becomes [id, offerToken, kind
 * ordinal], and lists are encoded item by item.
 */
package billing

import messaging.ChannelCodec
import messaging.Messenger
import java.util.function.Supplier

class PurchaseCallbackApi(val messenger: Messenger) {
    companion object {
        /** Encodes messages as lists of their fields; passes replies through unchanged. */
        val codecProvider: Supplier<ChannelCodec> = Supplier {
            object : ChannelCodec {
                /**
                 * ChoiceProduct("club", "offer", SUBS) encodes to ["club", "offer", 1]; strings,
                 * numbers and null fall to the else branch unchanged.
                 */
                override fun encode(message: Any?): Any? = when (message) {
                    is List<*> -> message.map { encode(it) }
                    is UserChoiceMessage -> listOf(
                        message.originalExternalTransactionId,
                        message.externalTransactionToken,
                        encode(message.products)
                    )
                    is ChoiceProduct -> listOf(message.id, message.offerToken, message.kind.ordinal)
                    else -> message
                }

                override fun decode(reply: Any?) = reply
            }
        }
    }
}

/*
 * The billing client's user-choice event: its JSON fields plus the chosen products.
 */
package messaging

import events.ChoiceItem
import org.json.JSONObject

class UserChoice(val json: JSONObject, val products: ArrayList<ChoiceItem>)

/*
 * One product of a user choice: id, a type such as "inapp" or "subs", and an optional offer token.
 */
package events

class ChoiceItem(val id: String, val type: String, val offerToken: String?)

/*
 * Empty classes whose instances PendingReply kinds 3 and 5 hand to Dart as they are.
 */
package bridge

class AppRecord

class ConfigRecord

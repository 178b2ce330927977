package health

/** The ordinal is the number stored in `log_event_dropped.reason`. */
enum class DropReason { REASON_UNKNOWN, MESSAGE_TOO_OLD }

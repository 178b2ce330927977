/*
 * A minimal completable task: setResult or setException stores the outcome and notifies waiting
 * listeners, and a listener added later is called at once.
 */
package tasks

interface CompletionListener {
    fun onComplete(task: TaskResult)
}

/** A task that its caller completes with [setResult] or [setException]. */
class TaskResult {
    private var outcome: Result<Any?>? = null
    private val listeners = ArrayList<CompletionListener>()

    fun setResult(value: Any?) = finish(Result.success(value))

    fun setException(e: Exception) = finish(Result.failure(e))

    private fun finish(result: Result<Any?>) {
        outcome = result
        // Listeners are kept after completion, so completing again notifies them a second time
        // with the new outcome.
        listeners.forEach { it.onComplete(this) }
    }

    fun isSuccessful() = outcome?.isSuccess == true

    fun getResult() = outcome?.getOrNull()

    fun getException() = outcome?.exceptionOrNull() as Exception?

    fun addOnCompleteListener(listener: CompletionListener) {
        // A listener added after completion runs immediately on the caller's thread, so it still
        // sees the outcome.
        if (outcome != null) listener.onComplete(this) else listeners.add(listener)
    }
}

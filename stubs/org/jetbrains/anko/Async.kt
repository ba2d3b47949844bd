/*
 * Stand-in for Anko's doAsync (org.jetbrains.anko:anko-commons), which the registry does not
 * serve. Only what the app calls: doAsync runs the task on a background thread with the receiver
 * held weakly in an AnkoAsyncContext; a throwable goes to the exception handler when one is given,
 * otherwise it fails the returned Future.
 */
package org.jetbrains.anko

import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = null,
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return BackgroundExecutor.executor.submit(Callable {
        try {
            context.task()
        } catch (e: Throwable) {
            if (exceptionHandler == null) throw e
            exceptionHandler(e)
        }
    })
}

internal object BackgroundExecutor {
    val executor: ExecutorService = Executors.newFixedThreadPool(
        2 * Runtime.getRuntime().availableProcessors()
    ) { runnable -> Thread(runnable, "doAsync").apply { isDaemon = true } }
}

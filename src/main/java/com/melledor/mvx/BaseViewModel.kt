/*
 * Runs caller-built work in the view model's coroutine scope with error and finally hooks.
 * launchOnMain starts a coroutine, and tryCatch fills a SimpleCallback from the caller's block and
 * runs its work. Failures go to unifiedProcessException and the error block, and the finally block
 * always runs, on the main dispatcher when needed.
 */
package com.melledor.mvx

import android.os.Looper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class BaseViewModel: ViewModel() {

    /**
     * launch on main thread
     */
    fun launchOnMain(callback: SimpleCallback.() -> Unit) {
        viewModelScope.launch {
            tryCatch(callback)
        }
    }

    /**
     * process callback
     */
    private suspend fun tryCatch(callback: SimpleCallback.() -> Unit) {
        coroutineScope {
            val simpleCallback = SimpleCallback()
            // The caller's block only stores blocks, so nothing runs until doWorkCallback, and a
            // second doWork call keeps the later block.
            callback(simpleCallback)
            try {
                simpleCallback.doWorkCallback()
            } catch (e: Exception) {
                // This runs before the cancellation check, so the hook also sees cancellations.
                unifiedProcessException(e)
                e.printStackTrace()
                // Rethrowing lets cancellation propagate; onError is skipped, but the finally
                // block below still runs.
                if (e is CancellationException) {
                    throw e
                }
                if (isNotInMainThread())
                    withContext(Dispatchers.Main) {
                        simpleCallback.onFailedCallback(e)
                    }
                else
                    simpleCallback.onFailedCallback(e)

            } finally {
                if (isNotInMainThread())
                    withContext(Dispatchers.Main) {
                        simpleCallback.onFinallyCallback()
                    }
                else
                    simpleCallback.onFinallyCallback()
            }
        }
    }

    /**
     * override this function then it can redirect those unified exception.
     */
    open fun unifiedProcessException(e: Exception) {

    }

    // true when the current thread is not the main looper's
    private suspend fun isNotInMainThread(): Boolean {
        return Looper.myLooper() != Looper.getMainLooper()
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels coroutines started by launchOnMain when the view model is cleared.
        viewModelScope.cancel()
    }

    class SimpleCallback {
        /**
         * Each block is null until its setter is called, and a null block makes its callback a
         * no-op.
         */
        private var doWork: (suspend CoroutineScope.() -> Unit)? = null
        private var onError: (suspend CoroutineScope.(Exception) -> Unit)? = null
        private var onFinally: (suspend CoroutineScope.() -> Unit)? = null

        internal suspend fun doWorkCallback() {
            // coroutineScope waits for children launched in the block, so their failures reach the
            // catch in tryCatch.
            coroutineScope {
                doWork?.invoke(this)
            }
        }

        internal suspend fun onFailedCallback(e: Exception) {
            coroutineScope {
                onError?.invoke(this, e)
            }
        }

        internal suspend fun onFinallyCallback() {
            coroutineScope {
                onFinally?.invoke(this)
            }
        }

        fun doWork(doWorkBlock: suspend CoroutineScope.() -> Unit) {
            doWork = doWorkBlock
        }

        fun onError(block: suspend CoroutineScope.(Exception) -> Unit) {
            onError = block
        }

        fun onFinally(block: suspend CoroutineScope.() -> Unit) {
            onFinally = block
        }

    }
}

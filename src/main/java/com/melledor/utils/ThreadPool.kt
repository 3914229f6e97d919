/*
 * Runs each submitted Runnable on one shared cached pool that reuses idle threads.
 */
package com.melledor.utils

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ThreadPool  {
    private var pool: ExecutorService = Executors.newCachedThreadPool()
    fun addTask(task: Runnable): Unit {
        pool.execute(task)
    }
}

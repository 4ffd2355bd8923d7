/*
 * Runs submitted lambdas on a single-thread executor, one at a time in submission order. shutdown
 * swaps in a fresh executor, so the runner stays usable, and drains the old one off the caller's
 * thread.
 */
package navigation

import co.belrovel.onereader.utils.runOnBGThread
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

class TaskRunner(val nbThread: Int = 3, var mExecutorService: ExecutorService = createExecutor()) {

	companion object {
		fun createExecutor(): ExecutorService {
			return  Executors.newSingleThreadExecutor()
		}
	}

	fun submit(task: () -> Unit): Future<*> {
		return mExecutorService.submit { task() }
	}

	fun shutdown() {
		val old = mExecutorService
		// Swapping before the old executor stops means new submits go to the fresh executor. Tasks
		// already queued get 60 seconds, then an interrupt and another 60 seconds.
		mExecutorService = createExecutor()
		/* Executed on a background thread, therefore it can block in [ExecutorService.awaitTermination] */
		runOnBGThread {
			old.shutdown()
			try {
				if (!old.awaitTermination(60, TimeUnit.SECONDS)) {
					old.shutdownNow()
					if (!old.awaitTermination(60, TimeUnit.SECONDS)) System.err.println("Pool did not terminate")
				}
			} catch (ie: InterruptedException) {
				old.shutdownNow()
				Thread.currentThread().interrupt()
			}
		}
	}
}

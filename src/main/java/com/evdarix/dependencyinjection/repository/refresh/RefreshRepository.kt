/*
 * Runs a periodic background refresh: start subscribes a loop that calls startRefreshOperation
 * every 5 seconds, which runs performRefresh and then, unless migrationIsRunning is set, merges
 * the rights and member refreshes. performRefresh is gated by canRefresh from RefreshState, so
 * content invalidation, auto-download issue fetching and updateLastRefresh happen at most once per
 * refreshInterval while the loop keeps ticking. Setting kcContext.refreshListener in init lets
 * KCContext call invalidateMainMember and invalidateRights.
 */
package com.evdarix.dependencyinjection.repository.refresh

import android.content.SharedPreferences
import com.evdarix.dependencyinjection.manager.KcTitleManager
import com.evdarix.dependencyinjection.manager.KcVersionManager
import com.evdarix.domain.carousel.GetCarouselUseCase
import com.evdarix.lib.mlkc.config.RefreshConfiguration
import com.evdarix.lib.mlkc.context.KCContext
import com.evdarix.lib.mlkc.dependencies.repository.member.IMemberRepository
import com.evdarix.lib.mlkc.dependencies.repository.rights.IRightsRepository
import com.evdarix.lib.mlkc.model.KCVersion
import com.evdarix.lib.mlkc.utilities.Utils
import com.evdarix.lib.mlkc.utilities.logger.Log
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.HttpException

class RefreshRepository(
    val memberRepository: IMemberRepository,
    val rightRepository: IRightsRepository,
    val kcContext: KCContext,
    val refreshConfiguration: RefreshConfiguration,
    val sharedPreferences: SharedPreferences
) :
    RefreshState(), KCContext.InvalidateContentListener {

    val TAG = RefreshRepository::class.java.name
    /**
     * Assigned only by start, so calling stop before start throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var refreshFlowable: Disposable
    /**
     * Read on each loop iteration, so flipping it takes effect on the next cycle.
     */
    var migrationIsRunning = false

    init {
        kcContext.refreshListener = this
    }

    private fun performRefresh() {
        // Returns without touching lastRefreshDate when canRefresh is false, e.g. the last refresh
        // was under 300000 ms ago, or when Utils.isConnected reports false.
        if (!canRefresh() || !Utils.isConnected(kcContext.androidContext))
            return
        kcContext.invalidateCatalog()
        kcContext.invalidateCategories()
        kcContext.invalidateTerms()

        // Launched on Dispatchers.IO and not awaited, so it can still run after this method
        // returns.
        CoroutineScope(Dispatchers.IO).launch {
            GetCarouselUseCase().refreshCarousels(kcContext.settings.carouselSourceUrls)
        }

        refreshConfiguration.carouselUrl?.let {
            kcContext.invalidateCarousels()
        }
        if (!refreshConfiguration.tagCmsUrl.isNullOrEmpty()) {
            kcContext.invalidateTags()
        }

        kcContext.refreshInvalidatedContents()

        if (refreshConfiguration.lazyLoadingEnabled) {
            // The single item only moves the work onto the looper of kcContext.backgroundHandler;
            // the subscription is not kept, so stop does not cancel it.
            Flowable.just(Any())
                .observeOn(AndroidSchedulers.from(kcContext.backgroundHandler.looper))
                .subscribe {
                    // Fetch the issue list of each auto download title that is not being fetched and was last fetched at least one refresh interval ago
                    val titlesForAutoDownload = KcTitleManager.getTitlesForAutoDownload(
                        kcContext,
                        refreshConfiguration.shouldShowAutoDownloadLastIssueTitlePicker
                    )
                    for (title in titlesForAutoDownload) {
                        val kcVersion = KcVersionManager.getUserVersion(sharedPreferences, title)
                        kcVersion?.let { version ->
                            if (KCVersion.getFetchingstate(
                                    kcContext,
                                    version
                                ).value != KCVersion.FetchingState.FETCHING.value
                            ) {
                                val currentDate = Date().time
                                val lastFetchTime =
                                    KCVersion.getLastFetchTime(kcContext, kcVersion)
                                // Example: lastFetchTime 100000 and currentDate 400000 give
                                // 300000, equal to refreshInterval, so issues are fetched; at
                                // 399999 they are not.
                                if ((currentDate - lastFetchTime) >= refreshInterval) {
                                    KCVersion.fetchIssues(kcContext, version)
                                }
                            }
                        }
                    }
                }
            }

            // Outside the lazy-loading branch, so it runs on every refresh that passed the check
            // above.
            refreshConfiguration.rssToExecuteOnRSSDisplay?.run()
            updateLastRefresh()
        }


    private fun startRefreshOperation(): Completable {
        performRefresh()
        // Rights and member are not refreshed while a migration is running
        val migrationOperation = if (!migrationIsRunning) {
            // Not gated by canRefresh, so rights and member refresh on every iteration; the merge
            // fails as soon as either source fails.
            Completable.merge(
                listOf(
                    rightRepository.refreshRights(),
                    memberRepository.refreshMember()
                )
            )
        } else Completable.complete()
        return migrationOperation
    }

    fun start() {
        // defer rebuilds the operation on every resubscription, so performRefresh runs again each
        // cycle.
        refreshFlowable = Completable.defer { startRefreshOperation() }
            .doOnError { throwable ->
                if (throwable !is HttpException || throwable.code() != 501)
                    // Only non-501 errors are logged; onErrorComplete then turns every error into
                    // completion so repeatWhen keeps looping.
                    Log.e(TAG, "refreshFlowable: error: $throwable")
            }
            .onErrorComplete()
            // Re-run the operation 5 seconds after each completion
            .repeatWhen { completed ->
                completed.delay(5, TimeUnit.SECONDS)
            }
            .subscribe({
                // repeatWhen resubscribes after each completion and errors are absorbed upstream,
                // so neither callback is reached while subscribed.
                Log.e(TAG, "refreshFlowable: subscribe completed (should never happen)")
            }, { error ->
                Log.e(
                    TAG,
                    "refreshFlowable: subscribe error (should never happen) with ${error.message}"
                )
            })
    }

    fun stop() {
        refreshFlowable.dispose()
    }

    /**
     * Called by KCContext through the listener set in init; the returned Disposable is dropped and
     * errors are only printed.
     */
    override fun invalidateMainMember() {
        memberRepository.invalidate()
            .subscribe({
            },
                { throwable ->
                    throwable?.printStackTrace()
                })
    }

    override fun invalidateRights() {
        rightRepository.invalidate()
            .subscribe({
            },
                { throwable ->
                    throwable?.printStackTrace()
                })
    }
}

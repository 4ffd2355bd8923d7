/*
 * Fetches one issue's metadata from the API, stores it in Realm and then compiles its viewing
 * rights, reporting the outcome to context listeners. After the mid check, the steps run in order
 * as chained operations. requestIssue parses the reply and passes the first issue to saveIssue,
 * which upserts the issue and its PDF release. When the issue names a product, retrieveProduct
 * loads it before compileRights. compileRights either succeeds at once or delegates to
 * KCCompileRightsOperation. Start and completion notifications are posted to the main thread, and
 * completion picks failure or success from resultError.
 */
package com.evdarix.lib.mlkc.operations.standard

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.evdarix.lib.mlkc.context.KCContext
import com.evdarix.lib.mlkc.context.KCContextListener
import com.evdarix.lib.mlkc.model.KCIssue
import com.evdarix.lib.mlkc.model.KCIssueRelease
import com.evdarix.lib.mlkc.model.KCVersion
import com.evdarix.lib.mlkc.operations.apirequest.KCAPIRequestOperation
import com.evdarix.lib.mlkc.operations.base.KCBaseOperation
import com.evdarix.lib.mlkc.operations.dtos.GetIssueDto
import com.evdarix.lib.mlkc.utilities.Utils
import com.evdarix.lib.mlkc.utilities.general.KCDate
import com.evdarix.lib.mlkc.utilities.general.KCRealm
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Retrieve an issue meta-data and compile its viewing rights.
 */
class KCGetIssueOperation(
    context: KCContext,
    val issueMid: String
) : KCBaseOperation<KCGetIssueOperation, KCGetIssueOperation.Response>(context, KCBaseOperation.Worker.BACKGROUND) {

    /**
     * Used to transform models to and from json.
     */
    val gson = Gson()

    /**
     * {@inheritDoc}
     */
    override fun execute() {
        // The start notice is posted to the main thread asynchronously, so listeners may receive
        // it after the work below has begun. Any error it raises is dropped.
        Single
            .just(Object())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onMainThreadStart(this, it) }, { ignoreStartError(it) })

        // An empty mid fails at once, and no request is made.
        if (issueMid.isEmpty()) {
            triggerFailure("Issue mid is not set")

            return
        }

        requestIssue()
    }

    /**
     * {@inheritDoc}
     */
    override fun finish() {
        // notifyCompletion chooses between the failure and success callbacks on the main thread.
        Single
            .just(Object())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onMainThreadFinish(this, it) }, { ignoreFinishError(it) })
    }

    fun compileRights() {
        // When raw rights are disabled, the operation ends successfully without compiling
        // anything.
        if (!mKCCtx.settings.isRawRightsEnabled) {
            triggerSuccess(Response())

            return
        }

        val operation = KCCompileRightsOperation(mKCCtx)
        operation.issueMid = issueMid
        operation.listener = object : KCBaseOperation.Listener<KCCompileRightsOperation, KCCompileRightsOperation.Response> {

            /**
             * {@inheritDoc}
             */
            override fun onFailure(
                operation: KCCompileRightsOperation?,
                error: KCBaseOperation.Error?
            ) {
                // The sub-operation's error is discarded and replaced by a fixed message.
                triggerFailure("Unable to compile right")
            }

            /**
             * {@inheritDoc}
             */
            override fun onSuccess(
                operation: KCCompileRightsOperation?,
                response: KCCompileRightsOperation.Response?
            ) {
                triggerSuccess(Response())
            }
        }

        mKCCtx.enqueueOperation(operation)
    }

    fun requestIssue() {
        // Asks only for the PDF format, filters products by the configured payment service
        // provider, and includes parent records.
        val operation = KCAPIRequestOperation(mKCCtx, "issue", "retrieve")
        operation.addParam("accept_formats", listOf("x-ml-pdf"))
        operation.addParam("issue", issueMid)
        operation.addParam("with_product_ids", listOf(mKCCtx.settings.paymentServiceProvider))
        operation.addParam("with_parents", true)
        operation.listener = object: KCBaseOperation.Listener<KCAPIRequestOperation, KCAPIRequestOperation.Response> {
            /**
             * {@inheritDoc}
             */
            override fun onFailure(
                operation: KCAPIRequestOperation?,
                error: KCBaseOperation.Error?
            ) {
                triggerFailure()
            }

            /**
             * {@inheritDoc}
             */
            override fun onSuccess(
                operation: KCAPIRequestOperation?,
                response: KCAPIRequestOperation.Response?
            ) {
                response?.let {
                    try {
                        // The response's string form is parsed as JSON. A syntax error, a null
                        // response or an empty value list all fall through to triggerFailure, and
                        // only the first value is saved.
                        val getIssueDto = gson.fromJson(response.toString(), GetIssueDto::class.java)

                        if (getIssueDto.value.isNotEmpty()) {
                            saveIssue(getIssueDto.value.first())
                            return
                        }
                    }
                    catch (e: JsonSyntaxException) {}
                }

                triggerFailure()
            }
        }

        mKCCtx.enqueueOperation(operation)
    }

    fun retrieveProduct(productId: String) {
        val operation = KCRetrieveProductsOperation(mKCCtx)
        operation.productIdentifiers = listOf(productId)
        operation.listener = object : KCBaseOperation.Listener<KCRetrieveProductsOperation, KCRetrieveProductsOperation.Response> {

            /**
             * {@inheritDoc}
             */
            override fun onFailure(
                operation: KCRetrieveProductsOperation?,
                error: KCBaseOperation.Error?
            ) {
                // A failed product lookup ends the whole operation without compiling rights.
                triggerFailure("Unable to retrieve product")
            }

            /**
             * {@inheritDoc}
             */
            override fun onSuccess(
                operation: KCRetrieveProductsOperation?,
                response: KCRetrieveProductsOperation.Response?
            ) {
                compileRights()
            }
        }

        mKCCtx.enqueueOperation(operation)
    }

    fun saveIssue(issueDto: GetIssueDto.IssueDto) {
        val realm = Utils.getRealmInstance()
        // The issue is looked up by mid so that a repeat fetch updates the existing row instead of
        // adding a duplicate.
        var issue = realm.where(KCIssue::class.java)
            .equalTo("mid", issueDto.mid)
            .findFirst()

        realm.beginTransaction()

        if (issue == null) {
            issue = KCRealm.createWithObjectId(
                realm,
                KCIssue::class.java
            )

            realm.insert(issue)
        }

        issue.mid           = issueDto.mid
        issue.year          = issueDto.year
        issue.month         = issueDto.month
        issue.day           = issueDto.day
        issue.date          = KCDate.asDate(issueDto.date)
        // Only the first product id is kept. An empty string means no product, which later skips
        // retrieveProduct.
        val productId       = if (issueDto.productIds.isNotEmpty()) issueDto.productIds.first() else ""
        issue.productIdentifier = productId
        issue.inCatalog     = true

        // The parent version is linked only if that version already exists locally. Otherwise any
        // previous link is left as it was.
        issueDto.version?.let { version ->
            val versionFromDb = realm.where(KCVersion::class.java)
                .equalTo("mid", version.mid)
                .findFirst()

            versionFromDb?.let {
                issue.parentVersion = versionFromDb
            }
        }

        // Only the release in the PDF format is stored, and any other formats in the reply are
        // ignored.
        val pdfDto = issueDto.releases.firstOrNull { it.format == "x-ml-pdf" }

        pdfDto?.let {
            // An existing release of the same format is reused and only its parent and size are
            // refreshed.
            var release = KCIssue.getReleaseWithFormat(issue, pdfDto.format)

            if (release == null) {
                release = KCRealm.createWithObjectId(
                    realm,
                    KCIssueRelease::class.java
                )

                release.format = pdfDto.format

                realm.insert(release)
            }

            release.parentIssue = issue
            release.size = pdfDto.size
        }

        // The status is computed after every field and the release are set, so it sees the new
        // values.
        KCIssue.computeStatus(issue)

        // The transaction is committed and the Realm closed before the next operation is enqueued.
        realm.commitTransaction()
        realm.close()

        // For example, productIds ["p1"] leads to retrieveProduct("p1") and then compileRights,
        // while an empty list goes straight to compileRights.
        if (productId.isNotEmpty()) {
            retrieveProduct(productId)

            return
        }

        compileRights()
    }

    fun notifyStart() {
        // Only context listeners that implement this operation's Listener are notified. Other
        // listener types are skipped by the safe cast.
        mKCCtx.listeners.forEach {
            (it as? Listener)?.onStartGetIssue(issueMid)
        }
    }

    fun notifyFailure() {
        mKCCtx.listeners.forEach {
            (it as? Listener)?.onFailureGetIssue(issueMid)
        }
    }

    fun notifyCompletion() {
        if (resultError != null) {
            notifyFailure()
        }
        else {
            notifySuccess()
        }
    }

    fun notifySuccess() {
        mKCCtx.listeners.forEach {
            (it as? Listener)?.onSuccessGetIssue(issueMid)
        }
    }

    /**
     * Model used when the operation has completed its job.
     */
    class Response

    /**
     * Listener for the operation.
     */
    interface Listener : KCContextListener {
        fun onStartGetIssue(issueMid: String)

        fun onFailureGetIssue(issueMid: String)

        fun onSuccessGetIssue(issueMid: String)
    }

    companion object {
        /**
         * Used to call some code on the Android Main Thread.
         *
         */
        fun onMainThreadStart(
            operation: KCGetIssueOperation,
            obj: Object
        ) {
            operation.notifyStart()
        }

        /**
         * Do nothing on error.
         *
         */
        fun ignoreStartError(throwable: Throwable) {}

        /**
         * Used to call some code on the Android Main Thread.
         *
         */
        fun onMainThreadFinish(
            operation: KCGetIssueOperation,
            obj: Object
        ) {
            operation.notifyCompletion()
        }

        /**
         * Do nothing on error.
         *
         */
        fun ignoreFinishError(throwable: Throwable) {}
    }
}

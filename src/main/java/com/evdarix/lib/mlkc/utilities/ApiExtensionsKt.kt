/*
 * Skips queuing a KCGetIssueOperation when one with the same issueMid is already pending;
 * otherwise it enqueues a new one on the given KCContext.
 */
package com.evdarix.lib.mlkc.utilities

import com.evdarix.lib.mlkc.context.KCContext
import com.evdarix.lib.mlkc.operations.base.KCBaseOperation
import com.evdarix.lib.mlkc.operations.standard.KCGetIssueOperation

fun getIssue(KCCtx: KCContext, issueMid: String) {
    val issueOperations = KCBaseOperation.getPendingOperations(KCGetIssueOperation::class.java)

    // check if a similar operation is already pending
    val operationBeingExecuted = issueOperations.firstOrNull { it.issueMid == issueMid }
    // A pending request for this issueMid already exists, so the call returns without queuing a
    // duplicate.
    if (operationBeingExecuted != null) {
        return
    }

    KCCtx.enqueueOperation(KCGetIssueOperation(KCCtx, issueMid))
}

/*
 * Holds one operation kind together with its status as a single immutable value.
 */
package com.evdarix.dependencyinjection.model

import com.evdarix.lib.mlkc.operations.base.KCOperation
import com.evdarix.lib.mlkc.operations.base.KcOperationStatus

data class EventOperation(
    val type: KCOperation,
    val status: KcOperationStatus
)

/*
 * Three states an operation can be in: started, failed or succeeded.
 */
package com.evdarix.lib.mlkc.operations.base

enum class KcOperationStatus {

    STARTED,
    FAILED,
    SUCCEEDED,
    ;
}

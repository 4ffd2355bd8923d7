/*
 * Lists the kinds of operation, with a nested enum that gives named errors fixed integer codes.
 */
package com.evdarix.lib.mlkc.operations.base

enum class KCOperation {
    AUTHENTICATE_MEMBER,
    LOGOUT_MEMBER,
    ISSUE_FOR_VERSION,
    RETRIEVE_RIGHTS,
    RETRIEVE_COMPILED_RIGHTS,
    COMPILE_RIGHTS,
    RETRIEVE_TERMS,
    RETRIEVE_PRODUCTS,
    RETRIEVE_CAROUSEL,
    RETRIEVE_CATEGORIES,
    RETRIEVE_CATALOG,
    RETRIEVE_ISSUE,
    SUMMARY_FOR_ISSUE,
    SEND_ANALYTICS_TASK,
    RETRIEVE_SALES,
    ;

    /* Error codes */

    enum class Error(val errorCode: Int) {
        MAX_IP(-42210),
        FORGOTTEN_PASSWORD(-42212),
        ;
    }
}

/*
 * Enumerates two offers publication kinds, NEWSPAPER and MAGAZINE.
 */
package com.evdarix.mlks.models

enum class MLKSOffersPublicationType {
    NEWSPAPER,
    MAGAZINE;
}

/*
 * Immutable value pairing a feed title with its URL; equality compares both fields.
 */
package com.evdarix.lib.mlkc.model

data class FeedSource(val title: String, val url: String)

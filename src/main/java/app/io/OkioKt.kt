// RealBufferedSink and RealBufferedSource are okio internals.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.io

import okio.BufferedSink
import okio.BufferedSource
import okio.RealBufferedSink
import okio.RealBufferedSource
import okio.Sink
import okio.Source

/**
 * Each call wraps this sink in a new okio buffering sink, so small writes collect in a Buffer
 * first.
 */
fun Sink.buffer(): BufferedSink = RealBufferedSink(this)

fun Source.buffer(): BufferedSource = RealBufferedSource(this)

/**
 * Returns a new sink on each call.
 */
fun blackhole(): Sink = BlackholeSink()

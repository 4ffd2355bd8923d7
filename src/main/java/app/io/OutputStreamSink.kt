// Uses okio internals such as SegmentPool and Buffer.head.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.io

import java.io.OutputStream
import kotlin.math.min
import okio.Buffer
import okio.SegmentPool
import okio.Sink
import okio.Timeout
import okio.checkOffsetAndCount

class OutputStreamSink(
    private val out: OutputStream,
    private val timeout: Timeout
) : Sink {

    override fun write(source: Buffer, byteCount: Long) {
        // Rejects a negative byteCount or one larger than source.size, so source.head is non-null
        // on every pass of the loop.
        checkOffsetAndCount(source.size, 0, byteCount)
        var remaining = byteCount
        while (remaining > 0) {
            timeout.throwIfReached()
            val head = source.head!!
            // Each pass writes at most the readable bytes of the head segment. For 10 bytes over
            // segments holding 6 and 8, it writes 6 and then 4.
            val toWrite = min(remaining, (head.limit - head.pos).toLong()).toInt()
            out.write(head.data, head.pos, toWrite)

            head.pos += toWrite
            remaining -= toWrite.toLong()
            source.size -= toWrite.toLong()

            // A drained head is unlinked and recycled, so the next pass reads the following
            // segment.
            if (head.pos == head.limit) {
                source.head = head.pop()
                SegmentPool.recycle(head)
            }
        }
    }

    override fun flush() = out.flush()

    override fun close() = out.close()

    override fun timeout(): Timeout = timeout

    override fun toString() = "sink($out)"
}

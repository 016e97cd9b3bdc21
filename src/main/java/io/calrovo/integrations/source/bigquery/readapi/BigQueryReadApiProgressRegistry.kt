/*
 * Counts, for each stream read through the Storage Read API, the rows read against the rows that
 * its snapshot holds, shared by the stream's partitions.
 */
package io.calrovo.integrations.source.bigquery.readapi

import io.calrovo.cdk.StreamIdentifier
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

class BigQueryReadApiProgressRegistry {
    class Progress(val expectedRows: Long) {
        val rowsRead = AtomicLong()
    }

    private val streams = ConcurrentHashMap<StreamIdentifier, Progress>()

    /** Starts counting [stream], whose snapshot holds [expectedRows]. */
    fun start(stream: StreamIdentifier, expectedRows: Long): Progress =
        Progress(expectedRows).also { streams[stream] = it }

    fun progress(stream: StreamIdentifier): Progress? = streams[stream]
}

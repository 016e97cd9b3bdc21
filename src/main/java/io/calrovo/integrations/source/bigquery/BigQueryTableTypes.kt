/*
 * The type of each table that the metadata querier listed, kept for the rest of the run.
 */
package io.calrovo.integrations.source.bigquery

import com.google.cloud.bigquery.TableDefinition
import io.calrovo.cdk.StreamIdentifier
import java.util.concurrent.ConcurrentHashMap

/** Tells whether a stream is a base table, a view, or another kind of BigQuery table. */
class BigQueryTableTypes {
    private val types = ConcurrentHashMap<StreamIdentifier, TableDefinition.Type>()

    fun record(stream: StreamIdentifier, type: TableDefinition.Type) {
        types[stream] = type
    }

    /** Null for a stream that was not listed. */
    fun typeOf(stream: StreamIdentifier): TableDefinition.Type? = types[stream]
}

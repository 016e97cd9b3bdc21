/*
 * The snapshot that a Storage Read API read takes, and what the standard query API tells of it.
 */
package io.calrovo.integrations.source.bigquery.readapi

import com.google.cloud.bigquery.Field
import com.google.cloud.bigquery.StandardSQLTypeName
import io.calrovo.cdk.StreamIdentifier
import io.calrovo.cdk.discover.EmittedField
import io.calrovo.cdk.read.SelectQuerier
import io.calrovo.cdk.read.SelectQuery
import io.calrovo.integrations.source.bigquery.BigQuerySourceOperations
import java.sql.Timestamp
import java.time.Clock
import java.time.Instant

class BigQueryReadApiSnapshotQueries(
    private val operations: BigQuerySourceOperations,
    private val selectQuerier: SelectQuerier,
    private val clock: Clock,
) {
    /** The time of the snapshot that every read stream of a session reads. */
    fun snapshotTime(): Instant = clock.instant()

    /** The rows that [stream]'s table held at [at]. */
    fun rowCount(stream: StreamIdentifier, at: Instant): Long {
        val column = EmittedField("row_count", operations.toFieldType(Field.of("row_count", StandardSQLTypeName.INT64)))
        val query =
            SelectQuery(
                "SELECT COUNT(*) AS row_count FROM ${operations.quote(stream)} FOR SYSTEM_TIME AS OF ?",
                listOf(column),
                listOf(Timestamp.from(at)),
            )
        var count = 0L
        selectQuerier.executeQuery(query) { row -> count = row.getValue(column.id).fieldValue as Long }
        return count
    }
}

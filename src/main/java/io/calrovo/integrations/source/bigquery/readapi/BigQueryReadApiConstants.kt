/*
 * The fixed numbers and texts of the Storage Read API path, kept in one bean.
 */
package io.calrovo.integrations.source.bigquery.readapi

class BigQueryReadApiConstants {
    /** The most read streams, and so partitions, that one read session is asked for. */
    val maxStreamCount: Int = 4

    /** The query whose result table the permission probe reads when the catalog has no base table. */
    val probeQuery: String = "SELECT 1 AS probe"

    /** The rows a page of the standard query API fetches, for what the Read API doesn't read. */
    val jdbcFetchSize: Int = 10_000
}

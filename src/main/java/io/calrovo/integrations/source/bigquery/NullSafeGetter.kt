/*
 * Reads a column as an object and converts it, returning null for SQL NULL without calling the
 * conversion.
 */
package io.calrovo.integrations.source.bigquery

import io.calrovo.cdk.jdbc.JdbcGetter
import java.sql.ResultSet

/** Reads a JDBC column with getObject and converts a non-null value with [convert]. */
open class NullSafeGetter<T : Any>(
    private val convert: (Any) -> T,
) : JdbcGetter<T> {
    override fun get(rs: ResultSet, colIdx: Int): T? {
        val value = rs.getObject(colIdx)?.takeUnless { rs.wasNull() } ?: return null
        return convert(value)
    }
}

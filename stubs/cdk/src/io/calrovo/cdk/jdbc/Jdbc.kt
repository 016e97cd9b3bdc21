/*
 * Stand-in for the connector framework's JDBC types (io.calrovo.cdk.jdbc), which no registry
 * serves: written from the connector's calls.
 */
package io.calrovo.cdk.jdbc

import java.sql.ResultSet

/** Reads column [colIdx] (1-based) of the current row; null for SQL NULL. */
interface JdbcGetter<T> {
    fun get(rs: ResultSet, colIdx: Int): T?
}

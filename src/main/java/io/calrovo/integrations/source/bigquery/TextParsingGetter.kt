/*
 * Reads a column as a string and parses it, returning null for SQL NULL; any exception the parser
 * throws reaches the caller.
 */
package io.calrovo.integrations.source.bigquery

import io.calrovo.cdk.jdbc.JdbcGetter
import java.sql.ResultSet

/** Reads a JDBC column as text and parses its trimmed value with [parser]. */
data class TextParsingGetter<T : Any>(
    val parser: (String) -> T,
) : JdbcGetter<T> {
    override fun get(rs: ResultSet, colIdx: Int): T? {
        // wasNull is checked as well as a null string, and either one returns null without calling
        // the parser.
        val text = rs.getString(colIdx)?.takeUnless { rs.wasNull() } ?: return null
        return parser(text.trim())
    }
}

/*
 * Stand-in for the connector framework's discover types (io.calrovo.cdk.discover), which no
 * registry serves: written from the connector's calls.
 */
package io.calrovo.cdk.discover

import com.fasterxml.jackson.databind.JsonNode
import io.calrovo.cdk.StreamIdentifier
import io.calrovo.cdk.data.JsonEncoder
import io.calrovo.cdk.jdbc.JdbcGetter

/** How a column is read over JDBC, written as JSON, and described in the stream's JSON schema. */
data class FieldType<T>(
    val jsonSchema: JsonNode,
    val jdbcGetter: JdbcGetter<out T>,
    val jsonEncoder: JsonEncoder<T>,
)

/** A column of a stream. */
data class EmittedField(val id: String, val type: FieldType<*>)

/** Lists what the source holds; the connector implements it. */
interface MetadataQuerier {
    /** Throws when the source can't be reached or listed; `--check` reports that. */
    fun streamNames(): List<StreamIdentifier>

    fun fields(stream: StreamIdentifier): List<EmittedField>
}

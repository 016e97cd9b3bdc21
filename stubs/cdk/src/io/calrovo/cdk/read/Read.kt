/*
 * Stand-in for the connector framework's read types (io.calrovo.cdk.read), which no registry
 * serves: written from the connector's calls, with the JDBC defaults that the runner hands to the
 * connector's beans.
 */
package io.calrovo.cdk.read

import io.calrovo.cdk.StreamIdentifier
import io.calrovo.cdk.command.SourceConfiguration
import io.calrovo.cdk.discover.EmittedField
import io.calrovo.cdk.output.CatalogValidationFailureHandler
import io.calrovo.cdk.output.sockets.FieldValueEncoder
import io.micronaut.core.order.Ordered
import java.sql.DriverManager
import java.util.Properties
import java.util.function.Supplier

/** Why a field's value was changed in a record: written in the record's meta. */
enum class FieldValueChange(val change: String, val reason: String) {
    DESERIALIZATION_FAILURE_TOTAL("NULLED", "SOURCE_SERIALIZATION_ERROR"),
}

/** A configured stream that the source holds, with the configured columns that it has. */
data class Stream(val id: StreamIdentifier, val fields: List<EmittedField>)

/** Takes one record: its values by field id, and what was changed in them. */
fun interface RecordSink {
    fun accept(payload: Map<String, FieldValueEncoder<*>>, changes: Map<EmittedField, FieldValueChange>)
}

/** Reads one part of a stream. */
fun interface PartitionReader {
    fun run(sink: RecordSink)
}

/** Splits a stream into the parts that are read. */
fun interface PartitionsCreator {
    fun run(): List<PartitionReader>
}

/** Makes the creator for a stream, or null when another factory is to read it. */
interface PartitionsCreatorFactory {
    fun make(stream: Stream): PartitionsCreator?
}

/** Supplies a factory that the runner asks before the JDBC factories, in the suppliers' order. */
interface PartitionsCreatorFactorySupplier<T : PartitionsCreatorFactory> : Supplier<T>, Ordered

/** A query to run and the columns that it returns, with its parameters' values in order. */
data class SelectQuery(val sql: String, val columns: List<EmittedField>, val bindings: List<Any?> = listOf())

/** What a query selects: [columns] of the stream [from]. */
data class SelectQuerySpec(val columns: List<EmittedField>, val from: StreamIdentifier)

interface SelectQueryGenerator {
    fun generate(ast: SelectQuerySpec): SelectQuery
}

interface SelectQuerier {
    /** Runs [q] and hands each row to [onRow], its values read by each column's JDBC getter. */
    fun executeQuery(q: SelectQuery, fetchSize: Int = 0, onRow: (Map<String, FieldValueEncoder<*>>) -> Unit)
}

/** Runs queries over a JDBC connection to the configuration's URL. */
class JdbcSelectQuerier(private val configuration: SourceConfiguration) : SelectQuerier {
    override fun executeQuery(q: SelectQuery, fetchSize: Int, onRow: (Map<String, FieldValueEncoder<*>>) -> Unit) {
        val properties = Properties().apply { putAll(configuration.jdbcProperties) }
        DriverManager.getConnection(configuration.jdbcUrl, properties).use { connection ->
            connection.prepareStatement(q.sql).use { statement ->
                statement.fetchSize = fetchSize
                q.bindings.forEachIndexed { i, value -> statement.setObject(i + 1, value) }
                statement.executeQuery().use { rs ->
                    while (rs.next()) {
                        onRow(
                            q.columns.withIndex().associate { (i, field) ->
                                @Suppress("UNCHECKED_CAST")
                                val type = field.type as io.calrovo.cdk.discover.FieldType<Any?>
                                field.id to FieldValueEncoder(type.jdbcGetter.get(rs, i + 1), type.jsonEncoder)
                            }
                        )
                    }
                }
            }
        }
    }
}

interface JdbcSharedState {
    val configuration: SourceConfiguration
    val selectQuerier: SelectQuerier
}

interface JdbcStreamState<A : JdbcSharedState> {
    val sharedState: A
    val stream: Stream
}

interface JdbcPartition<S : JdbcStreamState<*>> {
    val streamState: S
}

/** Makes the partitions of a stream that are read over JDBC. */
interface JdbcPartitionFactory<A : JdbcSharedState, S : JdbcStreamState<A>, P : JdbcPartition<S>> {
    val sharedState: A

    fun create(stream: Stream): P?
}

interface JdbcPartitionsCreatorFactory<
    A : JdbcSharedState, S : JdbcStreamState<A>, P : JdbcPartition<S>> : PartitionsCreatorFactory

class DefaultJdbcSharedState(
    override val configuration: SourceConfiguration,
    override val selectQuerier: SelectQuerier,
) : JdbcSharedState

class DefaultJdbcStreamState(
    override val sharedState: DefaultJdbcSharedState,
    override val stream: Stream,
) : JdbcStreamState<DefaultJdbcSharedState>

/** The whole stream, read in one query. */
class DefaultJdbcPartition(override val streamState: DefaultJdbcStreamState) : JdbcPartition<DefaultJdbcStreamState> {
    val querySpec: SelectQuerySpec
        get() = SelectQuerySpec(streamState.stream.fields, streamState.stream.id)
}

/** Makes one partition a stream; a stream with no configured column is reported and not read. */
class DefaultJdbcPartitionFactory(
    override val sharedState: DefaultJdbcSharedState,
    private val handler: CatalogValidationFailureHandler,
) : JdbcPartitionFactory<DefaultJdbcSharedState, DefaultJdbcStreamState, DefaultJdbcPartition> {
    override fun create(stream: Stream): DefaultJdbcPartition? {
        if (stream.fields.isEmpty()) {
            handler.accept(stream.id, "no configured column is in the source")
            return null
        }
        return DefaultJdbcPartition(DefaultJdbcStreamState(sharedState, stream))
    }
}

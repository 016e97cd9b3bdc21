/*
 * Reads a stream through the standard query API: the partition that the JDBC partition factory
 * makes, as one SELECT whose rows the column getters read.
 */
package io.calrovo.integrations.source.bigquery

import com.google.cloud.bigquery.TableDefinition
import io.calrovo.cdk.read.DefaultJdbcPartition
import io.calrovo.cdk.read.DefaultJdbcSharedState
import io.calrovo.cdk.read.DefaultJdbcStreamState
import io.calrovo.cdk.read.JdbcPartitionsCreatorFactory
import io.calrovo.cdk.read.PartitionReader
import io.calrovo.cdk.read.PartitionsCreator
import io.calrovo.cdk.read.Stream
import io.calrovo.integrations.source.bigquery.readapi.BigQueryReadApiConstants
import io.github.oshai.kotlinlogging.KotlinLogging

/**
 * Logger for this file; make writes one line to it for each stream that gets a creator.
 */
private val log = KotlinLogging.logger {}

class BigQueryConcurrentPartitionsCreatorFactory(
    private val bigQueryPartitionFactory: BigQueryJdbcPartitionFactory,
    private val tableTypes: BigQueryTableTypes,
    private val constants: BigQueryReadApiConstants,
    private val operations: BigQuerySourceOperations,
) : JdbcPartitionsCreatorFactory<DefaultJdbcSharedState, DefaultJdbcStreamState, DefaultJdbcPartition> {
    /**
     * Returns null, with nothing logged, when the partition factory makes no partition for the
     * stream; otherwise it returns a creator whose list holds exactly one reader.
     */
    override fun make(stream: Stream): PartitionsCreator? {
        val partition = bigQueryPartitionFactory.create(stream) ?: return null
        // Null for a stream the metadata querier never listed, so the message then shows "null"; a
        // TABLE prints as "table", any other type by its enum name, such as "VIEW".
        val type = tableTypes.typeOf(stream.id)
        log.info { "Reading ${if (type == TableDefinition.Type.TABLE) "table" else "$type"} '${stream.id}' through the standard query API." }
        // Taken once, when the creator is made, not each time the reader runs.
        val querier = partition.streamState.sharedState.selectQuerier
        return PartitionsCreator {
            listOf(
                PartitionReader { sink ->
                    querier.executeQuery(operations.generate(partition.querySpec), constants.jdbcFetchSize) {
                        sink.accept(it, mapOf())
                    }
                }
            )
        }
    }
}

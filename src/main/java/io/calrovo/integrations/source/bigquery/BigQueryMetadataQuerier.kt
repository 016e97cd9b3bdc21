/*
 * Lists the configured dataset's tables and views (or every dataset's, when none is configured)
 * through the BigQuery client, recording each table's type for the rest of the run.
 */
package io.calrovo.integrations.source.bigquery

import com.google.cloud.bigquery.DatasetId
import com.google.cloud.bigquery.TableDefinition
import com.google.cloud.bigquery.TableId
import io.calrovo.cdk.StreamIdentifier
import io.calrovo.cdk.discover.EmittedField
import io.calrovo.cdk.discover.MetadataQuerier
import io.calrovo.integrations.source.bigquery.readapi.BigQueryReadApiClients

class BigQueryMetadataQuerier(
    private val clients: BigQueryReadApiClients,
    private val tableTypes: BigQueryTableTypes,
    private val operations: BigQuerySourceOperations,
) : MetadataQuerier {
    /**
     * Read through the clients on every access, never copied into this object.
     */
    private val config: BigQuerySourceConfiguration
        get() = clients.config

    override fun streamNames(): List<StreamIdentifier> {
        // A configured dataset skips listing; otherwise each dataset of the project is listed,
        // with iterateAll walking every page.
        val datasets =
            config.datasetId?.let { listOf(it) }
                ?: clients.bigquery.listDatasets(config.projectId).iterateAll().map { it.datasetId.dataset }
        // Recording each table's type here is what typeOf reads later, e.g. stream ("sales",
        // "orders") maps to TABLE.
        return datasets.flatMap { dataset ->
            clients.bigquery.listTables(DatasetId.of(config.projectId, dataset)).iterateAll().map { table ->
                StreamIdentifier(dataset, table.tableId.table).also { tableTypes.record(it, table.getDefinition<TableDefinition>().type) }
            }
        }
    }

    override fun fields(stream: StreamIdentifier): List<EmittedField> {
        // A stream with no namespace falls back to the configured dataset; getTable gives null for
        // a table that isn't there.
        val table = clients.bigquery.getTable(TableId.of(config.projectId, stream.namespace ?: config.datasetId, stream.name))
        // A missing table or one without a schema yields no fields rather than an error.
        val schema = table?.getDefinition<TableDefinition>()?.schema ?: return listOf()
        return schema.fields.map { EmittedField(it.name, operations.toFieldType(it)) }
    }
}

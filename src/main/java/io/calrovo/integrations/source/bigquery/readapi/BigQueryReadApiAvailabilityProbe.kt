/*
 * Decides once per process whether the Storage Read API stays in use for the sync. The first
 * caller through the done flag skips the probe when an emulator is set or the option is off.
 * Otherwise it takes the first stream whose table type is TABLE, resolves its TableId and first
 * schema column, and passes both, either possibly null, to the permission probe. Only a Denied
 * outcome writes to the shared availability object; Allowed and Inconclusive outcomes only log.
 */
package io.calrovo.integrations.source.bigquery.readapi

import com.google.cloud.bigquery.TableDefinition
import com.google.cloud.bigquery.TableId

import io.calrovo.cdk.StreamIdentifier
import io.calrovo.integrations.source.bigquery.BigQuerySourceConfiguration
import io.calrovo.integrations.source.bigquery.BigQueryTableTypes
import io.calrovo.protocol.models.v0.ConfiguredCalrovoCatalog
import io.micronaut.context.annotation.Requires

import jakarta.inject.Singleton

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Probes the Storage Read API once per sync and fails open.
 *
 * Only a `Denied` outcome disables the Read API; an inconclusive one leaves it enabled.
 */
@Singleton
@Requires(property = "calrovo.connector.operation", value = "read")
class BigQueryReadApiAvailabilityProbe(
    private val clients: BigQueryReadApiClients,
    private val catalog: ConfiguredCalrovoCatalog,
    private val tableTypes: BigQueryTableTypes,
    private val availability: BigQueryReadApiAvailability,
    private val constants: BigQueryReadApiConstants,
) {
    /**
     * Set by the first call whatever happens next, so even calls that return early on the emulator
     * or config check use up the single run.
     */
    private val done = AtomicBoolean(false)

    /**
     * Read through the clients holder on each access, so the probe and the clients share one
     * configuration instance.
     */
    private val config: BigQuerySourceConfiguration
        get() = clients.config

    /** Runs the probe at most once. */
    fun runOnce(
        // The clients under which the read permissions are exercised are resolved lazily: they are
        // not created when the Read API is not in play.
        permissionProbe: BigQueryReadApiPermissionProbe =
            BigQueryReadApiPermissionProbe(
                config,
                { clients.bigquery },
                { clients.readClient },
                constants,
            ),
    ) {
        // compareAndSet lets exactly one caller through even when several threads call at once.
        if (!done.compareAndSet(
                false,
                true
            )
        ) {
            return
        }
        // On either skip path the availability object is left untouched.
        if (config.emulatorHost != null || !config.useStorageReadApi) {
            log.info {
                "The Storage Read API is not used (emulator: ${config.emulatorHost != null}, " +
                    "use_storage_read_api: ${config.useStorageReadApi}): tables are read through " +
                    "the standard query API."
            }
            return
        }
        // The first base table of the catalog, if any.
        val candidate =
            catalog.streams.firstOrNull { stream ->
                tableTypes.typeOf(StreamIdentifier.from(stream.stream)) == TableDefinition.Type.TABLE
            }
        val table: TableId? =
            candidate?.let { stream ->
                val id = StreamIdentifier.from(stream.stream)
                // The namespace falls back to the dataset id, then the project id: a stream
                // "orders" with no namespace and dataset "sales" gives the table
                // projectId.sales.orders.
                TableId.of(config.projectId, id.namespace ?: config.datasetId ?: config.projectId, id.name)
            }
        // The first column declared in that table's schema, if any.
        val column =
            candidate
                ?.stream
                ?.jsonSchema
                ?.get("properties")
                ?.fieldNames()
                ?.asSequence()
                ?.firstOrNull()
        // A null table is still passed to the probe, which per this message falls back to a query
        // job's result table.
        if (table == null) {
            log.info {
                "No base table in the catalog: the Storage Read API is probed on the result table " +
                    "of a query job instead."
            }
        }

        // The column is the first key of the stream schema's "properties" object, or null when
        // there is no base table or no properties.
        when (val outcome = permissionProbe.probe(table, column)) {
            is BigQueryReadApiPermissionProbe.Outcome.Allowed ->
                log.info {
                    "The Storage Read API is available (probed on " +
                        "${BigQueryReadApiPermissionProbe.qualifiedName(outcome.table)} in " +
                        "project '${config.jobProjectId}')."
                }

            is BigQueryReadApiPermissionProbe.Outcome.Denied -> {
                // The same message that is logged below is stored, so the shared availability
                // state carries the reason for the fallback.
                availability.markUnavailable(outcome.message)
                log.warn(outcome.cause) {
                    "Falling back to the standard query API for every table, which is much " +
                        "slower on large tables. ${outcome.message}"
                }
            }

            is BigQueryReadApiPermissionProbe.Outcome.Inconclusive ->
                // Fail open: a probe that cannot run is not a verdict on the Read API.
                log.warn(outcome.cause) { "${outcome.message}; the Read API stays enabled." }
        }
    }
}

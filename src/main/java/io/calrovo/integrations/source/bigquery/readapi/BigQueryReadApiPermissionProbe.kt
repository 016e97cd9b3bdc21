/*
 * Tries the Storage Read API once on one table: a read session on it, limited to one column and
 * one stream. A refused permission is Denied; a probe that can't run is Inconclusive.
 */
package io.calrovo.integrations.source.bigquery.readapi

import com.google.api.gax.rpc.PermissionDeniedException
import com.google.cloud.bigquery.BigQuery
import com.google.cloud.bigquery.JobInfo
import com.google.cloud.bigquery.QueryJobConfiguration
import com.google.cloud.bigquery.TableId
import com.google.cloud.bigquery.storage.v1.BigQueryReadClient
import com.google.cloud.bigquery.storage.v1.CreateReadSessionRequest
import com.google.cloud.bigquery.storage.v1.DataFormat
import com.google.cloud.bigquery.storage.v1.ReadSession
import io.calrovo.integrations.source.bigquery.BigQuerySourceConfiguration

class BigQueryReadApiPermissionProbe(
    private val config: BigQuerySourceConfiguration,
    private val bigquery: () -> BigQuery,
    private val readClient: () -> BigQueryReadClient,
    private val constants: BigQueryReadApiConstants,
) {
    sealed interface Outcome {
        data class Allowed(val table: TableId) : Outcome

        data class Denied(val message: String, val cause: Throwable?) : Outcome

        data class Inconclusive(val message: String, val cause: Throwable?) : Outcome
    }

    /** Probes [table], or with none the result table of a query job, reading [column] if given. */
    fun probe(table: TableId?, column: String?): Outcome {
        val target =
            table
                ?: try {
                    val job = bigquery().create(JobInfo.of(QueryJobConfiguration.of(constants.probeQuery))).waitFor()
                    job!!.getConfiguration<QueryJobConfiguration>().destinationTable!!
                } catch (e: RuntimeException) {
                    return Outcome.Inconclusive("The query job that the Storage Read API probe needs failed", e)
                }
        val session =
            ReadSession.newBuilder().setTable(qualifiedName(target)).setDataFormat(DataFormat.ARROW).apply {
                column?.let { setReadOptions(ReadSession.TableReadOptions.newBuilder().addSelectedFields(it)) }
            }
        val request =
            CreateReadSessionRequest.newBuilder()
                .setParent("projects/${config.jobProjectId}")
                .setReadSession(session)
                .setMaxStreamCount(1)
                .build()
        return try {
            readClient().createReadSession(request)
            Outcome.Allowed(target)
        } catch (e: PermissionDeniedException) {
            Outcome.Denied(
                "The Storage Read API is denied on ${qualifiedName(target)} in project '${config.jobProjectId}': " +
                    "grant the role that creates read sessions to use it.",
                e,
            )
        } catch (e: RuntimeException) {
            Outcome.Inconclusive("The Storage Read API probe on ${qualifiedName(target)} could not run", e)
        }
    }

    companion object {
        /** The table as the Storage Read API names it. */
        fun qualifiedName(table: TableId): String =
            "projects/${table.project}/datasets/${table.dataset}/tables/${table.table}"
    }
}

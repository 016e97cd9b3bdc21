/*
 * The checked configuration that the connector's beans read.
 */
package io.calrovo.integrations.source.bigquery

import io.calrovo.cdk.command.SourceConfiguration
import io.calrovo.integrations.source.bigquery.readapi.BigQueryReadApiAvailability

data class BigQuerySourceConfiguration(
    val projectId: String,
    /** Null to read every dataset of the project. */
    val datasetId: String?,
    /** Empty when [emulatorHost] is set. */
    val credentialsJson: String,
    val jobProjectId: String,
    val useStorageReadApi: Boolean,
    val emulatorHost: String?,
    val dataChannelMedium: String,
    val socketPaths: List<String>,
    val readApiAvailability: BigQueryReadApiAvailability,
) : SourceConfiguration {
    /**
     * Whether base tables go to the Storage Read API: not with an emulator, nor when the option is
     * off (the probe skips both without touching the latch), nor once the latch is set.
     */
    val readApiInPlay: Boolean
        get() = emulatorHost == null && useStorageReadApi && readApiAvailability.isAvailable

    override val jdbcUrl: String
        get() =
            "jdbc:bigquery://${emulatorHost ?: "https://bigquery.googleapis.com"};ProjectId=$jobProjectId" +
                (datasetId?.let { ";DefaultDataset=$it" } ?: "")

    override val jdbcProperties: Map<String, String>
        get() = if (emulatorHost == null) mapOf("credentials_json" to credentialsJson) else mapOf()
}

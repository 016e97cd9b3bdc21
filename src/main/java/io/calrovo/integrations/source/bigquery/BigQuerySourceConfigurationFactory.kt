/*
 * Turns the user's configuration into a BigQuerySourceConfiguration, refusing what can't work with
 * a message the user can act on.
 */
package io.calrovo.integrations.source.bigquery

import io.calrovo.cdk.ConfigErrorException
import io.calrovo.cdk.command.FeatureFlag
import io.calrovo.cdk.command.SourceConfigurationFactory
import io.calrovo.integrations.source.bigquery.readapi.BigQueryReadApiAvailability

/**
 * The flags, medium, socket paths and latch come from the constructor, and every configuration
 * that make returns shares them.
 */
class BigQuerySourceConfigurationFactory(
    val featureFlags: Set<FeatureFlag>,
    val dataChannelMedium: String,
    val socketPaths: List<String>,
    val readApiAvailability: BigQueryReadApiAvailability,
) : SourceConfigurationFactory<BigQuerySourceConfigurationSpecification, BigQuerySourceConfiguration> {

    /**
     * The form that the bean definition calls: a set bit of [mask] marks an absent argument, which
     * takes its default (bit 0 the feature flags, 1 the medium, 2 the socket paths, 3 the latch).
     */
    constructor(
        featureFlags: Set<FeatureFlag>?,
        dataChannelMedium: String?,
        socketPaths: List<String>?,
        readApiAvailability: BigQueryReadApiAvailability?,
        mask: Int,
        @Suppress("UNUSED_PARAMETER") marker: Any?,
    ) : this(
        if (mask and 1 != 0) setOf() else featureFlags!!,
        if (mask and 2 != 0) "STDIO" else dataChannelMedium!!,
        if (mask and 4 != 0) listOf() else socketPaths!!,
        if (mask and 8 != 0) BigQueryReadApiAvailability() else readApiAvailability!!,
    )

    /**
     * Blank strings count as absent throughout, so a project_id of "  " fails the same way as a
     * missing one.
     */
    override fun make(pojo: BigQuerySourceConfigurationSpecification): BigQuerySourceConfiguration {
        val projectId =
            pojo.projectId?.takeIf { it.isNotBlank() }
                ?: throw ConfigErrorException("'project_id' is missing: set it to the ID of the project that holds the data.")
        val emulatorHost = pojo.emulatorHost?.takeIf { it.isNotBlank() }
        // This check comes before the credentials check, so a cloud configuration with an emulator
        // and no key reports the emulator error.
        if (emulatorHost != null && FeatureFlag.CLOUD_DEPLOYMENT in featureFlags) {
            throw ConfigErrorException("'emulator_host' can't be used in a cloud deployment: remove it.")
        }
        val credentialsJson = pojo.credentialsJson?.takeIf { it.isNotBlank() }
        // A key is needed only without an emulator; with one, a key that is given is still kept in
        // the configuration.
        if (emulatorHost == null && credentialsJson == null) {
            throw ConfigErrorException("'credentials_json' is missing: set it to a service account's JSON key.")
        }
        // Example: with job_project_id blank and use_storage_read_api absent, jobProjectId becomes
        // projectId and useStorageReadApi becomes true; without credentials, emulator mode stores
        // "".
        return BigQuerySourceConfiguration(
            projectId = projectId,
            datasetId = pojo.datasetId?.takeIf { it.isNotBlank() },
            credentialsJson = credentialsJson ?: "",
            jobProjectId = pojo.jobProjectId?.takeIf { it.isNotBlank() } ?: projectId,
            useStorageReadApi = pojo.useStorageReadApi ?: true,
            emulatorHost = emulatorHost,
            dataChannelMedium = dataChannelMedium,
            socketPaths = socketPaths,
            readApiAvailability = readApiAvailability,
        )
    }
}

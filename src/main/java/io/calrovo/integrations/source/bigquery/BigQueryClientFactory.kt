/*
 * Builds the BigQuery client: for the emulator's host with no credentials, or for Google's service
 * with the configuration's service account key; its jobs run in the job project.
 */
package io.calrovo.integrations.source.bigquery

import com.google.auth.oauth2.ServiceAccountCredentials
import com.google.cloud.NoCredentials
import com.google.cloud.bigquery.BigQuery
import com.google.cloud.bigquery.BigQueryOptions
import io.calrovo.cdk.ConfigErrorException
import java.io.ByteArrayInputStream
import java.io.IOException

object BigQueryClientFactory {
    fun create(config: BigQuerySourceConfiguration): BigQuery {
        val builder = BigQueryOptions.newBuilder().setProjectId(config.jobProjectId)
        if (config.emulatorHost != null) {
            builder.setHost(config.emulatorHost).setCredentials(NoCredentials.getInstance())
        } else {
            builder.setCredentials(credentials(config))
        }
        return builder.build().service
    }

    /** Parses the service account key; a key that can't be parsed is a configuration error. */
    fun credentials(config: BigQuerySourceConfiguration): ServiceAccountCredentials =
        try {
            // Only an IOException from parsing is translated; other exceptions propagate unchanged.
            ServiceAccountCredentials.fromStream(ByteArrayInputStream(config.credentialsJson.toByteArray(Charsets.UTF_8)))!!
        } catch (e: IOException) {
            throw ConfigErrorException("Unable to parse 'credentials_json' as a service account key: ${e.message}", e)
        }
}

/*
 * Builds a Storage Read API client from the service account key JSON in the configuration. It
 * parses the key into credentials and fixes a user-agent header and those credentials on the
 * client settings. A key that cannot be parsed is reported as a configuration error rather than a
 * runtime failure.
 */
package io.calrovo.integrations.source.bigquery.readapi

import com.google.api.gax.core.FixedCredentialsProvider
import com.google.api.gax.rpc.FixedHeaderProvider
import com.google.auth.oauth2.ServiceAccountCredentials
import com.google.cloud.bigquery.storage.v1.BigQueryReadClient
import com.google.cloud.bigquery.storage.v1.BigQueryReadSettings

import io.calrovo.integrations.source.bigquery.BigQueryClientFactory
import io.calrovo.integrations.source.bigquery.BigQuerySourceConfiguration

/**
 * Stateless: each call creates a new client, which holds resources and must be closed by its
 * owner.
 */
object BigQueryReadApiClientFactory {
    /** Builds the Storage Read API client from the connector configuration (the same credentials key). */
    fun create(config: BigQuerySourceConfiguration): BigQueryReadClient {
        val credentials: ServiceAccountCredentials = BigQueryClientFactory.credentials(config)
        val settings =
            BigQueryReadSettings.newBuilder()
                .setHeaderProvider(
                    FixedHeaderProvider.create("user-agent", "examplevendor/source-bigquery (GPN: ExampleVendor)")
                ).setCredentialsProvider(FixedCredentialsProvider.create(credentials))
                .build()
        // An IOException from creating the client is not caught here and propagates as is.
        return BigQueryReadClient.create(settings)
    }
}

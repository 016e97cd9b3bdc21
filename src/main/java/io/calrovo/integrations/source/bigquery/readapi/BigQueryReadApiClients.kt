/*
 * Holds the clients shared by the Storage Read API code as one singleton, each built only on first
 * access, and closes the read client when the context closes.
 */
package io.calrovo.integrations.source.bigquery.readapi

import com.google.cloud.bigquery.BigQuery
import com.google.cloud.bigquery.storage.v1.BigQueryReadClient

import io.calrovo.cdk.command.SourceConfiguration
import io.calrovo.integrations.source.bigquery.BigQueryClientFactory
import io.calrovo.integrations.source.bigquery.BigQuerySourceConfiguration

import jakarta.annotation.PreDestroy
import jakarta.inject.Singleton

/**
 * The Google Cloud clients the Storage Read API reader shares.
 *
 * Created lazily, on first use.
 */
@Singleton
class BigQueryReadApiClients(configuration: SourceConfiguration) : AutoCloseable {
    /**
     * Fails with a ClassCastException if the injected configuration is of another type.
     */
    val config: BigQuerySourceConfiguration = configuration as BigQuerySourceConfiguration

    /**
     * Kotlin's lazy is synchronized by default, so concurrent first reads build one client, and an
     * untouched property builds none.
     */
    private val lazyReadClient = lazy { BigQueryReadApiClientFactory.create(config) }
    val readClient: BigQueryReadClient by lazyReadClient
    val bigquery: BigQuery by lazy { BigQueryClientFactory.create(config) }

    /** Shuts the read client's channels and executor down, if it was ever built. */
    @PreDestroy
    override fun close() {
        if (lazyReadClient.isInitialized()) readClient.close()
    }
}

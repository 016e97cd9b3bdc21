/*
 * Supplies the Storage Read API factory ahead of the JDBC one, after probing the Read API once.
 */
package io.calrovo.integrations.source.bigquery.readapi

import io.calrovo.cdk.read.PartitionsCreatorFactorySupplier

class BigQueryReadApiPartitionsCreatorFactorySupplier(
    private val factory: BigQueryReadApiPartitionsCreatorFactory,
    private val probe: BigQueryReadApiAvailabilityProbe,
) : PartitionsCreatorFactorySupplier<BigQueryReadApiPartitionsCreatorFactory> {
    override fun get(): BigQueryReadApiPartitionsCreatorFactory {
        probe.runOnce()
        return factory
    }

    override fun getOrder(): Int = -100
}

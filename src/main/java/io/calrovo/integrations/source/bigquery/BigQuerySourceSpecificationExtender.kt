/*
 * Adapts the printed specification to the feature flags of the environment.
 */
package io.calrovo.integrations.source.bigquery

import com.fasterxml.jackson.databind.node.ObjectNode
import io.calrovo.cdk.command.FeatureFlag
import io.calrovo.cdk.spec.SpecificationExtender
import io.calrovo.protocol.models.v0.ConnectorSpecification

/** In a cloud deployment the emulator can't be reached, so emulator_host is not offered. */
class BigQuerySourceSpecificationExtender(
    private val featureFlags: Set<FeatureFlag>,
) : SpecificationExtender {
    override fun invoke(spec: ConnectorSpecification): ConnectorSpecification {
        if (FeatureFlag.CLOUD_DEPLOYMENT !in featureFlags) return spec
        val schema = spec.connectionSpecification.deepCopy<ObjectNode>()
        (schema.get("properties") as? ObjectNode)?.remove("emulator_host")
        return spec.copy(connectionSpecification = schema)
    }
}

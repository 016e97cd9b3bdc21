/*
 * Stand-in for the connector framework's specification types (io.calrovo.cdk.spec), which no
 * registry serves: written from the connector's calls.
 */
package io.calrovo.cdk.spec

import io.calrovo.protocol.models.v0.ConnectorSpecification

/** Changes the specification that `--spec` prints. */
interface SpecificationExtender : (ConnectorSpecification) -> ConnectorSpecification

/** Leaves the specification as it is: what the runner uses when the connector brings none. */
class IdentitySpecificationExtender : SpecificationExtender {
    override fun invoke(spec: ConnectorSpecification): ConnectorSpecification = spec
}

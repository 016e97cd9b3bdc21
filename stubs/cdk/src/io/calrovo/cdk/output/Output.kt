/*
 * Stand-in for the connector framework's output types (io.calrovo.cdk.output), which no registry
 * serves: written from the connector's calls.
 */
package io.calrovo.cdk.output

import io.calrovo.cdk.StreamIdentifier

/** Takes what a read finds wrong with the configured catalog; the stream or column is skipped. */
fun interface CatalogValidationFailureHandler {
    fun accept(stream: StreamIdentifier, problem: String)
}

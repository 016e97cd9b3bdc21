/*
 * Stand-in for the connector framework's core types (io.calrovo.cdk), which no registry serves:
 * written from the connector's calls.
 */
package io.calrovo.cdk

import io.calrovo.protocol.models.v0.CalrovoStream

/** A configuration that can't work; its message is shown to the user. */
class ConfigErrorException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)

/** Names a stream: its namespace (the dataset) and its name (the table). */
data class StreamIdentifier(val namespace: String?, val name: String) {
    override fun toString(): String = if (namespace == null) name else "$namespace.$name"

    companion object {
        fun from(stream: CalrovoStream): StreamIdentifier = StreamIdentifier(stream.namespace, stream.name)
    }
}

/*
 * Stand-in for the connector framework's data types (io.calrovo.cdk.data), which no registry
 * serves: written from the connector's calls.
 */
package io.calrovo.cdk.data

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.JsonNodeFactory

/** Writes a value as JSON. */
fun interface JsonEncoder<T> {
    fun encode(decoded: T): JsonNode
}

/** Writes JSON null whatever it is given. */
object NullCodec : JsonEncoder<Any?> {
    override fun encode(decoded: Any?): JsonNode = JsonNodeFactory.instance.nullNode()
}

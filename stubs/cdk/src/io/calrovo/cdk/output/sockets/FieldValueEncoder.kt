/*
 * Stand-in for the connector framework's FieldValueEncoder (io.calrovo.cdk.output.sockets), which
 * no registry serves: written from the connector's calls.
 */
package io.calrovo.cdk.output.sockets

import com.fasterxml.jackson.databind.JsonNode
import io.calrovo.cdk.data.JsonEncoder
import io.calrovo.cdk.data.NullCodec

/** A field's value with the encoder that writes it; null is written as JSON null. */
class FieldValueEncoder<T>(val fieldValue: T?, val jsonEncoder: JsonEncoder<in T>) {
    fun encode(): JsonNode = fieldValue?.let { jsonEncoder.encode(it) } ?: NullCodec.encode(null)
}

/*
 * Stand-in for the protocol models of the connector framework (io.calrovo.protocol.models.v0),
 * which no registry serves: only the messages and catalog types that the connector and the runner
 * use, read and written as JSON with Jackson.
 */
package io.calrovo.protocol.models.v0

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.JsonNode

@JsonIgnoreProperties(ignoreUnknown = true)
data class CalrovoStream(
    val name: String,
    val namespace: String? = null,
    @JsonProperty("json_schema") val jsonSchema: JsonNode? = null,
    @JsonProperty("supported_sync_modes") val supportedSyncModes: List<String> = listOf(),
)

@JsonIgnoreProperties(ignoreUnknown = true)
data class ConfiguredCalrovoStream(
    val stream: CalrovoStream,
    @JsonProperty("sync_mode") val syncMode: String = "full_refresh",
)

@JsonIgnoreProperties(ignoreUnknown = true)
data class ConfiguredCalrovoCatalog(val streams: List<ConfiguredCalrovoStream> = listOf())

data class CalrovoCatalog(val streams: List<CalrovoStream>)

data class ConnectorSpecification(val connectionSpecification: JsonNode)

data class ConnectionStatus(val status: String, val message: String? = null)

/** One line of the connector's output: exactly one of the other members is set, as [type] says. */
@JsonInclude(JsonInclude.Include.NON_NULL)
data class CalrovoMessage(
    val type: String,
    val spec: ConnectorSpecification? = null,
    val connectionStatus: ConnectionStatus? = null,
    val catalog: CalrovoCatalog? = null,
    val record: JsonNode? = null,
    val state: JsonNode? = null,
    val log: JsonNode? = null,
)

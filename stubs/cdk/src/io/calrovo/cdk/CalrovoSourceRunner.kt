/*
 * Stand-in for the connector framework's command-line runner, which no registry serves: it starts
 * a Micronaut ApplicationContext for one operation, hands the connector's beans what they inject,
 * and prints one JSON protocol message a line on stdout (the one data-channel medium it writes
 * to); logs go to stderr.
 */
package io.calrovo.cdk

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.github.victools.jsonschema.generator.OptionPreset
import com.github.victools.jsonschema.generator.SchemaGenerator
import com.github.victools.jsonschema.generator.SchemaGeneratorConfigBuilder
import com.github.victools.jsonschema.generator.SchemaVersion
import com.github.victools.jsonschema.module.jackson.JacksonModule
import com.github.victools.jsonschema.module.jackson.JacksonOption
import io.calrovo.cdk.command.FeatureFlag
import io.calrovo.cdk.command.SourceConfiguration
import io.calrovo.cdk.command.SourceConfigurationFactory
import io.calrovo.cdk.discover.MetadataQuerier
import io.calrovo.cdk.output.CatalogValidationFailureHandler
import io.calrovo.cdk.read.DefaultJdbcPartitionFactory
import io.calrovo.cdk.read.DefaultJdbcSharedState
import io.calrovo.cdk.read.JdbcPartitionsCreatorFactory
import io.calrovo.cdk.read.JdbcSelectQuerier
import io.calrovo.cdk.read.PartitionsCreatorFactory
import io.calrovo.cdk.read.PartitionsCreatorFactorySupplier
import io.calrovo.cdk.read.RecordSink
import io.calrovo.cdk.read.SelectQuerier
import io.calrovo.cdk.read.Stream
import io.calrovo.cdk.spec.IdentitySpecificationExtender
import io.calrovo.cdk.spec.SpecificationExtender
import io.calrovo.protocol.models.v0.CalrovoCatalog
import io.calrovo.protocol.models.v0.CalrovoMessage
import io.calrovo.protocol.models.v0.CalrovoStream
import io.calrovo.protocol.models.v0.ConfiguredCalrovoCatalog
import io.calrovo.protocol.models.v0.ConnectionStatus
import io.calrovo.protocol.models.v0.ConnectorSpecification
import io.github.oshai.kotlinlogging.KotlinLogging
import io.micronaut.context.ApplicationContext
import io.micronaut.core.order.OrderUtil
import io.micronaut.inject.qualifiers.Qualifiers
import java.io.File
import java.io.PrintStream
import java.time.Clock
import kotlin.system.exitProcess

private val log = KotlinLogging.logger {}

object CalrovoSourceRunner {
    private const val USAGE =
        "usage: --spec | --check --config FILE | --discover --config FILE | --read --config FILE --catalog FILE"

    val mapper: ObjectMapper = jacksonObjectMapper()

    /** Runs the command that [args] name and exits with its status. */
    fun main(args: Array<String>) {
        exitProcess(run(args, System.out, System.getenv(FeatureFlag.ENVIRONMENT_VARIABLE)))
    }

    /** Runs the command that [args] name, writing its messages to [out]; 0 on success. */
    fun run(args: Array<String>, out: PrintStream, featureFlags: String?): Int {
        val operation = args.firstOrNull()?.removePrefix("--")
        val options = args.drop(1).chunked(2).associate { it[0].removePrefix("--") to it.getOrNull(1) }
        if (operation !in listOf("spec", "check", "discover", "read") ||
            (operation != "spec" && options["config"] == null) ||
            (operation == "read" && options["catalog"] == null)
        ) {
            System.err.println(USAGE)
            return 2
        }
        val properties =
            mapOf(
                "calrovo.connector.operation" to operation,
                "calrovo.connector.data-channel.medium" to "STDIO",
                "calrovo.connector.data-channel.socket-paths" to "",
            )
        val emit = { message: CalrovoMessage ->
            synchronized(out) {
                out.println(mapper.writeValueAsString(message))
                out.flush()
            }
        }
        ApplicationContext.builder().properties(properties).start().use { context ->
            FeatureFlag.fromEnvironment(featureFlags).forEach {
                context.registerSingleton(FeatureFlag::class.java, it, Qualifiers.byName(it.name))
            }
            return try {
                when (operation) {
                    "spec" -> emit(CalrovoMessage("SPEC", spec = spec(context)))
                    "check" -> emit(CalrovoMessage("CONNECTION_STATUS", connectionStatus = check(context, options)))
                    "discover" -> emit(CalrovoMessage("CATALOG", catalog = discover(context, options)))
                    else -> read(context, options, emit)
                }
                0
            } catch (e: Exception) {
                log.error(e) { "The $operation failed." }
                emit(CalrovoMessage("TRACE", log = logNode("ERROR", e.message ?: e.toString())))
                1
            }
        }
    }

    private fun configurationFactory(context: ApplicationContext): Pair<SourceConfigurationFactory<Any, *>, Class<*>> {
        val definition = context.getBeanDefinition(SourceConfigurationFactory::class.java)
        @Suppress("UNCHECKED_CAST")
        val factory = context.getBean(definition) as SourceConfigurationFactory<Any, *>
        return factory to definition.getTypeParameters(SourceConfigurationFactory::class.java)[0]
    }

    private fun spec(context: ApplicationContext): ConnectorSpecification {
        val specificationClass = configurationFactory(context).second
        val generator =
            SchemaGenerator(
                SchemaGeneratorConfigBuilder(SchemaVersion.DRAFT_7, OptionPreset.PLAIN_JSON)
                    .with(JacksonModule(JacksonOption.RESPECT_JSONPROPERTY_REQUIRED))
                    .build()
            )
        val extender =
            context.findBean(SpecificationExtender::class.java).orElseGet { IdentitySpecificationExtender() }
        return extender(ConnectorSpecification(generator.generateSchema(specificationClass)))
    }

    /** Parses and checks the configuration file, and hands the configuration to the beans. */
    private fun configure(context: ApplicationContext, options: Map<String, String?>): SourceConfiguration {
        val (factory, specificationClass) = configurationFactory(context)
        val pojo =
            try {
                mapper.readValue(File(options["config"]!!), specificationClass)
            } catch (e: java.io.IOException) {
                throw ConfigErrorException("The configuration file can't be read: ${e.message}", e)
            }
        val configuration = factory.make(pojo)
        context.registerSingleton(SourceConfiguration::class.java, configuration)
        return configuration
    }

    private fun check(context: ApplicationContext, options: Map<String, String?>): ConnectionStatus =
        try {
            configure(context, options)
            val streams = context.getBean(MetadataQuerier::class.java).streamNames()
            log.info { "Found ${streams.size} tables and views." }
            ConnectionStatus("SUCCEEDED")
        } catch (e: Exception) {
            log.warn(e) { "The check failed." }
            ConnectionStatus("FAILED", e.message ?: e.toString())
        }

    private fun discover(context: ApplicationContext, options: Map<String, String?>): CalrovoCatalog {
        configure(context, options)
        val querier = context.getBean(MetadataQuerier::class.java)
        return CalrovoCatalog(
            querier.streamNames().map { id ->
                val properties = mapper.createObjectNode()
                querier.fields(id).forEach { properties.set<JsonNode>(it.id, it.type.jsonSchema) }
                val schema = mapper.createObjectNode().put("type", "object").set<ObjectNode>("properties", properties)
                CalrovoStream(id.name, id.namespace, schema, listOf("full_refresh"))
            }
        )
    }

    private fun read(context: ApplicationContext, options: Map<String, String?>, emit: (CalrovoMessage) -> Unit) {
        val configuration = configure(context, options)
        val catalog = mapper.readValue(File(options["catalog"]!!), ConfiguredCalrovoCatalog::class.java)
        val handler = CatalogValidationFailureHandler { stream, problem ->
            emit(CalrovoMessage("LOG", log = logNode("WARN", "Stream '$stream': $problem.")))
        }
        val querier = JdbcSelectQuerier(configuration)
        val sharedState = DefaultJdbcSharedState(configuration, querier)
        context.registerSingleton(ConfiguredCalrovoCatalog::class.java, catalog)
        context.registerSingleton(CatalogValidationFailureHandler::class.java, handler)
        context.registerSingleton(Clock::class.java, Clock.systemUTC())
        context.registerSingleton(SelectQuerier::class.java, querier)
        context.registerSingleton(DefaultJdbcSharedState::class.java, sharedState)
        context.registerSingleton(DefaultJdbcPartitionFactory::class.java, DefaultJdbcPartitionFactory(sharedState, handler))

        val metadata = context.getBean(MetadataQuerier::class.java)
        val known = metadata.streamNames().toSet()
        val suppliers = context.getBeansOfType(PartitionsCreatorFactorySupplier::class.java).sortedWith(OrderUtil.COMPARATOR)
        val factories: List<PartitionsCreatorFactory> =
            suppliers.map { it.get() } + context.getBeansOfType(JdbcPartitionsCreatorFactory::class.java)
        for (configured in catalog.streams) {
            val id = StreamIdentifier.from(configured.stream)
            if (id !in known) {
                handler.accept(id, "it is not in the source")
                continue
            }
            val fields = metadata.fields(id)
            val wanted = configured.stream.jsonSchema?.get("properties")?.fieldNames()?.asSequence()?.toList()
                ?: fields.map { it.id }
            wanted.filter { name -> fields.none { it.id == name } }
                .forEach { handler.accept(id, "column '$it' is not in the source") }
            val stream = Stream(id, fields.filter { it.id in wanted })
            val creator = factories.firstNotNullOfOrNull { it.make(stream) } ?: continue
            var count = 0L
            val sink = RecordSink { payload, changes ->
                val data = mapper.createObjectNode()
                payload.forEach { (field, value) -> data.set<JsonNode>(field, value.encode()) }
                val record = mapper.createObjectNode().put("namespace", id.namespace).put("stream", id.name)
                record.set<JsonNode>("data", data)
                record.put("emitted_at", System.currentTimeMillis())
                if (changes.isNotEmpty()) {
                    val list = record.putObject("meta").putArray("changes")
                    changes.forEach { (field, change) ->
                        list.addObject().put("field", field.id).put("change", change.change).put("reason", change.reason)
                    }
                }
                count++
                emit(CalrovoMessage("RECORD", record = record))
            }
            creator.run().forEach { it.run(sink) }
            val state = mapper.createObjectNode().put("type", "STREAM")
            val streamState = state.putObject("stream")
            streamState.putObject("stream_descriptor").put("name", id.name).put("namespace", id.namespace)
            streamState.putObject("stream_state")
            state.putObject("sourceStats").put("recordCount", count)
            emit(CalrovoMessage("STATE", state = state))
        }
    }

    private fun logNode(level: String, message: String): JsonNode =
        mapper.createObjectNode().put("level", level).put("message", message)
}

/*
 * Drives the Storage Read API path against an in-process gRPC read service defined here, which
 * serves Arrow batches encoded here. Row counts come from a local BigQueryStandInServer through
 * the JDBC querier. One test reads a base table end to end and checks the session request, the
 * decoded rows and the progress counter. The others run the availability probe against services
 * that deny, fail or allow, and check when the latch turns the Read API off. JUnit builds a new
 * instance for each test, so a latch marked in one test does not carry into the next.
 */
package io.calrovo.integrations.source.bigquery.readapi

import com.google.api.gax.core.NoCredentialsProvider
import com.google.api.gax.grpc.GrpcTransportChannel
import com.google.api.gax.rpc.FixedTransportChannelProvider
import com.google.cloud.bigquery.Field
import com.google.cloud.bigquery.StandardSQLTypeName
import com.google.cloud.bigquery.TableDefinition
import com.google.cloud.bigquery.storage.v1.ArrowRecordBatch
import com.google.cloud.bigquery.storage.v1.ArrowSchema
import com.google.cloud.bigquery.storage.v1.BigQueryReadClient
import com.google.cloud.bigquery.storage.v1.BigQueryReadGrpc
import com.google.cloud.bigquery.storage.v1.BigQueryReadSettings
import com.google.cloud.bigquery.storage.v1.CreateReadSessionRequest
import com.google.cloud.bigquery.storage.v1.ReadRowsRequest
import com.google.cloud.bigquery.storage.v1.ReadRowsResponse
import com.google.cloud.bigquery.storage.v1.ReadSession
import com.google.cloud.bigquery.storage.v1.ReadStream
import com.google.protobuf.ByteString
import io.calrovo.cdk.StreamIdentifier
import io.calrovo.cdk.discover.EmittedField
import io.calrovo.cdk.read.FieldValueChange
import io.calrovo.cdk.read.JdbcSelectQuerier
import io.calrovo.cdk.read.Stream
import io.calrovo.integrations.source.bigquery.BigQuerySourceConfiguration
import io.calrovo.integrations.source.bigquery.BigQuerySourceOperations
import io.calrovo.integrations.source.bigquery.BigQueryTableTypes
import io.calrovo.protocol.models.v0.CalrovoStream
import io.calrovo.protocol.models.v0.ConfiguredCalrovoCatalog
import io.calrovo.protocol.models.v0.ConfiguredCalrovoStream
import io.calrovo.stubs.bigquery.BigQueryStandInServer
import io.grpc.Status
import io.grpc.inprocess.InProcessChannelBuilder
import io.grpc.inprocess.InProcessServerBuilder
import io.grpc.stub.StreamObserver
import org.apache.arrow.memory.RootAllocator
import org.apache.arrow.vector.BigIntVector
import org.apache.arrow.vector.TimeStampMicroTZVector
import org.apache.arrow.vector.UInt1Vector
import org.apache.arrow.vector.VarCharVector
import org.apache.arrow.vector.VectorSchemaRoot
import org.apache.arrow.vector.VectorUnloader
import org.apache.arrow.vector.ipc.WriteChannel
import org.apache.arrow.vector.ipc.message.MessageSerializer
import org.apache.arrow.vector.types.TimeUnit
import org.apache.arrow.vector.types.pojo.ArrowType
import org.apache.arrow.vector.types.pojo.FieldType
import org.apache.arrow.vector.types.pojo.Schema
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.channels.Channels
import java.time.Clock
import java.time.Instant
import java.time.ZoneOffset
import java.util.UUID
import org.apache.arrow.vector.types.pojo.Field as ArrowField

/** The Storage Read API path, with a read service built here that serves Arrow batches made here. */
class BigQueryReadApiTest {
    private val operations = BigQuerySourceOperations()
    private val customers = StreamIdentifier("shop", "customers")
    /**
     * "demo" names the table's project and "jobs" the session's parent, as asserted below. The
     * option is on and no emulator is set, so the path stays in play until the latch is marked.
     */
    private val config =
        BigQuerySourceConfiguration("demo", "shop", "", "jobs", true, null, "STDIO", listOf(), BigQueryReadApiAvailability())
    /**
     * customers is a base table and customer_totals a view. This decides both which stream the
     * factory takes and which table the probe picks.
     */
    private val tableTypes =
        BigQueryTableTypes().apply {
            record(customers, TableDefinition.Type.TABLE)
            record(StreamIdentifier("shop", "customer_totals"), TableDefinition.Type.VIEW)
        }

    /** Answers a read session with one read stream per batch, or fails with [failure]. */
    private class ReadService(private val batches: List<ByteString>, private val failure: Status? = null) :
        BigQueryReadGrpc.BigQueryReadImplBase() {
        /**
         * Every createReadSession request is kept, including those answered with an error, so a
         * test can count calls.
         */
        val sessions = mutableListOf<CreateReadSessionRequest>()

        override fun createReadSession(request: CreateReadSessionRequest, observer: StreamObserver<ReadSession>) {
            sessions += request
            if (failure != null) return observer.onError(failure.asRuntimeException())
            val session = ReadSession.newBuilder().setArrowSchema(ArrowSchema.newBuilder().setSerializedSchema(ipc { MessageSerializer.serialize(it, SCHEMA) }))
            // Read stream i is named stream-i, so readRows can find its batch from that index.
            batches.indices.forEach { session.addStreams(ReadStream.newBuilder().setName("stream-$it")) }
            observer.onNext(session.build())
            observer.onCompleted()
        }

        override fun readRows(request: ReadRowsRequest, observer: StreamObserver<ReadRowsResponse>) {
            // Each read stream answers with its whole batch as a single response.
            val batch = batches[request.readStream.removePrefix("stream-").toInt()]
            observer.onNext(ReadRowsResponse.newBuilder().setArrowRecordBatch(ArrowRecordBatch.newBuilder().setSerializedRecordBatch(batch)).build())
            observer.onCompleted()
        }
    }

    private fun client(service: ReadService): BigQueryReadClient {
        // A fresh name for each client keeps the in-process servers apart, and directExecutor runs
        // each call on the caller's thread.
        val name = UUID.randomUUID().toString()
        InProcessServerBuilder.forName(name).directExecutor().addService(service).build().start()
        val channel = InProcessChannelBuilder.forName(name).directExecutor().build()
        return BigQueryReadClient.create(
            BigQueryReadSettings.newBuilder()
                .setTransportChannelProvider(FixedTransportChannelProvider.create(GrpcTransportChannel.create(channel)))
                .setCredentialsProvider(NoCredentialsProvider.create())
                .build()
        )
    }

    private fun field(name: String, type: StandardSQLTypeName) = EmittedField(name, operations.toFieldType(Field.of(name, type)))

    @Test
    fun `a base table is read through a read session on a snapshot, a value that fails to convert is nulled`() {
        // Two batches give two read streams, and so two partitions of 2 and 1 rows. The last row
        // has no name.
        val service = ReadService(listOf(batch(1L to "Ada", 2L to "Brook"), batch(3L to null)))
        val client = client(service)
        // The fixed clock makes this instant the snapshot time, which is checked against the
        // session below.
        val at = Instant.parse("2024-06-01T00:00:00Z")
        BigQueryStandInServer(0, File("stubs/bigquery/seed.sql")).use { server ->
            val querier = JdbcSelectQuerier(config.copy(emulatorHost = "http://127.0.0.1:${server.port}"))
            val progress = BigQueryReadApiProgressRegistry()
            val factory =
                BigQueryReadApiPartitionsCreatorFactory(
                    config, { client }, tableTypes,
                    BigQueryReadApiSnapshotQueries(operations, querier, Clock.fixed(at, ZoneOffset.UTC)),
                    progress, BigQueryReadApiConstants(),
                )
            val fields = listOf(field("id", StandardSQLTypeName.INT64), field("name", StandardSQLTypeName.STRING),
                field("signed_up", StandardSQLTypeName.TIMESTAMP), field("vip", StandardSQLTypeName.BOOL))
            val rows = mutableListOf<Pair<String, Map<EmittedField, FieldValueChange>>>()
            // make returns a creator because customers is a base table. run yields one reader per
            // read stream, and they run here in order.
            factory.make(Stream(customers, fields))!!.run().forEach { partition ->
                partition.run { payload, changes -> rows += fields.joinToString { payload.getValue(it.id).encode().toString() } to changes.toMap() }
            }

            // signed_up is id seconds past the epoch, so ids 1, 2 and 3 give 00:00:01 to 00:00:03
            // UTC. vip is written as an unsigned byte, a vector kind with no branch in
            // BigQueryArrowValues.value, and every row expects it null.
            assertEquals(listOf("1, \"Ada\", \"1970-01-01T00:00:01Z\", null", "2, \"Brook\", \"1970-01-01T00:00:02Z\", null", "3, null, \"1970-01-01T00:00:03Z\", null"), rows.map { it.first })
            // That null is reported on each row as a total deserialization failure of vip, and
            // nothing else is reported.
            assertTrue(rows.all { it.second == mapOf(fields[3] to FieldValueChange.DESERIALIZATION_FAILURE_TOTAL) })
            val session = service.sessions.single()
            assertEquals("projects/jobs", session.parent)
            assertEquals("projects/demo/datasets/shop/tables/customers", session.readSession.table)
            assertEquals(listOf("id", "name", "signed_up", "vip"), session.readSession.readOptions.selectedFieldsList)
            assertEquals(at.epochSecond, session.readSession.tableModifiers.snapshotTime.seconds)
            assertEquals(3L, progress.progress(customers)!!.expectedRows)
            // 2 rows from the first partition plus 1 from the second.
            assertEquals(3L, progress.progress(customers)!!.rowsRead.get())

            assertNull(factory.make(Stream(StreamIdentifier("shop", "customer_totals"), fields)), "a view goes to the query API")
            // Marking the shared latch takes the Read API out of play for any stream made
            // afterwards.
            config.readApiAvailability.markUnavailable("denied")
            assertNull(factory.make(Stream(customers, fields)), "a latched Read API is out of play")
        }
    }

    /**
     * The default query client throws an IllegalStateException, which the permission probe turns
     * into Inconclusive. Each client(service) call starts its own in-process server on the given
     * service.
     */
    private fun probe(config: BigQuerySourceConfiguration, catalog: List<String>, service: ReadService, bigquery: () -> com.google.cloud.bigquery.BigQuery = { error("no query job") }) {
        val streams = catalog.map { ConfiguredCalrovoStream(CalrovoStream(it, "shop", operationsSchema())) }
        val constants = BigQueryReadApiConstants()
        BigQueryReadApiAvailabilityProbe(BigQueryReadApiClients(config), ConfiguredCalrovoCatalog(streams), tableTypes, config.readApiAvailability, constants)
            .runOnce(BigQueryReadApiPermissionProbe(config, bigquery, { client(service) }, constants))
    }

    /**
     * The column schemas are empty objects; only the names id and name are given.
     */
    private fun operationsSchema() = io.calrovo.cdk.CalrovoSourceRunner.mapper.readTree("""{"properties": {"id": {}, "name": {}}}""")

    @Test
    fun `the probe latches the Read API off only when it is denied`() {
        val denied = ReadService(listOf(), Status.PERMISSION_DENIED)
        // With the view listed first, the probe still picks customers, the base table, and limits
        // the session to id.
        probe(config, listOf("customer_totals", "customers"), denied)
        assertEquals("projects/demo/datasets/shop/tables/customers", denied.sessions.single().readSession.table)
        assertEquals(listOf("id"), denied.sessions.single().readSession.readOptions.selectedFieldsList)
        assertFalse(config.readApiAvailability.isAvailable)
        assertTrue(config.readApiAvailability.reason!!.contains("denied on projects/demo/datasets/shop/tables/customers"))

        val open = config.copy(readApiAvailability = BigQueryReadApiAvailability())
        // A NOT_FOUND failure is inconclusive and a successful session is allowed, so neither
        // marks the latch.
        probe(open, listOf("customers"), ReadService(listOf(), Status.NOT_FOUND))
        probe(open, listOf("customers"), ReadService(listOf()))
        probe(open, listOf("customer_totals"), denied) // no base table: the query job fails, inconclusive
        assertTrue(open.readApiAvailability.isAvailable)
        // The call with only a view never reached the denying service, because the failed query
        // job ended that probe before any session.
        assertEquals(1, denied.sessions.size)
    }

    @Test
    fun `the probe is skipped with an emulator or with the option off`() {
        // An emulator host, or the option turned off, skips the probe before any session is asked
        // for, so even a denying service leaves the latch open.
        for (skipped in listOf(config.copy(emulatorHost = "http://127.0.0.1:1"), config.copy(useStorageReadApi = false))) {
            val service = ReadService(listOf(), Status.PERMISSION_DENIED)
            probe(skipped, listOf("customers"), service)
            assertTrue(service.sessions.isEmpty())
            assertTrue(skipped.readApiAvailability.isAvailable)
        }
    }

    companion object {
        /**
         * signed_up is a microsecond timestamp with a zone, so it loads as a
         * TimeStampMicroTZVector. vip is an unsigned 8-bit integer, not a bit.
         */
        private val SCHEMA =
            Schema(listOf(
                ArrowField.nullable("id", ArrowType.Int(64, true)),
                ArrowField.nullable("name", ArrowType.Utf8()),
                ArrowField("signed_up", FieldType.nullable(ArrowType.Timestamp(TimeUnit.MICROSECOND, "UTC")), null),
                ArrowField.nullable("vip", ArrowType.Int(8, false)),
            ))

        private fun ipc(write: (WriteChannel) -> Unit): ByteString =
            ByteString.copyFrom(ByteArrayOutputStream().also { write(WriteChannel(Channels.newChannel(it))) }.toByteArray())

        /** One Arrow record batch of (id, name) rows; signed_up is id seconds, vip is an unsigned byte. */
        private fun batch(vararg rows: Pair<Long, String?>): ByteString =
            RootAllocator().use { allocator ->
                VectorSchemaRoot.create(SCHEMA, allocator).use { root ->
                    rows.forEachIndexed { i, (id, name) ->
                        (root.getVector("id") as BigIntVector).setSafe(i, id)
                        // A null name leaves its slot unset, and the vector reads that slot as
                        // null.
                        name?.let { (root.getVector("name") as VarCharVector).setSafe(i, it.toByteArray()) }
                        (root.getVector("signed_up") as TimeStampMicroTZVector).setSafe(i, id * 1_000_000)
                        (root.getVector("vip") as UInt1Vector).setSafe(i, 1)
                    }
                    // The row count is set after all values are written, because setSafe doesn't
                    // set it and the unloader writes only that many rows.
                    root.rowCount = rows.size
                    // The unloaded batch is closed after it is serialized, and then the root and
                    // the allocator close in turn.
                    VectorUnloader(root).recordBatch.use { batch -> ipc { MessageSerializer.serialize(it, batch) } }
                }
            }
    }
}

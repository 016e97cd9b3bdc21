/*
 * Reads base tables through the Storage Read API while it is in play: one read session a stream,
 * on a snapshot of the table, each of its read streams a partition whose Arrow batches are decoded
 * into records. Other streams are left to the standard query API.
 */
package io.calrovo.integrations.source.bigquery.readapi

import com.google.cloud.bigquery.TableDefinition
import com.google.cloud.bigquery.TableId
import com.google.cloud.bigquery.storage.v1.BigQueryReadClient
import com.google.cloud.bigquery.storage.v1.CreateReadSessionRequest
import com.google.cloud.bigquery.storage.v1.DataFormat
import com.google.cloud.bigquery.storage.v1.ReadRowsRequest
import com.google.cloud.bigquery.storage.v1.ReadSession
import com.google.protobuf.Timestamp
import io.calrovo.cdk.discover.EmittedField
import io.calrovo.cdk.output.sockets.FieldValueEncoder
import io.calrovo.cdk.read.FieldValueChange
import io.calrovo.cdk.read.PartitionReader
import io.calrovo.cdk.read.PartitionsCreator
import io.calrovo.cdk.read.PartitionsCreatorFactory
import io.calrovo.cdk.read.Stream
import io.calrovo.integrations.source.bigquery.BigQuerySourceConfiguration
import io.calrovo.integrations.source.bigquery.BigQueryTableTypes
import org.apache.arrow.memory.RootAllocator
import org.apache.arrow.vector.VectorLoader
import org.apache.arrow.vector.VectorSchemaRoot
import org.apache.arrow.vector.ipc.ReadChannel
import org.apache.arrow.vector.ipc.message.MessageSerializer
import org.apache.arrow.vector.util.ByteArrayReadableSeekableByteChannel

/**
 * Decides, stream by stream, whether a base table is read through the Storage Read API, and builds
 * its partitions. The read client is reached through a function at each use, so the creator and
 * every partition reader ask for it again; the secondary constructor passes one that reads the
 * holder's readClient property each time.
 */
class BigQueryReadApiPartitionsCreatorFactory(
    private val config: BigQuerySourceConfiguration,
    private val readClient: () -> BigQueryReadClient,
    private val tableTypes: BigQueryTableTypes,
    private val snapshotQueries: BigQueryReadApiSnapshotQueries,
    private val progress: BigQueryReadApiProgressRegistry,
    private val constants: BigQueryReadApiConstants,
) : PartitionsCreatorFactory {

    /** The form that the bean definition calls: the clients holder's configuration and read client. */
    constructor(
        clients: BigQueryReadApiClients,
        tableTypes: BigQueryTableTypes,
        snapshotQueries: BigQueryReadApiSnapshotQueries,
        progress: BigQueryReadApiProgressRegistry,
        constants: BigQueryReadApiConstants,
    ) : this(clients.config, { clients.readClient }, tableTypes, snapshotQueries, progress, constants)

    override fun make(stream: Stream): PartitionsCreator? {
        // A null result leaves the stream to the next factory in order. That happens when the Read
        // API is out of play, or when the stream's type is anything but TABLE, so a view or a
        // stream with no recorded type goes to the standard query API.
        if (!config.readApiInPlay || tableTypes.typeOf(stream.id) != TableDefinition.Type.TABLE) return null
        // Nothing below runs until the creator itself runs, so the snapshot time is taken then,
        // not when make is called.
        return PartitionsCreator {
            val at = snapshotQueries.snapshotTime()
            // The same instant feeds the row count and the session's snapshot, so the expected
            // rows match what the read streams return. Starting the same stream again replaces its
            // counter.
            val streamProgress = progress.start(stream.id, snapshotQueries.rowCount(stream.id, at))
            // The table's project is projectId while the session's parent uses jobProjectId. A
            // stream with no namespace falls back to the configured dataset.
            val table = TableId.of(config.projectId, stream.id.namespace ?: config.datasetId, stream.id.name)
            // Only the stream's field ids are selected, in its order, and the snapshot keeps both
            // the seconds and the nanos of the instant.
            val session =
                ReadSession.newBuilder()
                    .setTable(BigQueryReadApiPermissionProbe.qualifiedName(table))
                    .setDataFormat(DataFormat.ARROW)
                    .setReadOptions(ReadSession.TableReadOptions.newBuilder().addAllSelectedFields(stream.fields.map { it.id }))
                    .setTableModifiers(
                        ReadSession.TableModifiers.newBuilder()
                            .setSnapshotTime(Timestamp.newBuilder().setSeconds(at.epochSecond).setNanos(at.nano))
                    )
            // maxStreamCount only caps the read streams. Each stream the service returns becomes
            // one partition below.
            val created =
                readClient().createReadSession(
                    CreateReadSessionRequest.newBuilder()
                        .setParent("projects/${config.jobProjectId}")
                        .setReadSession(session)
                        .setMaxStreamCount(constants.maxStreamCount)
                        .build()
                )
            // The schema is decoded once per session and shared, and each partition builds its own
            // root from it.
            val arrowSchema =
                MessageSerializer.deserializeSchema(
                    ReadChannel(ByteArrayReadableSeekableByteChannel(created.arrowSchema.serializedSchema.toByteArray()))
                )
            // Each reader has its own allocator and root, and use closes both when the stream ends
            // or a call throws.
            created.streamsList.map { readStream ->
                PartitionReader { sink ->
                    RootAllocator().use { allocator ->
                        VectorSchemaRoot.create(arrowSchema, allocator).use { root ->
                            val decoder = BigQueryArrowRecordDecoder(root, stream.fields)
                            // The same two maps go to the sink for every row, so a sink that keeps
                            // either past its call must copy it.
                            val payload = mutableMapOf<String, FieldValueEncoder<*>>()
                            val changes = mutableMapOf<EmittedField, FieldValueChange>()
                            val request = ReadRowsRequest.newBuilder().setReadStream(readStream.name).build()
                            for (response in readClient().readRowsCallable().call(request)) {
                                val bytes = response.arrowRecordBatch.serializedRecordBatch.toByteArray()
                                // The root takes this batch's buffers and row count in place of
                                // the previous batch's, and the batch is closed once it is loaded.
                                MessageSerializer.deserializeRecordBatch(ReadChannel(ByteArrayReadableSeekableByteChannel(bytes)), allocator)
                                    .use { batch -> VectorLoader(root).load(batch) }
                                for (row in 0 until decoder.rowCount) {
                                    decoder.decode(row, payload, changes)
                                    sink.accept(payload, changes)
                                }
                                // The counter is shared by all partitions of the stream. With
                                // partitions of 2 and 1 rows, the log shows a running total that
                                // reaches 3 of the expected 3, whichever finishes first.
                                val read = streamProgress.rowsRead.addAndGet(decoder.rowCount.toLong())
                                log.info { "Read $read of ${streamProgress.expectedRows} rows of '${stream.id}'." }
                            }
                        }
                    }
                }
            }
        }
    }
}

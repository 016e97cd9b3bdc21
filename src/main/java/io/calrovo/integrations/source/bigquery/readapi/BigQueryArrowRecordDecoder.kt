/*
 * Builds one Column per emitted field, resolving its Arrow vector by field id and casting its JSON
 * encoder. decode then fills the caller's payload and changes maps for one row index at a time.
 * Callers loop row from 0 to rowCount minus one and may reuse the same maps. Column state is kept
 * for the decoder's lifetime.
 */
package io.calrovo.integrations.source.bigquery.readapi

import io.calrovo.cdk.data.JsonEncoder
import io.calrovo.cdk.data.NullCodec
import io.calrovo.cdk.discover.EmittedField
import io.calrovo.cdk.output.sockets.FieldValueEncoder
import io.calrovo.cdk.read.FieldValueChange
import io.github.oshai.kotlinlogging.KotlinLogging
import org.apache.arrow.vector.FieldVector
import org.apache.arrow.vector.VectorSchemaRoot

/**
 * Module-internal logger used by the Arrow record decoder and the rest of the package, named from
 * this file.
 */
internal val log = KotlinLogging.logger {}

/**
 * Decodes the rows of one Arrow [VectorSchemaRoot] into the CDK's field-by-field buffers.
 * Decoding is lenient: a value that cannot be converted is emitted as null and reported as a
 * `DESERIALIZATION_FAILURE_TOTAL` field change (logged once per column), rather than failing the
 * whole batch.
 */
class BigQueryArrowRecordDecoder(
    private val root: VectorSchemaRoot,
    private val fields: List<EmittedField>,
) {

    /**
     * A vector is looked up only here, so a missing one stays null and that field is null on every
     * row.
     */
    private val columns: List<Column> =
        fields.map { field ->
            val vector = root.getVector(field.id)
            if (vector == null) {
                log.warn {
                    "Column '${field.id}' is absent from the Arrow schema; emitting NULL."
                }
            }
            Column(field, vector)
        }

    val rowCount: Int
        get() = root.rowCount

    fun decode(
        row: Int,
        payload: MutableMap<String, FieldValueEncoder<*>>,
        changes: MutableMap<EmittedField, FieldValueChange>,
    ) {
        // changes is cleared on each call so failures from an earlier row are not reported again,
        // while payload entries are overwritten by field id.
        changes.clear()
        columns.forEach { column ->
            val vector = column.vector
            // A missing vector and an Arrow null both become a null value written with the
            // column's own encoder.
            if (vector == null || vector.isNull(row)) {
                payload[column.field.id] = FieldValueEncoder<Any>(null, column.encoder)
                return@forEach
            }
            try {
                val value = BigQueryArrowValues.value(vector, row, column.field.type)
                payload[column.field.id] = FieldValueEncoder(value, column.encoder)
            } catch (ex: RuntimeException) {
                if (!column.hasLoggedError) {
                    log.warn(ex) { "Error converting Arrow value of column '${column.field.id}'." }
                    column.hasLoggedError = true
                }
                // The field is reported on every failing row, even after its warning has been
                // logged.
                changes[column.field] = FieldValueChange.DESERIALIZATION_FAILURE_TOTAL
                // NullCodec is used here instead of the column encoder, since no converted value
                // exists.
                payload[column.field.id] = FieldValueEncoder<Any>(null, NullCodec)
            }
        }
    }

    private class Column(
        val field: EmittedField,
        val vector: FieldVector?,
    ) {
        @Suppress("UNCHECKED_CAST")
        val encoder: JsonEncoder<in Any?> = field.type.jsonEncoder as JsonEncoder<in Any?>

        /**
         * Set once per column, so at most one warning is logged per column for this decoder,
         * however many rows fail.
         */
        var hasLoggedError: Boolean = false
    }
}

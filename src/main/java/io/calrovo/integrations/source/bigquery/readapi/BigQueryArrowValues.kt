/*
 * Converts one value of an Arrow vector, as the Storage Read API sends each BigQuery type, to the
 * value that the field's JSON encoder takes.
 */
package io.calrovo.integrations.source.bigquery.readapi

import io.calrovo.cdk.discover.FieldType
import org.apache.arrow.vector.BigIntVector
import org.apache.arrow.vector.BitVector
import org.apache.arrow.vector.DateDayVector
import org.apache.arrow.vector.Decimal256Vector
import org.apache.arrow.vector.DecimalVector
import org.apache.arrow.vector.FieldVector
import org.apache.arrow.vector.Float8Vector
import org.apache.arrow.vector.TimeMicroVector
import org.apache.arrow.vector.TimeStampMicroTZVector
import org.apache.arrow.vector.TimeStampMicroVector
import org.apache.arrow.vector.VarBinaryVector
import org.apache.arrow.vector.VarCharVector
import org.apache.arrow.vector.complex.ListVector
import org.apache.arrow.vector.complex.StructVector
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneOffset
import java.util.Base64

object BigQueryArrowValues {
    /**
     * The value at [row] of [vector], which is not null there, for a field of [type]; a vector of
     * a kind that BigQuery doesn't send throws.
     */
    fun value(vector: FieldVector, row: Int, @Suppress("UNUSED_PARAMETER") type: FieldType<*>): Any =
        when (vector) {
            is BigIntVector -> vector.get(row)
            is Float8Vector -> vector.get(row)
            is BitVector -> vector.get(row) == 1
            is DecimalVector -> vector.getObject(row)
            is Decimal256Vector -> vector.getObject(row)
            is DateDayVector -> LocalDate.ofEpochDay(vector.get(row).toLong())
            is TimeMicroVector -> LocalTime.ofNanoOfDay(vector.get(row) * 1000)
            is TimeStampMicroTZVector -> micros(vector.get(row)).atOffset(ZoneOffset.UTC)
            is TimeStampMicroVector -> micros(vector.get(row)).atOffset(ZoneOffset.UTC).toLocalDateTime()
            is VarBinaryVector -> Base64.getEncoder().encodeToString(vector.get(row))
            is VarCharVector -> vector.getObject(row).toString()
            // A repeated or record column, read as its JSON text as the standard query path reads it.
            is ListVector, is StructVector -> vector.getObject(row).toString()
            else -> throw IllegalArgumentException("Arrow vector ${vector.javaClass.simpleName} is not supported")
        }

    private fun micros(value: Long): Instant = Instant.ofEpochSecond(Math.floorDiv(value, 1_000_000L), Math.floorMod(value, 1_000_000L) * 1000)
}

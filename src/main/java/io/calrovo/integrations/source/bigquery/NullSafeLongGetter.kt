/*
 * Converts a value to Long: numbers through toLong, which drops any fraction, and anything else by
 * parsing its string form.
 */
package io.calrovo.integrations.source.bigquery

data object NullSafeLongGetter :
    NullSafeGetter<Long>(
        { value ->
            when (value) {
                is Number -> value.toLong()
                else -> value.toString().toLong()
            }
        },
    )

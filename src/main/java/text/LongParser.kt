/*
 * Parses decimal longs, returning null for empty, malformed or out-of-range input instead of
 * throwing.
 */
package text

open class LongParser : StringOps() {

    companion object {

        /**
        * Parses a decimal long from the string. Like [Long.parseLong], but returns null instead of throwing
        * an exception if the string isn't a valid long.
        */
        @JvmStatic
        fun parseLong(string: String): Long? {
            val length = string.length
            if (length == 0) return null
            val firstChar = string[0]
            var index: Int
            var radix: Int
            var negative: Boolean
            val maxValue: Long

            val c = firstChar - '0'
            // A first character below '0' must be a sign followed by digits. A lone sign or any
            // other character gives null.
            if (c < 0) {
                if (length == 1)
                    return null
                if (firstChar == '-') {
                    negative = true
                    // Digits are accumulated as a negative number, so Long.MIN_VALUE fits even
                    // though its magnitude is one larger than MAX_VALUE. The sign is flipped at
                    // the end.
                    maxValue = Long.MIN_VALUE
                } else if (firstChar == '+') {
                    negative = false
                    maxValue = -Long.MAX_VALUE
                } else {
                    return null
                }
                index = 1
            } else {
                negative = false
                index = 0
                maxValue = -Long.MAX_VALUE
            }
            radix = 10
            val multmax = maxValue / radix
            var result:Long = 0L
            while (index < length) {
                // Character.digit also accepts non-ASCII decimal digits. A character above '9'
                // takes the unsigned branch and fails here.
                val digit = Character.digit(string[index].toInt(), radix)
                if (digit < 0) {
                    return null
                }
                // A result below multmax would overflow on the multiply. The next check catches
                // overflow from subtracting the digit, so "9223372036854775808" returns null there
                // while "-9223372036854775808" parses.
                if (result < multmax) {
                    return null
                }
                result *= radix.toLong()
                val longDigit = digit.toLong()
                if (result < maxValue + longDigit) {
                    return null
                }
                result -= longDigit
                index++
            }
            return if (negative) result else -result
        }

    }
}

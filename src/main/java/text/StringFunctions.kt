package text

open class StringFunctions : LongParser() {

    companion object {

        /** Like [String.regionMatches]; the case-sensitive form is used when [ignoreCase] is false. */
        @JvmStatic
        fun regionMatchesAt(text: String, offset: Int, other: String, otherOffset: Int, length: Int,
                            ignoreCase: Boolean): Boolean {
            return if (ignoreCase) text.regionMatches(offset, other, otherOffset, length,
              ignoreCase) else text.regionMatches(offset, other, otherOffset, length)
        }

        /**
         * Returns a copy of [thiz] with every occurrence of [old] replaced by [new].
         *
         * @see [String.replace]
         */
        @JvmStatic
        fun replace(thiz: String, old: String, new: String): String {
            var i = 0
            var nextIndex: Int
            // With no match, the same instance is returned unchanged.
            if (thiz.indexOf(old).also { nextIndex = it } < 0) {
                return thiz
            }
            // An empty old advances one char per step, so new goes between every char and at both
            // ends: replace("ab", "", "-") gives "-a-b-".
            val increment = if (old.length < 1) 1 else old.length
            // Sized for a single replacement; the builder grows when there are more.
            val capacity = thiz.length - old.length + new.length
            if (capacity < 0) {
                // The estimated result length overflowed Int.
                throw OutOfMemoryError()
            }
            var builder = StringBuilder(capacity)
            do {
                builder = builder.append(thiz, i, nextIndex).append(new)
                i = nextIndex + old.length

                // Only an empty old can match at the end. indexOf past the end keeps returning the
                // length, so without this the loop never ends.
                if (nextIndex >= thiz.length)
                    break
            } while (thiz.indexOf(old, nextIndex + increment).also { nextIndex = it } > 0)

            return builder.append(thiz, i, thiz.length).toString()
        }

        /** Returns true if this string starts with [prefix]. */
        @JvmStatic
        fun String.hasPrefix(prefix: String): Boolean = startsWith(prefix, ignoreCase = false)

        /** Returns true if this string ends with [suffix]. */
        @JvmStatic
        fun String.hasSuffix(suffix: String): Boolean = endsWith(suffix, ignoreCase = false)

        /**
         * Two nulls are equal; a null and a non-null never are.
         */
        @JvmStatic
        fun equalsOrIgnoreCase(a: String?, b: String?, ignoreCase: Boolean): Boolean {
            return when {
                a == null -> b == null
                ignoreCase -> a.equals(b, ignoreCase = true) // Null-safe overload.
                else -> a == b
            }
        }
    }
}

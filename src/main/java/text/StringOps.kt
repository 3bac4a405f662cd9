/*
 * Empty open class placed between TextBase and LongParser in the text class chain.
 */
package text

open class StringOps : TextBase()

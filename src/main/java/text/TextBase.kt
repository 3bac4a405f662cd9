/*
 * Empty open class at the root of the text classes' inheritance chain.
 */
package text

open class TextBase

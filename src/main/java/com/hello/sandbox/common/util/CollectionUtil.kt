package com.hello.sandbox.common.util

/**
 * Collection helpers that accept a missing collection.
 */
object CollectionUtil {

    /** The first element matching, or null. */
    @JvmStatic
    fun <T> find(collection: Collection<T>?, predicate: (T) -> Boolean): T? {
        return collection?.firstOrNull(predicate)
    }

    @JvmStatic
    fun <T> exists(collection: Collection<T>?, predicate: (T) -> Boolean): Boolean {
        return find(collection, predicate) != null
    }

    /** Same size and each pair at the same index the same by [same]; two missing lists are equal. */
    @JvmStatic
    fun <A, B> equals(first: List<A>?, second: List<B>?, same: (A, B) -> Boolean): Boolean {
        if (first == null || second == null) return first == null && second == null
        if (first.size != second.size) return false
        return first.indices.all { same(first[it], second[it]) }
    }
}

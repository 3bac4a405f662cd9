/*
 * Base class for lock-free doubly linked nodes whose next and prev links change only through
 * atomic field updaters. A null next link marks the tail. MiscUtils.CLOSED in the next slot marks
 * a closed list: getNext hides it by returning null, while nextOrClosed exposes it. Subclasses
 * report whether a node is logically removed. remove then unlinks such a node physically, splicing
 * its nearest live neighbours together with compare-and-set and retrying when a neighbour is
 * removed at the same time.
 */
package app.support

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

abstract class LinkedNode<N : LinkedNode<N>>(prev: N?) {
    companion object {
        /**
         * The updaters find the private volatile _next and _prev fields by name, so renaming
         * either field makes newUpdater throw when the class loads.
         */
        @JvmField
        val NEXT_UPDATER = AtomicReferenceFieldUpdater.newUpdater(LinkedNode::class.java, Any::class.java, "_next")
        @JvmField
        val PREV_UPDATER = AtomicReferenceFieldUpdater.newUpdater(LinkedNode::class.java, Any::class.java, "_prev")

        /** Returns the raw next reference, which may be the closed marker. */
        @JvmStatic
        fun nextOrClosed(node: LinkedNode<*>): Any? {
            return NEXT_UPDATER.get(node)
        }
    }
    @Volatile
    private var _next: Any? = null
    @Volatile
    private var _prev: Any? = prev
    @Suppress("UNCHECKED_CAST")
    fun getNext(): N? {
        val result = NEXT_UPDATER.get(this)
        return if (result === MiscUtils.CLOSED) null else result as N?
    }
    fun clearPrev() {
        // lazySet publishes the null without a full fence, so other threads may briefly still read
        // the old predecessor.
        PREV_UPDATER.lazySet(this, null)
    }
    @Suppress("UNCHECKED_CAST")
    fun getPrev(): N? {
        return PREV_UPDATER.get(this) as N?
    }
    abstract fun isRemoved(): Boolean
    val isTail: Boolean get() = getNext() == null
    @Suppress("UNCHECKED_CAST")
    fun remove() {
        // The tail is never unlinked; findSegment calls remove again on a removed node once it has
        // installed a successor after it.
        if (isTail) return
        loop@while (true) {
            // Find an unmarked predecessor (or head sentinel)
            var predecessor = getPrev()
            // Walks back past removed nodes; null means no live predecessor remains.
            while (predecessor != null && predecessor.isRemoved()) {
                predecessor = PREV_UPDATER[predecessor] as N?
            }
            // find an unmarked successor (or tail sentinel)
            var successor = getNext()!!
            while (successor.isRemoved()) {
                // Stops at the last node even if it is removed, because the tail is kept.
                successor = successor.getNext() ?: break
            }
            // move predecessor to point to successor
            while (true) {
                val expectedPredecessor = PREV_UPDATER[successor]
                // A successor whose prev is already null keeps null instead of gaining a link
                // again.
                val newPredecessor = if (expectedPredecessor == null) null else predecessor
                var updated = false
                while (true) {
                    if (PREV_UPDATER.compareAndSet(successor, expectedPredecessor, newPredecessor)) {
                        updated = true
                        break
                    }
                    // Retries the CAS only while prev still holds the expected value; otherwise
                    // the outer loop reads it again.
                    if (PREV_UPDATER[successor] !== expectedPredecessor) {
                        break
                    }
                }
                if (updated) {
                    predecessor?.let { NEXT_UPDATER[it] = successor }
                    if (successor.isRemoved() && !successor.isTail || predecessor != null && predecessor.isRemoved()) {
                        // a neighbour was removed meanwhile and needs cleanup
                        continue@loop
                    }
                    return
                }
            }
        }
    }
}

package app.support

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class LinkedNodeTest {
    private class Node(id: Long, prev: Segment?) : Segment(id, prev) {
        var removed = false
        override fun isRemoved() = removed
    }

    private fun chain(count: Int): List<Node> {
        val nodes = mutableListOf(Node(0, null))
        repeat(count - 1) { nodes += MiscUtils.findSegment(nodes[0], nodes.size.toLong()) { id, prev -> Node(id, prev) } as Node }
        return nodes
    }

    @Test
    fun removedNodesAreUnlinkedButNeverTheTail() {
        val (a, b, c) = chain(3)
        b.removed = true
        b.remove()
        assertSame(c, a.getNext())
        assertSame(a, c.getPrev())

        // A removed tail stays linked until a successor is appended, which unlinks it.
        c.removed = true
        c.remove()
        assertSame(c, a.getNext())
        val d = MiscUtils.findSegment(a, 2) { id, prev -> Node(id, prev) } as Node
        assertEquals(3L, d.id)
        assertSame(d, a.getNext())
        assertSame(a, d.getPrev())

        // A closed list reports no successor and finds no segment past its end.
        LinkedNode.NEXT_UPDATER.set(d, MiscUtils.CLOSED)
        assertNull(d.getNext())
        assertSame(MiscUtils.CLOSED, MiscUtils.findSegment(d, 4) { id, prev -> Node(id, prev) })
    }
}

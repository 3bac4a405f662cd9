package app.support

/**
 * A node of the list that MiscUtils.findSegment walks and extends; ids rise by one along the list.
 */
abstract class Segment(val id: Long, prev: Segment?) : LinkedNode<Segment>(prev)

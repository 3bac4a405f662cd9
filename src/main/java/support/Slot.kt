package support

/** One place in a select that a handler is told about. */
class Slot<T>

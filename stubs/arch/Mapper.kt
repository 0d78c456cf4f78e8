// Stand-in for a library function type (datatransport's SQLiteEventStore.Function) that the merged
// callbacks in app/bootstrap implement. Only the member they override.
package arch

/**
 * datatransport's Function is generic in its input and result; this one takes and gives Any?.
 */
interface Mapper {
    fun apply(obj: Any?): Any?
}

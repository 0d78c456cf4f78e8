// Stand-ins for datatransport's event store pieces (SQLiteEventStore, its Function/Producer,
// EventStore, ClientHealthMetricsStore, SchemaManager), named as app/bootstrap's merged callbacks
// use them. Only the members they call.
package persistence

import transport.EncodingFormat

interface EventStore {
    fun interface Transform {
        fun apply(obj: Any?): Any?
    }

    fun interface DatabaseProducer {
        fun getDatabase(): Any?
    }

    companion object {
        @JvmField
        val DEFAULT_ENCODING = EncodingFormat("proto")
    }
}

interface EventStorage {
    fun cleanUp(): Any?
}

interface MetricsStorage {
    fun loadMetrics(): Any?
}

interface SchemaHelper {
    fun getWritableDatabase(): Any?
}

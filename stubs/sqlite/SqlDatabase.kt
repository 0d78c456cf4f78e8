// Stand-in for the database handle that datatransport's lambdas (merged into app/bootstrap)
// receive; only the members they call.
package sqlite

interface SqlDatabase {
    fun execSQL(sql: String)
    fun getStatus(): Any?
}

// Stand-in for the IAA library's task-queue listener type that TypedCallback implements (no
// member is called).
package iaatask

class IaaTaskQueue {
    interface Listener
}

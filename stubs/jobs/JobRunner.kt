// Stand-in for a library job runner and its callback type that TypedCallback names (no member is
// called).
package jobs

class JobRunner {
    interface Callback
}

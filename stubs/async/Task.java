// Stands for kotlinx.coroutines.Job under the decompiled name (holds the real job).
package async;

import java.util.concurrent.CancellationException;
import kotlinx.coroutines.Job;

public final class Task {
    public final Job job;

    public Task(Job job) {
        this.job = job;
    }

    /** Job.cancel(cause). */
    public void cancel(CancellationException cause) {
        job.cancel(cause);
    }
}

/*
 * Completion callback for one read of the first-login node. It writes the server timestamp only
 * into a node that the read found empty.
 */
package data

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.ServerValue

/**
 * Reads user/<uid>/first_login after a Firebase sign-in and, when the node is still empty, stores
 * the server time there, so the first login of the account is recorded once.
 */
object FirstLoginListener : OnCompleteListener<DataSnapshot> {
    override fun onComplete(task: Task<DataSnapshot>) {
        // isSuccessful is tested first because reading result on a failed task throws.
        if (task.isSuccessful && !task.result.exists()) {
            task.result.ref.setValue(ServerValue.TIMESTAMP)
        }
    }
}

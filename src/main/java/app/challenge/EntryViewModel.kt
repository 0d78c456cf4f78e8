/*
 * Exposes the database's players flow to the UI as lifecycle-aware LiveData.
 */
package app.challenge

import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import com.galrafen.klondike.app.db.LocalDatabase

class EntryViewModel : ViewModel() {

    val players = LocalDatabase.playersFlow.asLiveData()
}

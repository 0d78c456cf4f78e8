/*
 * Exposes the database's ticket state as LiveData. Each value from the flow is copied in while the
 * view model's scope is active.
 */
package app.callbacks

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import app.daily.TicketStatus
import com.galrafen.klondike.app.db.LocalDatabase

class LocalDatabaseViewModel : ViewModel() {
    val gamesLiveData: LiveData<TicketStatus> = MutableLiveData<TicketStatus>().also { data ->
        viewModelScope.launch { LocalDatabase.ticketState.collect { data.value = it } }
    }
}

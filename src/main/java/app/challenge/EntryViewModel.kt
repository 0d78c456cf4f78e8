package app.challenge

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.daily.TicketStatus
import com.galrafen.klondike.app.db.LocalDatabase
import kotlinx.coroutines.launch

class EntryViewModel : ViewModel() {

    /**
     * Follows LocalDatabase.ticketState for as long as the view model lives.
     */
    val players = MutableLiveData<TicketStatus>().also { live -> viewModelScope.launch { LocalDatabase.ticketState.collect { live.value = it } } }
}

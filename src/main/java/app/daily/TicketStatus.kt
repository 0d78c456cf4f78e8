package app.daily

/** Ticket count with its last fill time, limit and refill interval */
data class TicketStatus(val num: Int, val prevFill: Long, val limit: Int, val refillMillis: Long)

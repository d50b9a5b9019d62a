package com.daldato.shared.services

/** Advances the stored clock past both its last value and the current time. */
internal class GroupClockStamp(
    private val service: GroupMessagingService,
) : (LocalServiceState) -> Long {
    override fun invoke(s: LocalServiceState): Long {
        // Stamps stay strictly increasing even if time goes back: clock 10, now 7 gives 11.
        // addExact throws rather than wrapping at Long.MAX_VALUE.
        s.clock = Math.addExact(maxOf(s.clock, service.now()), 1L)
        return s.clock
    }
}

package com.daldato.shared.services

/** Route inbound messages into the app-call service's command queue. */
internal class InboundCommandSink(
    private val appCall: AppCallService,
) : (String, String) -> Unit by ({ kind, envelope ->
    appCall.commands.add(AppCallService.Command.Inbound(kind, envelope))
})

package net.evvotec.anymeeting.janus.data.request.session

import net.evvotec.anymeeting.janus.data.request.JanusRequest

/**
 * KeepAliveRequest keeps the Janus session [sessionId] from expiring.
 */
class KeepAliveRequest(sessionId: Long) : JanusRequest("keepalive", sessionId)

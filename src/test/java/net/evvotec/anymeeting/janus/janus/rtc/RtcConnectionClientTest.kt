/*
 * Runs two participants through StubServer's Janus endpoint and checks that the guest's call stats
 * count the host's video. join connects a JanusClient over a websocket, creates a session,
 * attaches a handle, joins the room, starts RtcConnectionClient on that handle, then moves a
 * lifecycle to RESUMED so the stats timer runs. Stats arrive on the scope's single thread and are
 * read by the test thread, hence the concurrent list.
 */
package net.evvotec.anymeeting.janus.janus.rtc

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import net.evvotec.anymeeting.janus.client.JanusClient
import net.evvotec.anymeeting.janus.data.model.stats.CallStatsReport
import net.evvotec.anymeeting.janus.data.request.JanusRequest
import net.evvotec.anymeeting.stub.StubServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RtcConnectionClientTest {
    /**
     * A new server and scope are made per test instance; tearDown cancels the scope before closing
     * the server.
     */
    private val server = StubServer.start(0)
    private val scope = CoroutineScope(Executors.newSingleThreadExecutor().asCoroutineDispatcher())

    @After
    fun tearDown() {
        scope.cancel()
        server.close()
    }

    /** Joins the meeting as [email] and starts its call; returns the stats it reports. */
    private fun join(email: String, camera: Boolean): List<CallStatsReport> = runBlocking(scope.coroutineContext) {
        val janus = JanusClient().apply { connect("ws://${server.host}/janus") }
        // Each request waits for its reply, because the session and handle ids are read from the
        // replies of the requests before.
        fun send(request: JanusRequest) = runBlocking { janus.send(request, JSONObject::class.java) }
        val session = send(JanusRequest("create")).getJSONObject("data").getLong("id")
        val handle = send(JanusRequest("attach", session)).getJSONObject("data").getLong("id")
        send(JanusRequest("message", session, handle,
            JSONObject().put("request", "join").put("room", "111222333").put("display", email).put("email", email)))
        val reports = CopyOnWriteArrayList<CallStatsReport>()
        // The callback adds every stats report of this connection to the list that join returns.
        val rtc = RtcConnectionClient(RuntimeEnvironment.getApplication(), scope, { reports += it }, videoQuality = 1)
        rtc.start(janus, session, handle, microphoneEnabled = true, cameraEnabled = camera)
        val owner = object : LifecycleOwner {
            // createUnsafe skips the main-thread check, so the state can be changed from the
            // scope's thread.
            val registry = LifecycleRegistry.createUnsafe(this)
            override fun getLifecycle(): Lifecycle = registry
        }
        owner.registry.addObserver(rtc.callStatsTimer)
        owner.registry.currentState = Lifecycle.State.RESUMED
        reports
    }

    @Test
    fun receivesTheOthersVideo() {
        join("alice@example.com", camera = true)
        val guestReports = join("guest@example.com", camera = false)
        val deadline = System.currentTimeMillis() + 15_000
        // Polls every 100 ms for up to 15 s; if still empty, last() below throws and the test
        // fails.
        while (guestReports.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(100)
        // the guest's publisher, subscriber and the host's video
        assertEquals(3, guestReports.last().connections)
    }
}

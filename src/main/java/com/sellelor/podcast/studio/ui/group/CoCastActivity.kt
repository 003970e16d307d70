/*
 * Moves one session from setup to end: each button first registers the user, then creates or
 * joins, and enterRoom swaps the setup view for the room view, starts the sender thread and begins
 * polling. sessionId, isHost and the poll Runnable carry state between these steps, while the
 * sender thread is steered by the volatile sending flag. Every network call goes through enqueue,
 * which drops replies after destroy and shows failures in the error view.
 */
package com.sellelor.podcast.studio.ui.group

import android.content.Context
import android.content.Intent
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.sellelor.podcast.studio.R
import com.sellelor.podcast.studio.network.RestBridge
import com.sellelor.podcast.studio.ui.feedback.FeedbackActivity
import com.sellelor.podcast.studio.ui.group.net.CoCastApi
import com.sellelor.podcast.studio.ui.group.net.CreateSessionRequest
import com.sellelor.podcast.studio.ui.group.net.ErrorResponse
import com.sellelor.podcast.studio.ui.group.net.JoinSessionRequest
import com.sellelor.podcast.studio.ui.group.net.RegisterSessionRequest
import com.sellelor.podcast.studio.ui.group.net.SessionResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.UUID

/**
 * Record with friends. The host starts a session and shares its id; a guest joins with that id and
 * a name. Each microphone goes as 16 kHz 16-bit mono PCM frames to the session's UDP endpoint, every
 * datagram headed by "<sessionId> <userId>\n". The room is polled for its users and state. When the
 * host ends the session, the server stores the recording as the host's media and FeedbackActivity
 * opens with it.
 */
class CoCastActivity : AppCompatActivity() {

    private lateinit var api: CoCastApi
    /**
     * New for each activity instance; sent with registration, create or join, every datagram
     * header and the end call.
     */
    private val userId = UUID.randomUUID().toString()
    /**
     * Null until enterRoom; pollRoom and onEndClick do nothing while it is null.
     */
    private var sessionId: String? = null
    private var isHost = false
    private val handler = Handler(Looper.getMainLooper())
    private val poll = Runnable { pollRoom() }
    /**
     * Written on the main thread and read by the sender loop; volatile makes the false written by
     * stopAudio visible to that loop.
     */
    @Volatile
    private var sending = false
    private var sender: Thread? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_co_cast)
        api = CoCastApi.create(ContextCompat.getMainExecutor(this))

        findViewById<Button>(R.id.co_cast_create_btn).setOnClickListener(::onCreateClick)
        findViewById<Button>(R.id.co_cast_join_btn).setOnClickListener(::onJoinClick)
        findViewById<Button>(R.id.co_cast_end_btn).setOnClickListener(::onEndClick)
    }

    override fun onDestroy() {
        handler.removeCallbacks(poll)
        stopAudio()
        super.onDestroy()
    }

    private fun onCreateClick(view: View) {
        // The studio session token, so the server can store the recording in the host's library.
        val token = RestBridge.getInstance(this).sessionStore.sessionToken ?: ""
        // Creation waits for registration to succeed, and the reply enters the room as host.
        register { name ->
            enqueue(api.createSession(CreateSessionRequest(userId, name, token))) { enterRoom(it, true) }
        }
    }

    private fun onJoinClick(view: View) {
        val sessionId = findViewById<EditText>(R.id.co_cast_session_id).text.toString().trim()
        register { name ->
            enqueue(api.joinSession(JoinSessionRequest(userId, sessionId, name))) { enterRoom(it, false) }
        }
    }

    /**
     * Checks the name, registers this userId with it, and only on success runs then with the same
     * name; an empty name sends nothing.
     */
    private fun register(then: (String) -> Unit) {
        val nameView = findViewById<EditText>(R.id.co_cast_name)
        val name = nameView.text.toString().trim()
        if (name.isEmpty()) {
            nameView.error = getString(R.string.co_cast_name_required)
            return
        }
        enqueue(api.register(RegisterSessionRequest(userId, name))) { then(name) }
    }

    private fun enterRoom(session: SessionResponse, host: Boolean) {
        sessionId = session.sessionId
        isHost = host
        findViewById<View>(R.id.co_cast_setup).visibility = View.GONE
        findViewById<View>(R.id.co_cast_room).visibility = View.VISIBLE
        findViewById<TextView>(R.id.co_cast_error).text = null
        findViewById<TextView>(R.id.co_cast_session).text = getString(R.string.co_cast_session_id, session.sessionId)
        findViewById<Button>(R.id.co_cast_end_btn).setText(if (host) R.string.co_cast_end else R.string.co_cast_leave)
        // Audio starts before the first poll; pollRoom then keeps rescheduling itself.
        startAudio(session)
        pollRoom()
    }

    private fun pollRoom() {
        val id = sessionId ?: return
        // Scheduled before the request, so polls start every POLL_MS however slow each reply is.
        handler.postDelayed(poll, POLL_MS)
        enqueue(api.roomStatus(id)) { room ->
            findViewById<TextView>(R.id.co_cast_state).text = getString(R.string.co_cast_state, room.state)
            findViewById<TextView>(R.id.co_cast_users).text = room.users.joinToString("\n") { user ->
                val name = if (user.isHost) getString(R.string.co_cast_user_host, user.name) else user.name
                // Example: a muted host named Ann shows as the muted format applied to the host
                // format of Ann.
                if (user.isMuted) getString(R.string.co_cast_user_muted, name) else name
            }
            // A guest learns here that the host has ended the session.
            if (room.state == STATE_ENDED) {
                // The next poll was already posted at the start of this round, so it is removed
                // here to stop the loop.
                handler.removeCallbacks(poll)
                stopAudio()
                findViewById<TextView>(R.id.co_cast_error).setText(R.string.co_cast_ended)
            }
        }
    }

    private fun onEndClick(view: View) {
        val id = sessionId ?: return
        // Audio stops for host and guest alike; a guest just closes without any server call.
        stopAudio()
        if (!isHost) {
            finish()
            return
        }
        handler.removeCallbacks(poll)
        // Disabled to block a second end call; re-enabled when the reply has no media.
        view.isEnabled = false
        enqueue(api.endSession(id, userId)) { result ->
            val media = result.media
            if (media == null) {
                view.isEnabled = true
                showError(result.error?.message)
            } else {
                FeedbackActivity.start(this, "cocast_session_ended $id", media)
                finish()
            }
        }
    }

    private fun startAudio(session: SessionResponse) {
        sending = true
        sender = Thread {
            try {
                // Example: a 6-character ASCII session id gives a 6 + 1 + 36 + 1 = 44-byte header,
                // the 36 being the UUID text.
                val header = "${session.sessionId} $userId\n".toByteArray()
                // 1600 bytes hold 800 16-bit samples, 50 ms of audio at 16 kHz; the buffer is
                // reused for every read.
                val frame = ByteArray(FRAME_BYTES)
                val minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
                val recorder = AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, maxOf(FRAME_BYTES, minBuffer))
                val address = InetAddress.getByName(session.udpHost)
                DatagramSocket().use { socket ->
                    recorder.startRecording()
                    val started = System.nanoTime()
                    var sent = 0L
                    while (sending) {
                        val read = recorder.read(frame, 0, frame.size)
                        if (read < 0) break
                        // copyOf trims a short read, so no stale bytes from the previous frame are
                        // sent.
                        val packet = header + frame.copyOf(read)
                        socket.send(DatagramPacket(packet, packet.size, address, session.udpPort))
                        sent += read
                        // Keeps to the capture rate where read returns without waiting.
                        val ahead = sent * 1000 / BYTES_PER_SECOND - (System.nanoTime() - started) / 1_000_000
                        if (ahead > 0) Thread.sleep(ahead)
                    }
                    recorder.stop()
                }
                recorder.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.apply { start() }
    }

    /** Waits for the sender, so every frame is out before the session is ended. */
    private fun stopAudio() {
        sending = false
        // Blocks the caller until the loop notices false after its current read and sleep; when no
        // sender was started this does nothing.
        sender?.join()
        sender = null
    }

    private fun <T> enqueue(call: Call<T>, onSuccess: (T) -> Unit) {
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                // Replies after onDestroy are ignored, so no view of a destroyed activity is
                // touched.
                if (isDestroyed) return
                val body = response.body()
                // Success needs both a 2xx status and a body; anything else shows the server's
                // error text.
                if (response.isSuccessful && body != null) onSuccess(body) else showError(errorMessage(response))
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                if (!isDestroyed) showError(t.message)
            }
        })
    }

    private fun errorMessage(response: Response<*>): String? = try {
        // Reads the error body as ErrorResponse JSON; a missing body, bad JSON or any other
        // exception gives null, and showError then uses unknown_error.
        Gson().fromJson(response.errorBody()?.string(), ErrorResponse::class.java)?.error
    } catch (e: Exception) {
        null
    }

    private fun showError(message: String?) {
        findViewById<TextView>(R.id.co_cast_error).text = message ?: getString(R.string.unknown_error)
    }

    companion object {
        private const val SAMPLE_RATE = 16000
        /**
         * 16000 samples a second times 2 bytes each gives 32000 bytes a second, the rate the
         * sender paces itself to.
         */
        private const val BYTES_PER_SECOND = SAMPLE_RATE * 2L
        private const val FRAME_BYTES = 1600
        private const val POLL_MS = 1000L
        private const val STATE_ENDED = "ended"

        fun start(context: Context) {
            val intent = Intent(context, CoCastActivity::class.java)
            context.startActivity(intent)
        }
    }
}

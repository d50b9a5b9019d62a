/*
 * Records microphone audio as 48 kHz 16-bit mono PCM and pipes it into an external encoder process
 * whose standard output is collected as Ogg Opus bytes. start checks the executable's SHA-256,
 * then launches one background operation that owns the audio line and the process and publishes
 * progress through state. stop raises a flag, closes the line and awaits that operation's result,
 * while cancel forcibly tears it down and discards the result. A mutex serialises start, stop and
 * cancel so at most one operation exists. close needs no lock and makes the instance unusable.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioSystem
import javax.sound.sampled.TargetDataLine
import kotlin.math.abs
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class WindowsOpusVoiceCapture(
  private val executable: File,
  private val expectedSha256: String,
) : NativeVoiceCapture {
  /**
   * SupervisorJob keeps a failed operation from cancelling the scope, so a later start can still
   * launch.
   */
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
  private val mutex = Mutex()
  private val stopRequested = AtomicBoolean(false)
  private val cancelled = AtomicBoolean(false)
  private val status = MutableStateFlow<VoiceCaptureState>(VoiceCaptureState.Idle)
  override val state: StateFlow<VoiceCaptureState> = status.asStateFlow()
  /**
   * Volatile so stop, cancel and close, running on other threads, see the line and process the
   * operation coroutine sets.
   */
  @Volatile private var line: TargetDataLine? = null
  @Volatile private var process: Process? = null
  /**
   * Non-null from a successful start until stop or cancel collects it; start refuses to run while
   * it is set.
   */
  private var operation: Deferred<EncodedVoice>? = null
  private var closed = false

  private fun verifyExecutable() {
    // The lambda throws instead of returning a message, so a missing file or a malformed hash
    // becomes MEDIA_UNAVAILABLE rather than IllegalArgumentException.
    require(executable.isFile && expectedSha256.matches(Regex("[a-fA-F0-9]{64}"))) {
      throw CommunicationsException(CommunicationsFailure.MEDIA_UNAVAILABLE)
    }
    val digest = MessageDigest.getInstance("SHA-256")
    executable.inputStream().use { input ->
      val buffer = ByteArray(128 * 64)
      try {
        while (true) {
          val read = input.read(buffer); if (read < 0) break
          digest.update(buffer, 0, read)
        }
      } finally {
        buffer.fill(0)
      }
    }
    // Each byte becomes two lowercase hex digits, and the comparison ignores case; a mismatch
    // throws IllegalArgumentException, which start reports as INVALID_INPUT.
    val actual = digest.digest().joinToString("") { "%02x".format(it) }
    require(actual.equals(expectedSha256, true))
  }

  override suspend fun start(): Result<Unit> = try {
    Result.success(mutex.withLock {
      // A failed check throws IllegalStateException, which start reports as STORAGE_FAILURE.
      check(!closed && operation == null)
      withContext(Dispatchers.IO) { verifyExecutable() }
      stopRequested.set(false); cancelled.set(false)
      // Lets start return only once recording is running, or fail with the setup error.
      val started = CompletableDeferred<Unit>()
      operation = scope.async {
        var ownedLine: TargetDataLine? = null
        var ownedProcess: Process? = null
        try {
          val format = AudioFormat(/* sampleRate = */ 48_000f, /* sampleSizeInBits = */ 16, /* channels = */ 1, /* signed = */ true, /* bigEndian = */ false)
          val input = AudioSystem.getTargetDataLine(format)
          ownedLine = input
          line = input
          // 48,000 samples × 1 channel × 2 bytes × 200 / 1000 gives a 19,200-byte buffer, i.e. 200
          // ms of audio.
          input.open(format, 48_000 * 1 * 2 * 200 / 1000)
          val encoder = ProcessBuilder(
            executable.canonicalPath, "-hide_banner", "-loglevel", "quiet", "-nostdin",
            "-f", "s16le", "-ar", "48000", "-ac", "1", "-i", "pipe:0",
            "-c:a", "libopus", "-b:a", "24k", "-vbr", "on", "-f", "ogg", "pipe:1",
          ).redirectError(ProcessBuilder.Redirect.DISCARD).start()
          ownedProcess = encoder
          process = encoder
          // Draining the encoder's output concurrently stops a full output pipe from blocking the
          // encoder while PCM is still being written.
          val oggBytes = async(Dispatchers.IO) {
            encoder.inputStream.use { source ->
              val buffer = ByteArray(128 * 64)
              val output = SensitiveAudioOutput()
              try {
                while (true) {
                  currentCoroutineContext().ensureActive()
                  val read = source.read(buffer); if (read < 0) break
                  output.write(buffer, 0, read)
                }
                output.toByteArray()
              } finally {
                buffer.fill(0)
                output.close()
              }
            }
          }
          input.start()
          status.value = VoiceCaptureState.Recording(0)
          started.complete(Unit)
          var written = 0L
          var lastProgress = 0L
          // 48,000 × 2 / 50 = 1,920 bytes, one 20 ms chunk per read.
          val samples = ByteArray(48_000 * 2 / 50)
          try {
            // Closing the encoder's stdin when the loop ends signals end of input so the encoder
            // can finish and exit.
            encoder.outputStream.use { target ->
              // at most three minutes of 16-bit mono audio
              while (!stopRequested.get() && written < 48_000L * 2 * 60 * 3) {
                currentCoroutineContext().ensureActive()
                // stop closes the line to interrupt this read; the exception counts as end of
                // recording only when stop was requested.
                val read = try { input.read(samples, 0, samples.size) } catch (error: Exception) {
                  if (stopRequested.get()) break else throw error
                }
                if (read > 0) {
                  target.write(samples, 0, read)
                  written += read.toLong()
                  // At 96,000 bytes per second, progress is published about every half second.
                  if (written - lastProgress >= 48_000L) {
                    var peak = 0
                    var sampleIndex = 0
                    while (sampleIndex < read - 1) {
                      // Rebuilds a little-endian sample; toShort restores the sign, so bytes 0x00,
                      // 0x80 give -32768 and abs 32768, which the clamp below limits to 32767, a
                      // level of 1.0.
                      val sample = (samples[sampleIndex].toInt() and 0xff) or (samples[sampleIndex + 1].toInt() shl 8)
                      peak = maxOf(peak, abs(sample.toShort().toInt()))
                      sampleIndex += 2
                    }
                    // Elapsed milliseconds: 96,000 bytes × 1000 / 96,000 = 1000 ms.
                    status.value = VoiceCaptureState.Recording((written * 1000) / (48_000L * 2), minOf(peak, Short.MAX_VALUE.toInt()) / Short.MAX_VALUE.toFloat())
                    lastProgress = written
                  }
                  samples.fill(0)
                }
              }
            }
          } finally {
            samples.fill(0); input.stop(); input.close()
          }
          status.value = VoiceCaptureState.Stopping
          // The output reader is only awaited after the encoder exits, each wait bounded to ten
          // seconds.
          if (!encoder.waitFor(10, TimeUnit.SECONDS)) throw CommunicationsException(CommunicationsFailure.MEDIA_UNAVAILABLE)
          val bytes = withTimeout(10_000) { oggBytes.await() }
          try {
            // Rejects a cancelled run, a non-zero exit or a recording with no audio; the catch
            // below zeroes the bytes first.
            check(!cancelled.get() && encoder.exitValue() == 0 && written > 0)
            requireOpus(bytes)
            EncodedVoice(bytes, (written * 1000) / (48_000L * 2)).also {
              status.value = VoiceCaptureState.Ready(it.durationMillis)
            }
          } catch (error: Exception) {
            bytes.fill(0); throw error
          }
        } catch (error: Exception) {
          if (!started.isCompleted) started.completeExceptionally(CommunicationsException(CommunicationsFailure.MEDIA_UNAVAILABLE))
          // A cancelled run returns to Idle rather than reporting a failure.
          status.value = if (cancelled.get()) VoiceCaptureState.Idle else VoiceCaptureState.Failed(CommunicationsFailure.MEDIA_UNAVAILABLE)
          throw error
        } finally {
          // The locals release exactly what this run opened, even if another caller already
          // cleared the shared fields.
          ownedLine?.close(); ownedProcess?.destroyForcibly(); line = null; process = null
        }
      }
      // Awaited inside the lock, so stop and cancel cannot run until startup succeeds or fails.
      started.await()
    })
  } catch (error: CancellationException) {
    throw error
  } catch (error: CommunicationsException) {
    Result.failure(error)
  } catch (error: IllegalArgumentException) {
    // Any other exception, including the state check above, is reported as STORAGE_FAILURE.
    Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
  } catch (error: Exception) {
    Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
  }

  override suspend fun stop(): Result<EncodedVoice> = try {
    Result.success(mutex.withLock {
      val active = checkNotNull(operation)
      // Closing the line unblocks the pending read so the capture loop exits.
      stopRequested.set(true); line?.stop(); line?.close()
      // The operation is cleared even when it failed, so a new start is possible afterwards.
      try { active.await() } finally { operation = null }
    })
  } catch (error: CancellationException) {
    throw error
  } catch (error: CommunicationsException) {
    Result.failure(error)
  } catch (error: IllegalArgumentException) {
    Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
  } catch (error: Exception) {
    Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
  }

  override suspend fun cancel(): Result<Unit> = try {
    Result.success(mutex.withLock {
      cancelled.set(true); stopRequested.set(true)
      line?.close(); process?.destroyForcibly()
      val active = operation
      operation = null
      if (active != null) {
        // A completed recording is closed because cancel discards it; its failures are ignored,
        // but coroutine cancellation still propagates.
        try { active.await().close() } catch (error: CancellationException) { throw error } catch (_: Exception) {}
      }
      status.value = VoiceCaptureState.Idle
    })
  } catch (error: CancellationException) {
    throw error
  } catch (error: CommunicationsException) {
    Result.failure(error)
  } catch (error: IllegalArgumentException) {
    Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
  } catch (error: Exception) {
    Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
  }

  /**
   * Not suspending and takes no lock; cancelling the scope ends any running operation, and closed
   * makes every later start fail.
   */
  override fun close() { closed = true; cancelled.set(true); stopRequested.set(true); line?.close(); process?.destroyForcibly(); scope.cancel() }
}

/*
 * Speaks text through an Android TextToSpeech engine and reports progress to a BaseListener as
 * TextToPlayState values posted through runOnUiThread. speak cuts the text into chunks the engine
 * accepts, reports LOADING and starts a fresh engine whose init callback runs onTtsInit. onTtsInit
 * picks the locale, installs a progress listener and queues the chunks under their indexes.
 * stopWithNotice and release end playback with STOPPED.
 */
package app.tts

import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Log

import co.belrovel.onereader.data.article.TextToPlayState
import co.belrovel.onereader.repository.BaseListener
import co.belrovel.onereader.utils.runOnUiThread

import java.util.Locale

internal class TtsPlayer {

    var tts: TextToSpeech? = null
    /**
     * Guards STARTED so it fires once per text; it is cleared on the last chunk's onDone, on any
     * error and by shutdownEngine.
     */
    var isSpeaking: Boolean = false
    var listener: BaseListener<TextToPlayState>? = null
        private set

    fun speak(
        context: Context,
        textToPlay: String,
        ttsPreferredLanguage: String?,
        listener: BaseListener<TextToPlayState>
    ) {
        this.listener = listener
        val textToSpeechArray = splitText(textToPlay)
        listener.onSuccessListener(TextToPlayState.LOADING)

        // Stops and shuts down the engine from an earlier call before replacing it, so that
        // engine's queued chunks stop playing.
        shutdownEngine()
        tts = TextToSpeech(context) { status: Int ->
            onTtsInit(ttsPreferredLanguage, context, textToSpeechArray, listener, status)
        }
    }

    private fun onTtsInit(
        ttsPreferredLanguage: String?,
        context: Context,
        textToSpeechArray: List<String>,
        listener: BaseListener<TextToPlayState>,
        status: Int
    ) {
        // An engine that failed to start speaks nothing: the listen button goes back at once.
        if (status != TextToSpeech.SUCCESS) {
            runOnUiThread { listener.onSuccessListener(TextToPlayState.STOPPED) }
            return
        }

        // Tags are compared ignoring case, so "en-us" picks the en-US locale; with no match or a
        // null preference, the configuration locale is used.
        val preferredLocale = if (ttsPreferredLanguage != null) {
            Locale.getAvailableLocales().firstOrNull { availableLocale ->
                availableLocale.toLanguageTag().equals(
                    ttsPreferredLanguage,
                    true
                )
            }
        } else null

        // Set language
        val locale: Locale = preferredLocale ?: context.resources.configuration.locale

        tts?.setLanguage(locale)

        // Ids are chunk indexes as strings, so three chunks get ids "0" to "2" and the last id is
        // "2".
        val lastUtteranceId = "${textToSpeechArray.size - 1}"

        // Set utterance listener
        tts?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onDone(utteranceId: String) {
                // Each chunk is an utterance of its own: the text is done with the last one.
                if (utteranceId != lastUtteranceId) return
                isSpeaking = false
                runOnUiThread {
                    listener.onSuccessListener(TextToPlayState.COMPLETED)
                }
            }

            @Deprecated("Deprecated in Java")
            override fun onError(utteranceId: String) {
                Log.e("onError", utteranceId)
                isSpeaking = false
                runOnUiThread {
                    listener.onSuccessListener(TextToPlayState.STOPPED)
                }
            }

            override fun onStart(utteranceId: String) {
                // The text starts with its first chunk; the next ones carry on.
                if (isSpeaking) return
                isSpeaking = true
                runOnUiThread {
                    listener.onSuccessListener(TextToPlayState.STARTED)
                }
            }
        })

        // Queue text for speaking, each chunk under its index as utterance id
        tts?.speak(textToSpeechArray[0], TextToSpeech.QUEUE_FLUSH, null, "0")

        // QUEUE_FLUSH on the first chunk drops whatever was queued, and QUEUE_ADD appends the rest
        // so they play in order.
        for (i in 1 until textToSpeechArray.size) {
            tts?.speak(textToSpeechArray[i], TextToSpeech.QUEUE_ADD, null, "$i")
        }
    }

    /**
     * Cuts by character count alone: with a limit of 4000, a 9000-character text gives chunks
     * 0–4000, 4000–8000 and 8000–9000, the last clamped to the text length.
     */
    private fun splitText(textToPlay: String): List<String> {
        val texts = mutableListOf<String>()
        var offset = 0

        while (offset < textToPlay.length) {
            val nextOffset = (offset + TextToSpeech.getMaxSpeechInputLength())
                .coerceAtMost(textToPlay.length)
            texts += textToPlay.substring(offset, nextOffset)
            offset += TextToSpeech.getMaxSpeechInputLength()
        }

        return texts
    }

    fun stopWithNotice() {
        tts?.apply {
            // Inside apply, this.isSpeaking is the engine's own speaking check, not this class's
            // field, so nothing is reported when the engine is idle.
            if (this.isSpeaking) {
                shutdownEngine()

                runOnUiThread {
                    listener?.apply {
                        onSuccessListener(TextToPlayState.STOPPED)
                    }
                }
            }
        }
    }

    /**
     * Reports STOPPED whether or not anything was playing, and clears the listener only after that
     * report has run on the UI thread.
     */
    fun release() {
        shutdownEngine()
        tts = null

        runOnUiThread {
            listener?.apply {
                onSuccessListener(TextToPlayState.STOPPED)
                this@TtsPlayer.listener = null
            }
        }
    }

    private fun shutdownEngine() {
        isSpeaking = false
        // A shut-down engine cannot speak again, so speak always builds a new one.
        tts?.stop()
        tts?.shutdown()
    }
}

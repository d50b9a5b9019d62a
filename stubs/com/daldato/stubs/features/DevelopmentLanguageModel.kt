/*
 * Stand-in for the language model behind the assistant: the zero-retention provider that
 * GovernedModelAuthority calls on the backend (GovernedModelProvider) and the on-device model of
 * the cognitive service (OnDeviceCognitiveProcessor). It answers by extraction, not generation:
 * it picks the sentences of its input that share the most words with the question, sorts
 * conversation lines into developments, decisions and questions, and cites the messages it used.
 * It keeps nothing between calls. The development backend and tests choose it; the program never
 * does.
 */
package com.daldato.stubs.features

import com.daldato.shared.domain.ModelAnswer
import com.daldato.shared.domain.ModelFeature
import com.daldato.shared.domain.ModelInvocation
import com.daldato.shared.domain.ModelSummary
import com.daldato.shared.services.CognitiveCapability
import com.daldato.shared.services.CognitiveOutput
import com.daldato.shared.services.CognitiveRequest
import com.daldato.shared.services.GovernedModelProvider
import com.daldato.shared.services.ModelProviderControls
import com.daldato.shared.services.OnDeviceCognitiveProcessor

class DevelopmentLanguageModel : GovernedModelProvider, OnDeviceCognitiveProcessor {
    override val controls = ModelProviderControls(advertisingUse = false, contentSale = false, trainingUse = false, retentionSeconds = 0)

    override suspend fun process(request: ModelInvocation): ModelAnswer = when (request.feature) {
        ModelFeature.CATCH_ME_UP -> {
            val lines = request.selections.filter { it.message != null && it.text.isNotBlank() }
            val summary = ModelSummary(
                developments = lines.filterNot { decision(it.text) || it.text.trim().endsWith("?") }.map { firstSentence(it.text) },
                decisions = lines.filter { decision(it.text) }.map { firstSentence(it.text) },
                questions = lines.filter { it.text.trim().endsWith("?") }.map { firstSentence(it.text) },
            )
            val text = (summary.decisions + summary.developments + summary.questions).joinToString("\n")
            ModelAnswer(text, lines.mapNotNull { it.message }.distinct(), summary)
        }
        ModelFeature.EXPLAIN, ModelFeature.TRANSLATE -> {
            val text = request.selections.joinToString(" ") { it.text }
            ModelAnswer(listOfNotNull(request.targetLanguage?.let { "[${it.name}]" }, sentences(text).joinToString(" ")).joinToString(" "))
        }
        ModelFeature.VAYA -> {
            val prompt = request.prompt.orEmpty()
            val known = request.explicitMemories + request.vayaHistory.filter { it.fromUser }.map { it.text }
            ModelAnswer(answer(prompt, known.flatMap(::sentences)))
        }
    }

    override suspend fun process(request: CognitiveRequest): CognitiveOutput {
        val lines = sentences(request.context)
        val text = when (request.capability) {
            CognitiveCapability.SUMMARIZE -> lines.take(3).joinToString(" ")
            CognitiveCapability.COMMITMENTS -> lines.filter { decision(it) || Regex("\\b(will|promise|by)\\b", RegexOption.IGNORE_CASE).containsMatchIn(it) }.joinToString("\n")
            CognitiveCapability.FOLLOW_UP -> lines.filter { it.endsWith("?") }.joinToString("\n")
            CognitiveCapability.CONTEXT_SEARCH, CognitiveCapability.REPLY -> answer(request.query.orEmpty(), lines)
            CognitiveCapability.TRANSLATE -> listOfNotNull(request.targetLanguage?.let { "[$it]" }, request.context.trim()).joinToString(" ")
        }
        return CognitiveOutput(text.ifBlank { lines.firstOrNull() ?: request.context.trim() })
    }

    // The known sentence sharing the most words with the question, or the question's own terms.
    private fun answer(question: String, known: List<String>): String {
        val terms = words(question)
        val best = known.maxByOrNull { (words(it) intersect terms).size }?.takeIf { (words(it) intersect terms).isNotEmpty() }
        return best ?: terms.joinToString(" ").ifBlank { question.trim() }
    }

    private fun decision(text: String) = Regex("\\b(decided|agreed|will|approved)\\b", RegexOption.IGNORE_CASE).containsMatchIn(text)
    private fun sentences(text: String) = text.split(Regex("(?<=[.!?])\\s+|\\n+")).map { it.trim() }.filter { it.isNotEmpty() }
    private fun firstSentence(text: String) = sentences(text).firstOrNull() ?: text.trim()
    private fun words(text: String) = text.lowercase().split(Regex("[^\\p{L}\\p{N}]+")).filter { it.length > 2 }.toSet()
}

/*
 * Stand-in for the group, community, call, file and model routes of the DaldaTo backend server,
 * installed into DevelopmentBackend. They hand each request to the project's own server-side
 * classes: PrivateGroupAuthority, CommunityDirectoryAuthority, GroupCallAdmissionService with
 * TurnCredentialService, DirectBlobAuthority over a FileDirectBlobStore, and GovernedModelAuthority.
 * The outside parts behind them are the stand-ins of this folder: DevelopmentLanguageModel,
 * DevelopmentBilling (unpaid) and DevelopmentSpeechTranscriber. Group files, which no server class
 * keeps, are stored here as one file per blob, readable by current group members only. The relay
 * admits group envelopes scoped "group:<id>:<revision>" and call media scoped by the call id.
 */
package com.daldato.stubs

import com.daldato.shared.crypto.ContentProtection
import com.daldato.shared.domain.AddCommunitySubgroup
import com.daldato.shared.domain.CallTranscriptSegments
import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.CommunityInvite
import com.daldato.shared.domain.CommunityJoinRequest
import com.daldato.shared.domain.CreateCommunity
import com.daldato.shared.domain.CreateGroupCall
import com.daldato.shared.domain.ModelException
import com.daldato.shared.domain.ModelFailure
import com.daldato.shared.domain.ModelInvocation
import com.daldato.shared.domain.UserId
import com.daldato.shared.messaging.RelayStatus
import com.daldato.shared.services.CommunityDirectoryAuthority
import com.daldato.shared.services.DirectBlobAuthority
import com.daldato.shared.services.FileDirectBlobStore
import com.daldato.shared.services.GovernedModelAuthority
import com.daldato.shared.services.GroupCallAdmissionService
import com.daldato.shared.services.GroupSnapshot
import com.daldato.shared.services.PrivateGroupAuthority
import com.daldato.shared.services.TurnCredentialService
import com.daldato.shared.services.requireBlobId
import com.daldato.shared.services.serviceJson
import com.daldato.stubs.features.DevelopmentBilling
import com.daldato.stubs.features.DevelopmentLanguageModel
import com.daldato.stubs.features.DevelopmentSpeechTranscriber
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.request.receive
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import java.io.File
import java.util.Collections
import java.util.WeakHashMap
import kotlinx.serialization.builtins.serializer

/** The server-side authorities of one development backend, and the stand-ins behind them. */
class FeatureAuthorities(backend: DevelopmentBackend) {
    val billing = DevelopmentBilling(backend.now)
    val model = DevelopmentLanguageModel()
    val transcriber = DevelopmentSpeechTranscriber()
    val groups = PrivateGroupAuthority(backend.identityStore, backend.identity)
    val communities = CommunityDirectoryAuthority(AesGcmFileStorage(File(backend.directory, "communities")), backend.identity, groups, backend.now)
    val calls = GroupCallAdmissionService(backend.identityStore, backend.identity)
    private val turnSecret = ContentProtection.random(32)
    val turn = TurnCredentialService(backend.identity, calls, listOf("turn:127.0.0.1:3478"), { turnSecret.copyOf() }, backend.now)
    val blobs = DirectBlobAuthority(backend.identity, FileDirectBlobStore(File(backend.directory, "blobs")))
    val models = GovernedModelAuthority(backend.identityStore, backend.identity, model, billing, now = backend.now)
    val groupBlobs = File(backend.directory, "group-blobs")

    companion object {
        private val all = Collections.synchronizedMap(WeakHashMap<DevelopmentBackend, FeatureAuthorities>())

        /** The authorities of [backend], built once when its routes are installed. */
        fun of(backend: DevelopmentBackend): FeatureAuthorities = all.getOrPut(backend) { FeatureAuthorities(backend) }
    }
}

/** Every route group of the features below, as one installer. */
fun Route.featureRoutes(backend: DevelopmentBackend) {
    groupRoutes(backend)
    communityRoutes(backend)
    callRoutes(backend)
    blobRoutes(backend)
    modelRoutes(backend)
}

private fun ApplicationCall.id(name: String = "id"): String = checkNotNull(parameters[name]) { "Missing $name" }

fun Route.groupRoutes(backend: DevelopmentBackend) {
    val features = FeatureAuthorities.of(backend)
    val groups = features.groups
    backend.allowScope { sender, recipient, _, scope -> scope.startsWith("group:") && groups.endpoints(scope, sender, recipient) }
    get("/v1/groups") { call.answer { groups.list(call.token()) } }
    get("/v1/groups/{id}") { call.answer { groups.get(call.token(), call.id()) } }
    get("/v1/groups/{id}/history") {
        call.answer { groups.history(call.token(), call.id(), checkNotNull(call.request.queryParameters["after"]).toLong()) }
    }
    put("/v1/groups/{id}") {
        call.answer { call.body<GroupSnapshot>().let { next -> require(next.id == call.id()); groups.commit(call.token(), next) } }
    }
    put("/v1/groups/{id}/blobs/{blob}") {
        call.answer {
            groups.member(call.token(), call.id()).map {
                val file = groupBlob(features, call.id(), call.id("blob"))
                val bytes = call.receive<ByteArray>()
                // A blob is written once; a retried upload must carry the same bytes.
                require(bytes.size in 17..4_194_320 && (!file.exists() || file.readBytes().contentEquals(bytes)))
                file.parentFile.mkdirs(); file.writeBytes(bytes)
            }
        }
    }
    get("/v1/groups/{id}/blobs/{blob}") {
        groups.member(call.token(), call.id()).map { groupBlob(features, call.id(), call.id("blob")).takeIf(File::isFile)?.readBytes() }
            .fold(onSuccess = { call.respondRaw(it) }, onFailure = { call.fail(it) })
    }
    post("/v1/groups/{id}/submit") {
        call.answer {
            val scope = "group:${call.id()}:${checkNotNull(call.request.queryParameters["revision"]).toLong()}"
            runCatching { backend.relay.connect(call.token(), scope).submit(call.receive<ByteArray>()) == RelayStatus.DELIVERED }
        }
    }
}

private fun groupBlob(features: FeatureAuthorities, group: String, blob: String): File {
    requireBlobId(group); requireBlobId(blob)
    return File(File(features.groupBlobs, group), "$blob.blob")
}

fun Route.communityRoutes(backend: DevelopmentBackend) {
    val communities = FeatureAuthorities.of(backend).communities
    get("/v1/communities") { call.answer { communities.list(call.token()) } }
    post("/v1/communities") { call.answer { communities.create(call.token(), call.body<CreateCommunity>()) } }
    post("/v1/communities/{id}/invite") { call.answer { communities.invite(call.token(), call.id(), call.body<CommunityInvite>().user) } }
    post("/v1/communities/{id}/accept") { call.answer { communities.accept(call.token(), call.id()) } }
    post("/v1/communities/{id}/leave") { call.answer { communities.leave(call.token(), call.id()).map { true } } }
    post("/v1/communities/{id}/subgroups") { call.answer { communities.addSubgroup(call.token(), call.id(), call.body<AddCommunitySubgroup>()) } }
    post("/v1/communities/{id}/requests") { call.answer { communities.requestJoin(call.token(), call.id(), call.body<String>()) } }
    post("/v1/communities/{id}/requests/resolve") { call.answer { communities.resolveRequest(call.token(), call.id(), call.body<CommunityJoinRequest>()) } }
}

fun Route.callRoutes(backend: DevelopmentBackend) {
    val features = FeatureAuthorities.of(backend)
    val calls = features.calls
    backend.allowScope { sender, recipient, _, scope -> !scope.startsWith("group:") && calls.authorizeEndpoints(scope, sender, recipient).isSuccess }
    post("/v1/calls") { call.answer { call.body<CreateGroupCall>().let { calls.create(call.token(), it.video, it.invited) } } }
    get("/v1/calls/{id}") { call.answer { calls.get(call.token(), call.id()) } }
    post("/v1/calls/{id}/join") { call.answer { calls.join(call.token(), call.id()) } }
    post("/v1/calls/{id}/leave") { call.answer { calls.leave(call.token(), call.id()) } }
    get("/v1/calls/{id}/turn") { call.answer { features.turn.issue(call.token(), call.id()) } }
    post("/v1/calls/{id}/media") {
        call.answer { runCatching { backend.relay.connect(call.token(), call.id()).submit(call.receive<ByteArray>()); Unit } }
    }
    post("/v1/calls/{id}/transcribe") {
        call.answer {
            calls.authorizeMember(call.token(), call.id()).map {
                val pcm = call.receive<ByteArray>()
                require(pcm.size % 2 == 0 && pcm.size <= 16_000 * 2 * 30)
                CallTranscriptSegments(features.transcriber.segments(pcm, call.request.queryParameters["language"] ?: "auto"))
            }
        }
    }
}

fun Route.blobRoutes(backend: DevelopmentBackend) {
    val blobs = FeatureAuthorities.of(backend).blobs
    put("/v1/blobs/{id}") {
        call.answer { blobs.upload(call.token(), call.id(), UserId(checkNotNull(call.request.queryParameters["recipient"])), call.receive<ByteArray>()) }
    }
    get("/v1/blobs/{id}") {
        blobs.download(call.token(), call.id()).fold(onSuccess = { call.respondRaw(it) }, onFailure = { call.fail(it) })
    }
}

/** Model routes answer a failure as the name of its ModelFailure. */
fun Route.modelRoutes(backend: DevelopmentBackend) {
    val models = FeatureAuthorities.of(backend).models
    get("/v1/models/quota") { call.modelAnswer { models.quota(call.token()) } }
    post("/v1/models/invoke") { call.modelAnswer { models.invoke(call.token(), call.body<ModelInvocation>()) } }
}

private suspend inline fun <reified T> ApplicationCall.modelAnswer(action: () -> Result<T>) {
    val result = try { action() } catch (error: java.util.concurrent.CancellationException) { throw error } catch (error: Exception) { Result.failure(error) }
    result.fold(
        onSuccess = { respondJson(kotlinx.serialization.serializer<T>(), it) },
        onFailure = { error ->
            val reason = (error as? ModelException)?.reason
                ?: if ((error as? CommunicationsException)?.reason == CommunicationsFailure.AUTHENTICATION_FAILED) ModelFailure.AUTHENTICATION_FAILED
                else if (error is CommunicationsException && error.reason == CommunicationsFailure.INVALID_INPUT) ModelFailure.INVALID_REQUEST else ModelFailure.UNAVAILABLE
            val status = if (reason == ModelFailure.AUTHENTICATION_FAILED) HttpStatusCode.Unauthorized else HttpStatusCode.BadRequest
            respondText(serviceJson.encodeToString(String.serializer(), reason.name), ContentType.Application.Json, status)
        },
    )
}

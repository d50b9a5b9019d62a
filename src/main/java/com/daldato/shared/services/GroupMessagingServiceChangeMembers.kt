/*
 * Commits a new membership for a group: it checks permission, builds the next snapshot with a new
 * revision and epoch, records a system event, signs and commits the snapshot, erases crypto group
 * state for the old snapshot's distribution, then updates local state and the projection.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.GroupEventKind
import com.daldato.shared.domain.GroupSystemEvent
import com.daldato.shared.domain.ParticipantRole
import java.util.UUID

/**
 * The caller must be ADMIN unless leaving, meaning the new map equals the old one minus all
 * devices of the caller's own user. Members without a stored identity are first authorized on the
 * channel. The owner stays if still present or the group empties, else passes to the first ADMIN
 * or throws. Revision overflow throws. The kind is tested in order: old users {A} becoming {A,B}
 * gives MEMBER_ADDED with subject B. Only the last 200 events are kept, and the signature covers
 * the snapshot with an empty signature.
 */
internal suspend fun GroupMessagingService.commitMembers(id: String, members: Map<DeviceId, ParticipantRole>) { directory.refresh(id); val old = current(id); val ownUser = checkNotNull(trust.device(crypto.deviceId)).userId; val ownDevices = old.members.keys.filter { trust.device(it)?.userId==ownUser }.toSet(); val leaving = members == old.members.filterKeys{it !in ownDevices}; require(old.members[crypto.deviceId]==ParticipantRole.ADMIN||leaving); val keys=members.keys.associateWith{old.identities[it]?:{channel.authorize(it);DeviceTrustService.publicIdentity(checkNotNull(trust.device(it)))}()}; val next=old.copy(owner=if(old.owner in members||members.isEmpty()) old.owner else members.keys.firstOrNull{members[it]==ParticipantRole.ADMIN}?:error("Choose another admin before leaving"),members=members,identities=keys,revision=Math.addExact(old.revision,1L),epoch=UUID.randomUUID().toString(),signer=crypto.deviceId,signature=ByteArray(0),accounts=members.keys.associateWith{checkNotNull(trust.device(it)).userId},closed=members.isEmpty()); val changed=(old.members.keys+members.keys).filter{old.members[it]!=members[it]}.mapNotNull{trust.device(it)?.userId}.distinct(); val oldUsers=old.members.keys.mapNotNull{trust.device(it)?.userId}.toSet(); val newUsers=members.keys.mapNotNull{trust.device(it)?.userId}.toSet(); val kind=when{leaving->GroupEventKind.LEFT;old.members==members->GroupEventKind.DEVICES_CHANGED;old.members.keys==members.keys->GroupEventKind.ROLES_CHANGED;oldUsers==newUsers->GroupEventKind.DEVICES_CHANGED;newUsers.containsAll(oldUsers)->GroupEventKind.MEMBER_ADDED;oldUsers.containsAll(newUsers)->GroupEventKind.MEMBER_REMOVED;else->GroupEventKind.MEMBERS_CHANGED}; val subjects=when(kind){GroupEventKind.MEMBER_ADDED->(newUsers-oldUsers).toList();GroupEventKind.MEMBER_REMOVED->(oldUsers-newUsers).toList();GroupEventKind.LEFT->listOf(ownUser);else->changed}; val event=GroupSystemEvent(UUID.randomUUID().toString(),next.revision,ownUser,kind,subjects,now()); val signed=next.copy(events=(old.events+event).takeLast(200)).let{it.copy(signature=crypto.signLifecycleStatement(serviceJson.encodeToString(GroupSnapshot.serializer(),it).encodeToByteArray()))}; directory.commit(signed); val uuid=distribution(old,crypto.deviceId); crypto.eraseGroup(uuid); state.transaction(GroupViewUpdate(id,signed,this)); project(signed) }

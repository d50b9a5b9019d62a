package com.daldato.shared.data

import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DeviceId
import com.squareup.sqldelight.TransactionWithoutReturn

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class GetDeviceTransaction(
    private val result: Ref.ObjectRef<Device?>,
    private val repositories: RepositoriesImpl,
    private val id: DeviceId,
) : Function1<TransactionWithoutReturn, Unit>, Lambda<Unit>(1) {
    override fun invoke(`$this$transaction`: TransactionWithoutReturn) {
        // Null when no device has this id; the caller reads the value from the shared ref.
        result.element = repositories.queries.selectDeviceById(id.value).executeAsOneOrNull()?.toDomain()
    }
}

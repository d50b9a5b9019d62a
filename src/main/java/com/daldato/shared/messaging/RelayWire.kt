/*
 * Frames requests as a version byte, an operation byte and an optional payload field, then routes
 * them to an EncryptedTransport. The request function builds these frames and dispatch parses them
 * and calls the matching transport method. The messages function decodes the count-prefixed batch
 * that dispatch produces for receive.
 */
package com.daldato.shared.messaging

import com.daldato.shared.crypto.encodeFields
import com.daldato.shared.crypto.field
import com.daldato.shared.domain.DeviceId
import java.io.ByteArrayInputStream
import java.io.DataInputStream

object RelayWire {
    private const val VERSION=1
    private const val DATA_LIMIT=74_752
    const val MAX_RESPONSE=2_392_208
    // Request layout: version byte, operation byte, optional length-prefixed payload.
    suspend fun dispatch(connection:EncryptedTransport,request:ByteArray):ByteArray{
        // Two bytes is the bare header; the upper bound allows a full DATA_LIMIT payload plus 16
        // bytes of framing.
        require(request.size in 2..DATA_LIMIT+16)
        val input=DataInputStream(ByteArrayInputStream(request))
        require(input.readUnsignedByte()==VERSION)
        val operation=input.readUnsignedByte()
        val payload=if(input.available()==0)ByteArray(0)else field(input,DATA_LIMIT)
        // Any bytes left after the one payload field reject the whole request.
        require(input.available()==0)
        return when(operation){
            1->{connection.publish(payload);ByteArray(0)}
            2->connection.claimPreKey(DeviceId(identifier(payload)))
            // SENT encodes as 0 and DELIVERED as 1, so reordering RelayStatus changes the wire
            // format.
            3->byteArrayOf(connection.submit(payload).ordinal.toByte())
            4->{require(payload.isEmpty());val items=connection.receive()
                encodeFields{val out=it;out.writeInt(items.size);items.forEach{item->out.field(item)}}
            }
            5->{connection.acknowledge(identifier(payload));ByteArray(0)}
            6->byteArrayOf(connection.status(identifier(payload)).ordinal.toByte())
            7->{require(payload.isEmpty());val count=connection.preKeyCount();encodeFields{it.writeInt(count)}}
            else->throw IllegalArgumentException("Invalid command")
        }
    }
    fun request(operation:Int,payload:ByteArray=ByteArray(0))=encodeFields{output->
        output.writeByte(VERSION);output.writeByte(operation)
        // An omitted payload and an empty one dispatch identically, because dispatch treats no
        // remaining bytes as an empty payload.
        if(payload.isNotEmpty())output.field(payload)
    }
    fun messages(response:ByteArray):List<ByteArray>{
        require(response.size<=MAX_RESPONSE)
        val input=DataInputStream(ByteArrayInputStream(response))
        // A negative count or a count above 32 fails before any list is allocated.
        val count=input.readInt();require(count in 0..32)
        return List(count){field(input,DATA_LIMIT)}.also{require(input.available()==0)}
    }
    private fun identifier(bytes:ByteArray):String{
        // The pattern admits only ASCII, so the byte-length check also bounds the character count.
        require(bytes.size in 1..80);val value=String(bytes,Charsets.UTF_8)
        require(Regex("[A-Za-z0-9_-]{1,80}").matches(value));return value
    }
}

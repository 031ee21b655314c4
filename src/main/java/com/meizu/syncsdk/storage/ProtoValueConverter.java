/*
 * Converts single field values between Java types and protobuf Any messages that wrap the standard
 * wrapper types. pack reads one cursor column into an Any, and unpack turns an Any back into a
 * boxed Java value. Both choose the wrapper from the given class: byte, short and int share
 * Int32Value, long uses Int64Value, float and double use their own wrappers, and String uses
 * StringValue. Any other class is treated as a blob in BytesValue, so pack and unpack must be
 * given the same class for a value to round-trip.
 */
package com.meizu.syncsdk.storage;

import android.database.Cursor;

import com.google.protobuf.Any;
import com.google.protobuf.ByteString;
import com.google.protobuf.BytesValue;
import com.google.protobuf.DoubleValue;
import com.google.protobuf.FloatValue;
import com.google.protobuf.Int32Value;
import com.google.protobuf.Int64Value;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.StringValue;

/**
 * 字段value值转换
 */


public class ProtoValueConverter {


    /**
     * Any.unpack throws InvalidProtocolBufferException when the Any holds a different wrapper than
     * the one chosen, e.g. an Int64Value asked for as int. Byte and short values come back as
     * Integer because Int32Value.getValue returns int.
     */
    public static Object unpack(Any any, Class<?> valueClasz) throws InvalidProtocolBufferException {
        if (valueClasz == byte.class || valueClasz == Byte.class) {
            return any.unpack(Int32Value.class).getValue();
        } else if (valueClasz == int.class || valueClasz == Integer.class) {
            return any.unpack(Int32Value.class).getValue();
        } else if (valueClasz == long.class || valueClasz == Long.class) {
            return any.unpack(Int64Value.class).getValue();
        } else if (valueClasz == float.class || valueClasz == Float.class) {
            return any.unpack(FloatValue.class).getValue();
        } else if (valueClasz == double.class || valueClasz == Double.class) {
            return any.unpack(DoubleValue.class).getValue();
        } else if (valueClasz == short.class || valueClasz == Short.class) {
            return any.unpack(Int32Value.class).getValue();
        } else if (valueClasz == String.class) {
            return any.unpack(StringValue.class).getValue();
        } else {
            return any.unpack(BytesValue.class).getValue().toByteArray();// blob
        }
    }


    /**
     * The cursor must be positioned on a row and contain a column with fieldName.
     */
    public static Any pack(Cursor cursor, String fieldName, Class<?> type) {
        if (type == byte.class || type == Byte.class) {
            return Any.pack(Int32Value.newBuilder().setValue(cursor.getInt(cursor.getColumnIndex(fieldName))).build());
        } else if (type == int.class || type == Integer.class) {
            return Any.pack(Int32Value.newBuilder().setValue(cursor.getInt(cursor.getColumnIndex(fieldName))).build());
        } else if (type == long.class || type == Long.class) {
            return Any.pack(Int64Value.newBuilder().setValue(cursor.getLong(cursor.getColumnIndex(fieldName))).build());
        } else if (type == float.class || type == Float.class) {
            return Any.pack(FloatValue.newBuilder().setValue(cursor.getFloat(cursor.getColumnIndex(fieldName))).build());
        } else if (type == double.class || type == Double.class) {
            return Any.pack(DoubleValue.newBuilder().setValue(cursor.getDouble(cursor.getColumnIndex(fieldName))).build());
        } else if (type == short.class || type == Short.class) {
            // Short values are widened into Int32Value, matching the Int32Value branch in unpack.
            return Any.pack(Int32Value.newBuilder().setValue(cursor.getShort(cursor.getColumnIndex(fieldName))).build());
        } else if (type == String.class) {
            String value = cursor.getString(cursor.getColumnIndex(fieldName));
            // Protobuf setters do not accept null, so a SQL NULL string is sent as "" and cannot
            // be told apart from an empty string after unpack.
            if (value == null) {
                value = "";
            }
            return Any.pack(StringValue.newBuilder().setValue(value).build());
        } else {
            byte[] blob = cursor.getBlob(cursor.getColumnIndex(fieldName));
            // A null blob becomes an empty array for the same reason; ByteString.copyFrom copies
            // the bytes into the message.
            if (blob == null) {
                blob = new byte[0];
            }
            return Any.pack(BytesValue.newBuilder().setValue(ByteString.copyFrom(blob)).build());
        }
    }


}

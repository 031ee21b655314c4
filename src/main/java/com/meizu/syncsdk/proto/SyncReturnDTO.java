/*
 * Defines a protobuf message with seven scalar fields (two int64, one string, three int32, one
 * bool), in three forms: a read-only interface, an immutable message and a mutable Builder. Bytes
 * become a message through the static PARSER, which runs the private stream constructor and reads
 * tags until input ends. A Builder makes a message through buildPartial, which copies its fields
 * into a new instance. writeTo and getSerializedSize emit only fields that differ from their
 * defaults, plus any unknown fields kept from parsing. The static block at the end builds the
 * descriptor and field accessor table that reflective access depends on; class initialization runs
 * it before either is read.
 */
package com.meizu.syncsdk.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Holds only static members and the nested message types; the file descriptor and the accessor
 * table for SyncReturn live here and are shared by the message and its Builder.
 */
public final class SyncReturnDTO {
    /**
     * Private so the holder is never instantiated; everything is reached through static members.
     */
    private SyncReturnDTO() {}
    /**
     * The schema declares no extensions, so there is nothing to add to the registry and the body
     * stays empty.
     */
    public static void registerAllExtensions(
            ExtensionRegistryLite registry) {
    }

    /**
     * Accepts the full registry so callers holding either registry type can call this; it forwards
     * to the lite overload.
     */
    public static void registerAllExtensions(
            ExtensionRegistry registry) {
        registerAllExtensions(
                (ExtensionRegistryLite) registry);
    }

    /**
     * Read-only view implemented by both SyncReturn and its Builder, so code that only reads
     * fields can accept either one.
     */
    public interface SyncReturnOrBuilder extends
            MessageOrBuilder {

        /**
         * <code>int64 userId = 1;</code>
         */
        long getUserId();

        /**
         * <code>int64 nextAnchor = 2;</code>
         */
        long getNextAnchor();

        /**
         * <code>string sid = 3;</code>
         */
        String getSid();
        /**
         * <code>string sid = 3;</code>
         */
        ByteString
        getSidBytes();

        /**
         * <code>int32 syncType = 4;</code>
         */
        int getSyncType();

        /**
         * <code>int32 pageSize = 5;</code>
         */
        int getPageSize();

        /**
         * <code>int32 filePageSize = 6;</code>
         */
        int getFilePageSize();

        /**
         * <code>bool serverChanged = 7;</code>
         */
        boolean getServerChanged();
    }
    /**
     * Protobuf type {@code sdk.SyncReturn}
     */
    public  static final class SyncReturn extends
            GeneratedMessageV3 implements
            SyncReturnOrBuilder {
        /**
         * Fixed serialization id for Java serialization of the message.
         */
        private static final long serialVersionUID = 0L;

        // Use SyncReturn.newBuilder() to construct.
        private SyncReturn(GeneratedMessageV3.Builder<?> builder) {
            // The parent constructor takes the builder's unknown fields; buildPartial copies the
            // declared fields in afterwards.
            super(builder);
        }
        /**
         * Sets every field to its proto3 default; used for DEFAULT_INSTANCE and, through this(),
         * as the starting state before parsing overwrites whatever fields appear in the input.
         */
        private SyncReturn() {
            userId_ = 0L;
            nextAnchor_ = 0L;
            sid_ = "";
            syncType_ = 0;
            pageSize_ = 0;
            filePageSize_ = 0;
            serverChanged_ = false;
        }

        /**
         * Returns the unknown fields captured during parsing, so tags this schema does not know
         * about survive a parse and reserialize round trip.
         */
        @Override
        public final UnknownFieldSet
        getUnknownFields() {
            return this.unknownFields;
        }
        /**
         * Reads the message field by field from the stream; if a field number appears more than
         * once, each case simply reassigns, so the last value read wins.
         */
        private SyncReturn(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    // A tag packs field number and wire type as (number << 3) | type; readTag
                    // returns 0 at end of input, which is what ends the loop.
                    int tag = input.readTag();
                    switch (tag) {
                        // Tag 0 means the input is exhausted, so parsing stops with whatever
                        // fields were read.
                        case 0:
                            done = true;
                            break;
                        default: {
                            // Keeps unrecognised tags in unknownFields; a false return (such as on
                            // an end-group tag) also stops the loop.
                            if (!parseUnknownFieldProto3(
                                    input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        // Tag 8 is field 1 with wire type 0 (varint): (1 << 3) | 0 = 8.
                        case 8: {

                            userId_ = input.readInt64();
                            break;
                        }
                        case 16: {

                            nextAnchor_ = input.readInt64();
                            break;
                        }
                        // Tag 26 is field 3 with wire type 2 (length-delimited): (3 << 3) | 2 = 24
                        // + 2 = 26.
                        case 26: {
                            // Throws InvalidProtocolBufferException on bytes that are not valid
                            // UTF-8, so sid_ only ever holds decodable text after a parse.
                            String s = input.readStringRequireUtf8();

                            sid_ = s;
                            break;
                        }
                        // The int32 fields (tags 32, 40, 48) are varints; a negative value arrives
                        // as a ten-byte sign-extended varint and readInt32 keeps its low 32 bits.
                        case 32: {

                            syncType_ = input.readInt32();
                            break;
                        }
                        case 40: {

                            pageSize_ = input.readInt32();
                            break;
                        }
                        case 48: {

                            filePageSize_ = input.readInt32();
                            break;
                        }
                        // Tag 56 is field 7 as a varint; readBool treats any nonzero varint as
                        // true.
                        case 56: {

                            serverChanged_ = input.readBool();
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // Attaches the partly filled message to the exception so Builder.mergeFrom can
                // still merge the fields read before the failure.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                // Other I/O failures are wrapped so callers see one exception type, again carrying
                // the partial message.
                throw new InvalidProtocolBufferException(
                        e).setUnfinishedMessage(this);
            } finally {
                // Runs on success and on failure alike, so even an unfinished message has a usable
                // unknown field set.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }
        /**
         * Returns the message descriptor stored in the outer class; touching it forces the outer
         * static block to build the descriptors first.
         */
        public static final Descriptors.Descriptor
        getDescriptor() {
            return com.meizu.syncsdk.proto.SyncReturnDTO.internal_static_sdk_SyncReturn_descriptor;
        }

        /**
         * ensureFieldAccessorsInitialized binds the accessor table to this class and its Builder,
         * which is what lets descriptor-based getField and setField calls reach the typed getters
         * and setters.
         */
        @Override
        protected GeneratedMessageV3.FieldAccessorTable
        internalGetFieldAccessorTable() {
            return com.meizu.syncsdk.proto.SyncReturnDTO.internal_static_sdk_SyncReturn_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            com.meizu.syncsdk.proto.SyncReturnDTO.SyncReturn.class, com.meizu.syncsdk.proto.SyncReturnDTO.SyncReturn.Builder.class);
        }

        /**
         * Field numbers as constants; hashCode mixes them in so equal values in different fields
         * hash differently.
         */
        public static final int USERID_FIELD_NUMBER = 1;
        private long userId_;
        /**
         * <code>int64 userId = 1;</code>
         */
        public long getUserId() {
            return userId_;
        }

        public static final int NEXTANCHOR_FIELD_NUMBER = 2;
        private long nextAnchor_;
        /**
         * <code>int64 nextAnchor = 2;</code>
         */
        public long getNextAnchor() {
            return nextAnchor_;
        }

        public static final int SID_FIELD_NUMBER = 3;
        /**
         * Holds either a String or a ByteString for the same text; volatile makes a cached
         * conversion written by one thread visible to others, and both forms decode to the same
         * value.
         */
        private volatile Object sid_;
        /**
         * <code>string sid = 3;</code>
         */
        public String getSid() {
            // Decodes the ByteString form once and stores the String back, so later calls skip the
            // UTF-8 conversion.
            Object ref = sid_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                sid_ = s;
                return s;
            }
        }
        /**
         * <code>string sid = 3;</code>
         */
        public ByteString
        getSidBytes() {
            // The reverse cache: encodes the String once and keeps the ByteString, which writeTo
            // and getSerializedSize both ask for.
            Object ref = sid_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                sid_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public static final int SYNCTYPE_FIELD_NUMBER = 4;
        private int syncType_;
        /**
         * <code>int32 syncType = 4;</code>
         */
        public int getSyncType() {
            return syncType_;
        }

        public static final int PAGESIZE_FIELD_NUMBER = 5;
        private int pageSize_;
        /**
         * <code>int32 pageSize = 5;</code>
         */
        public int getPageSize() {
            return pageSize_;
        }

        public static final int FILEPAGESIZE_FIELD_NUMBER = 6;
        private int filePageSize_;
        /**
         * <code>int32 filePageSize = 6;</code>
         */
        public int getFilePageSize() {
            return filePageSize_;
        }

        public static final int SERVERCHANGED_FIELD_NUMBER = 7;
        private boolean serverChanged_;
        /**
         * <code>bool serverChanged = 7;</code>
         */
        public boolean getServerChanged() {
            return serverChanged_;
        }

        /**
         * Caches the initialization check: -1 means not yet checked, 1 means initialized, 0 means
         * not.
         */
        private byte memoizedIsInitialized = -1;
        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) return true;
            if (isInitialized == 0) return false;

            // The schema has no required fields, so the first check always records and returns
            // true.
            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Writes fields in field-number order; a field equal to its default (0, empty string,
         * false) is skipped, as proto3 encoding allows, and a parser restores it as the default.
         */
        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            if (userId_ != 0L) {
                output.writeInt64(1, userId_);
            }
            if (nextAnchor_ != 0L) {
                output.writeInt64(2, nextAnchor_);
            }
            // getSidBytes may convert sid_ to its ByteString form as a side effect; writeString
            // then accepts either form stored in sid_.
            if (!getSidBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 3, sid_);
            }
            if (syncType_ != 0) {
                output.writeInt32(4, syncType_);
            }
            if (pageSize_ != 0) {
                output.writeInt32(5, pageSize_);
            }
            if (filePageSize_ != 0) {
                output.writeInt32(6, filePageSize_);
            }
            if (serverChanged_ != false) {
                output.writeBool(7, serverChanged_);
            }
            // Unknown fields kept from parsing go last, so data from fields this schema does not
            // know is passed on unchanged.
            unknownFields.writeTo(output);
        }

        /**
         * Must count exactly the fields writeTo writes, with the same default-skipping rules, or
         * length-prefixed output would be wrong.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSize;
            // memoizedSize starts at -1; once computed, the size is reused, which holds because
            // the message is never changed after it is built.
            if (size != -1) return size;

            size = 0;
            // Example: userId = 5 costs computeInt64Size(1, 5) = 1 tag byte + 1 varint byte = 2
            // bytes.
            if (userId_ != 0L) {
                size += CodedOutputStream
                        .computeInt64Size(1, userId_);
            }
            if (nextAnchor_ != 0L) {
                size += CodedOutputStream
                        .computeInt64Size(2, nextAnchor_);
            }
            if (!getSidBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(3, sid_);
            }
            // Example: syncType = -1 costs computeInt32Size(4, -1) = 1 tag byte + 10 varint bytes
            // = 11 bytes, because negative int32 values are sign-extended to 64 bits.
            if (syncType_ != 0) {
                size += CodedOutputStream
                        .computeInt32Size(4, syncType_);
            }
            if (pageSize_ != 0) {
                size += CodedOutputStream
                        .computeInt32Size(5, pageSize_);
            }
            if (filePageSize_ != 0) {
                size += CodedOutputStream
                        .computeInt32Size(6, filePageSize_);
            }
            // A true bool always costs 2 bytes: one tag byte and one value byte.
            if (serverChanged_ != false) {
                size += CodedOutputStream
                        .computeBoolSize(7, serverChanged_);
            }
            size += unknownFields.getSerializedSize();
            memoizedSize = size;
            return size;
        }

        /**
         * Compares by value, field by field, rather than by identity.
         */
        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            // Other message types go to the parent's equals instead of simply returning false.
            if (!(obj instanceof com.meizu.syncsdk.proto.SyncReturnDTO.SyncReturn)) {
                return super.equals(obj);
            }
            com.meizu.syncsdk.proto.SyncReturnDTO.SyncReturn other = (com.meizu.syncsdk.proto.SyncReturnDTO.SyncReturn) obj;

            // Each comparison is gated on the result so far; sid is compared as decoded text, so a
            // String form and a ByteString form of the same value are equal.
            boolean result = true;
            result = result && (getUserId()
                    == other.getUserId());
            result = result && (getNextAnchor()
                    == other.getNextAnchor());
            result = result && getSid()
                    .equals(other.getSid());
            result = result && (getSyncType()
                    == other.getSyncType());
            result = result && (getPageSize()
                    == other.getPageSize());
            result = result && (getFilePageSize()
                    == other.getFilePageSize());
            result = result && (getServerChanged()
                    == other.getServerChanged());
            // Unknown fields count too, so two messages with the same declared fields but
            // different unknown data are unequal.
            result = result && unknownFields.equals(other.unknownFields);
            return result;
        }

        /**
         * Must stay consistent with equals: it mixes in the descriptor and every field that equals
         * compares, including unknown fields.
         */
        @Override
        public int hashCode() {
            // 0 means not yet computed; if the computed hash happens to be 0, it is simply
            // recomputed on each call.
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            // Each field adds its number times 37, then its value times 53, to the running hash;
            // for example, hashLong folds the two 32-bit halves of a long together.
            int hash = 41;
            hash = (19 * hash) + getDescriptor().hashCode();
            hash = (37 * hash) + USERID_FIELD_NUMBER;
            hash = (53 * hash) + Internal.hashLong(
                    getUserId());
            hash = (37 * hash) + NEXTANCHOR_FIELD_NUMBER;
            hash = (53 * hash) + Internal.hashLong(
                    getNextAnchor());
            hash = (37 * hash) + SID_FIELD_NUMBER;
            hash = (53 * hash) + getSid().hashCode();
            hash = (37 * hash) + SYNCTYPE_FIELD_NUMBER;
            hash = (53 * hash) + getSyncType();
            hash = (37 * hash) + PAGESIZE_FIELD_NUMBER;
            hash = (53 * hash) + getPageSize();
            hash = (37 * hash) + FILEPAGESIZE_FIELD_NUMBER;
            hash = (53 * hash) + getFilePageSize();
            hash = (37 * hash) + SERVERCHANGED_FIELD_NUMBER;
            hash = (53 * hash) + Internal.hashBoolean(
                    getServerChanged());
            hash = (29 * hash) + unknownFields.hashCode();
            memoizedHashCode = hash;
            return hash;
        }

        /**
         * The ByteBuffer, ByteString and byte-array overloads all go to the shared PARSER; an
         * optional registry is passed through, and bad input throws
         * InvalidProtocolBufferException.
         */
        public static SyncReturn parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }
        public static SyncReturn parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }
        public static SyncReturn parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }
        public static SyncReturn parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }
        public static SyncReturn parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }
        public static SyncReturn parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }
        /**
         * Stream overloads go through parseWithIOException, so an I/O failure is thrown as the
         * original IOException rather than wrapped.
         */
        public static SyncReturn parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input);
        }
        public static SyncReturn parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input, extensionRegistry);
        }
        /**
         * Reads a varint length prefix and then exactly that many bytes, so several messages can
         * share one stream; returns null if the stream is already at its end.
         */
        public static SyncReturn parseDelimitedFrom(InputStream input)
                throws IOException {
            return GeneratedMessageV3
                    .parseDelimitedWithIOException(PARSER, input);
        }
        public static SyncReturn parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3
                    .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }
        /**
         * For callers already holding a CodedInputStream, for example while reading a larger
         * structure.
         */
        public static SyncReturn parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input);
        }
        public static SyncReturn parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input, extensionRegistry);
        }

        /**
         * Starts a builder with default values, whatever values this instance holds.
         */
        @Override
        public com.meizu.syncsdk.proto.SyncReturnDTO.SyncReturn.Builder newBuilderForType() { return newBuilder(); }
        /**
         * Converting the default instance gives an empty Builder.
         */
        public static com.meizu.syncsdk.proto.SyncReturnDTO.SyncReturn.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }
        /**
         * Copies the prototype's non-default fields and unknown fields into a new Builder.
         */
        public static com.meizu.syncsdk.proto.SyncReturnDTO.SyncReturn.Builder newBuilder(com.meizu.syncsdk.proto.SyncReturnDTO.SyncReturn prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }
        /**
         * The default instance has nothing to copy, so a bare Builder is returned; any other
         * instance is merged in.
         */
        @Override
        public com.meizu.syncsdk.proto.SyncReturnDTO.SyncReturn.Builder toBuilder() {
            return this == DEFAULT_INSTANCE
                    ? new com.meizu.syncsdk.proto.SyncReturnDTO.SyncReturn.Builder() : new com.meizu.syncsdk.proto.SyncReturnDTO.SyncReturn.Builder().mergeFrom(this);
        }

        /**
         * Makes a builder tied to a parent builder, which is notified through onChanged when this
         * one is modified.
         */
        @Override
        protected com.meizu.syncsdk.proto.SyncReturnDTO.SyncReturn.Builder newBuilderForType(
                BuilderParent parent) {
            com.meizu.syncsdk.proto.SyncReturnDTO.SyncReturn.Builder builder = new com.meizu.syncsdk.proto.SyncReturnDTO.SyncReturn.Builder(parent);
            return builder;
        }
        /**
         * Protobuf type {@code sdk.SyncReturn}
         */
        public static final class Builder extends
                GeneratedMessageV3.Builder<Builder> implements
                com.meizu.syncsdk.proto.SyncReturnDTO.SyncReturnOrBuilder {
            /**
             * Same descriptor as the message; the Builder is the only mutable form, and
             * buildPartial freezes its fields into a new message.
             */
            public static final Descriptors.Descriptor
            getDescriptor() {
                return com.meizu.syncsdk.proto.SyncReturnDTO.internal_static_sdk_SyncReturn_descriptor;
            }

            @Override
            protected GeneratedMessageV3.FieldAccessorTable
            internalGetFieldAccessorTable() {
                return com.meizu.syncsdk.proto.SyncReturnDTO.internal_static_sdk_SyncReturn_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                com.meizu.syncsdk.proto.SyncReturnDTO.SyncReturn.class, com.meizu.syncsdk.proto.SyncReturnDTO.SyncReturn.Builder.class);
            }

            // Construct using com.meizu.syncsdk.proto.SyncReturnDTO.SyncReturn.newBuilder()
            private Builder() {
                // Standalone builder with no parent to notify.
                maybeForceBuilderInitialization();
            }

            private Builder(
                    BuilderParent parent) {
                // Nested builder: changes mark the parent builder dirty.
                super(parent);
                maybeForceBuilderInitialization();
            }
            private void maybeForceBuilderInitialization() {
                if (com.meizu.syncsdk.proto.SyncReturnDTO.SyncReturn.alwaysUseFieldBuilders) {
                }
            }
            /**
             * Resets every field to its default; the parent's clear also resets unknown fields.
             */
            @Override
            public com.meizu.syncsdk.proto.SyncReturnDTO.SyncReturn.Builder clear() {
                super.clear();
                userId_ = 0L;

                nextAnchor_ = 0L;

                sid_ = "";

                syncType_ = 0;

                pageSize_ = 0;

                filePageSize_ = 0;

                serverChanged_ = false;

                return this;
            }

            @Override
            public Descriptors.Descriptor
            getDescriptorForType() {
                return com.meizu.syncsdk.proto.SyncReturnDTO.internal_static_sdk_SyncReturn_descriptor;
            }

            /**
             * The default instance shared by every Builder; clearSid uses it as the source of the
             * empty string.
             */
            @Override
            public com.meizu.syncsdk.proto.SyncReturnDTO.SyncReturn getDefaultInstanceForType() {
                return com.meizu.syncsdk.proto.SyncReturnDTO.SyncReturn.getDefaultInstance();
            }

            /**
             * isInitialized never yields false for this message, so build gives the same result as
             * buildPartial and does not throw here.
             */
            @Override
            public com.meizu.syncsdk.proto.SyncReturnDTO.SyncReturn build() {
                com.meizu.syncsdk.proto.SyncReturnDTO.SyncReturn result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            @Override
            public com.meizu.syncsdk.proto.SyncReturnDTO.SyncReturn buildPartial() {
                // The new message takes the unknown fields through its constructor; the declared
                // fields are copied one by one below, sid_ in whichever form it has.
                com.meizu.syncsdk.proto.SyncReturnDTO.SyncReturn result = new com.meizu.syncsdk.proto.SyncReturnDTO.SyncReturn(this);
                result.userId_ = userId_;
                result.nextAnchor_ = nextAnchor_;
                result.sid_ = sid_;
                result.syncType_ = syncType_;
                result.pageSize_ = pageSize_;
                result.filePageSize_ = filePageSize_;
                result.serverChanged_ = serverChanged_;
                // Marks the builder clean, so the next change notifies a parent builder again.
                onBuilt();
                return result;
            }

            /**
             * This override and those below only narrow the return type to Builder so that calls
             * can be chained.
             */
            @Override
            public Builder clone() {
                return super.clone();
            }
            @Override
            public Builder setField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return super.setField(field, value);
            }
            @Override
            public Builder clearField(
                    Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }
            @Override
            public Builder clearOneof(
                    Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }
            @Override
            public Builder setRepeatedField(
                    Descriptors.FieldDescriptor field,
                    int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }
            @Override
            public Builder addRepeatedField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return super.addRepeatedField(field, value);
            }
            /**
             * A SyncReturn gets the typed merge below; any other message goes through the parent's
             * descriptor-based merge.
             */
            @Override
            public Builder mergeFrom(Message other) {
                if (other instanceof com.meizu.syncsdk.proto.SyncReturnDTO.SyncReturn) {
                    return mergeFrom((com.meizu.syncsdk.proto.SyncReturnDTO.SyncReturn)other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * Merges field by field: only values that differ from their defaults overwrite this
             * builder's values.
             */
            public Builder mergeFrom(com.meizu.syncsdk.proto.SyncReturnDTO.SyncReturn other) {
                // Merging the default instance would change nothing, so it returns early.
                if (other == com.meizu.syncsdk.proto.SyncReturnDTO.SyncReturn.getDefaultInstance()) return this;
                // A zero in the other message never clears a value set here. For example, a
                // builder with userId 7 merged with a message with userId 0 keeps 7.
                if (other.getUserId() != 0L) {
                    setUserId(other.getUserId());
                }
                if (other.getNextAnchor() != 0L) {
                    setNextAnchor(other.getNextAnchor());
                }
                // The other message's sid_ is shared in either form; strings and ByteStrings are
                // immutable, so nothing is copied.
                if (!other.getSid().isEmpty()) {
                    sid_ = other.sid_;
                    onChanged();
                }
                if (other.getSyncType() != 0) {
                    setSyncType(other.getSyncType());
                }
                if (other.getPageSize() != 0) {
                    setPageSize(other.getPageSize());
                }
                if (other.getFilePageSize() != 0) {
                    setFilePageSize(other.getFilePageSize());
                }
                if (other.getServerChanged() != false) {
                    setServerChanged(other.getServerChanged());
                }
                // Unknown fields are combined, not replaced.
                this.mergeUnknownFields(other.unknownFields);
                // Also runs when no declared field changed, so a parent builder is notified after
                // any non-default merge.
                onChanged();
                return this;
            }

            /**
             * No required fields exist, so a builder is always ready to build.
             */
            @Override
            public final boolean isInitialized() {
                return true;
            }

            /**
             * Parses the stream into a temporary message and merges it into this builder.
             */
            @Override
            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                com.meizu.syncsdk.proto.SyncReturnDTO.SyncReturn parsedMessage = null;
                try {
                    // parsePartialFrom does not check initialization; that check is left to build.
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    // On failure, the fields read so far are recovered from the exception before
                    // it is rethrown.
                    parsedMessage = (com.meizu.syncsdk.proto.SyncReturnDTO.SyncReturn) e.getUnfinishedMessage();
                    // unwrapIOException rethrows an underlying IOException if there is one,
                    // otherwise the parse exception.
                    throw e.unwrapIOException();
                } finally {
                    // Runs whether or not parsing failed, so a partly read message still updates
                    // the builder before the exception reaches the caller.
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            /**
             * Builder-side copy of field 1; it only enters a message when buildPartial copies it.
             */
            private long userId_ ;
            /**
             * <code>int64 userId = 1;</code>
             */
            public long getUserId() {
                return userId_;
            }
            /**
             * <code>int64 userId = 1;</code>
             */
            public Builder setUserId(long value) {

                userId_ = value;
                // Notifies a parent builder, if any, that this builder changed.
                onChanged();
                return this;
            }
            /**
             * <code>int64 userId = 1;</code>
             */
            public Builder clearUserId() {

                userId_ = 0L;
                onChanged();
                return this;
            }

            private long nextAnchor_ ;
            /**
             * <code>int64 nextAnchor = 2;</code>
             */
            public long getNextAnchor() {
                return nextAnchor_;
            }
            /**
             * <code>int64 nextAnchor = 2;</code>
             */
            public Builder setNextAnchor(long value) {

                nextAnchor_ = value;
                onChanged();
                return this;
            }
            /**
             * <code>int64 nextAnchor = 2;</code>
             */
            public Builder clearNextAnchor() {

                nextAnchor_ = 0L;
                onChanged();
                return this;
            }

            /**
             * Same String-or-ByteString scheme as the message field, starting at the empty string
             * so both getters work before any set.
             */
            private Object sid_ = "";
            /**
             * <code>string sid = 3;</code>
             */
            public String getSid() {
                // Decodes a ByteString (set through setSidBytes or merged from a parsed message)
                // once and caches the String.
                Object ref = sid_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    sid_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }
            /**
             * <code>string sid = 3;</code>
             */
            public ByteString
            getSidBytes() {
                Object ref = sid_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    sid_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }
            /**
             * <code>string sid = 3;</code>
             */
            public Builder setSid(
                    String value) {
                // Null is rejected with a NullPointerException; an absent sid is the empty string,
                // which clearSid restores.
                if (value == null) {
                    throw new NullPointerException();
                }

                sid_ = value;
                onChanged();
                return this;
            }
            /**
             * <code>string sid = 3;</code>
             */
            public Builder clearSid() {

                // The default instance's sid is the empty string, so this equals setting an empty
                // string.
                sid_ = getDefaultInstance().getSid();
                onChanged();
                return this;
            }
            /**
             * <code>string sid = 3;</code>
             */
            public Builder setSidBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                // Throws IllegalArgumentException on invalid UTF-8, so getSid can always decode
                // the bytes later.
                checkByteStringIsUtf8(value);

                // Kept in ByteString form, so serializing needs no re-encoding.
                sid_ = value;
                onChanged();
                return this;
            }

            private int syncType_ ;
            /**
             * <code>int32 syncType = 4;</code>
             */
            public int getSyncType() {
                return syncType_;
            }
            /**
             * <code>int32 syncType = 4;</code>
             */
            public Builder setSyncType(int value) {

                syncType_ = value;
                onChanged();
                return this;
            }
            /**
             * <code>int32 syncType = 4;</code>
             */
            public Builder clearSyncType() {

                syncType_ = 0;
                onChanged();
                return this;
            }

            private int pageSize_ ;
            /**
             * <code>int32 pageSize = 5;</code>
             */
            public int getPageSize() {
                return pageSize_;
            }
            /**
             * <code>int32 pageSize = 5;</code>
             */
            public Builder setPageSize(int value) {

                pageSize_ = value;
                onChanged();
                return this;
            }
            /**
             * <code>int32 pageSize = 5;</code>
             */
            public Builder clearPageSize() {

                pageSize_ = 0;
                onChanged();
                return this;
            }

            private int filePageSize_ ;
            /**
             * <code>int32 filePageSize = 6;</code>
             */
            public int getFilePageSize() {
                return filePageSize_;
            }
            /**
             * <code>int32 filePageSize = 6;</code>
             */
            public Builder setFilePageSize(int value) {

                filePageSize_ = value;
                onChanged();
                return this;
            }
            /**
             * <code>int32 filePageSize = 6;</code>
             */
            public Builder clearFilePageSize() {

                filePageSize_ = 0;
                onChanged();
                return this;
            }

            private boolean serverChanged_ ;
            /**
             * <code>bool serverChanged = 7;</code>
             */
            public boolean getServerChanged() {
                return serverChanged_;
            }
            /**
             * <code>bool serverChanged = 7;</code>
             */
            public Builder setServerChanged(boolean value) {

                serverChanged_ = value;
                onChanged();
                return this;
            }
            /**
             * <code>bool serverChanged = 7;</code>
             */
            public Builder clearServerChanged() {

                serverChanged_ = false;
                onChanged();
                return this;
            }
            /**
             * Uses the proto3 variant of setting unknown fields, matching the proto3 parse rules
             * the message uses.
             */
            @Override
            public final Builder setUnknownFields(
                    final UnknownFieldSet unknownFields) {
                return super.setUnknownFieldsProto3(unknownFields);
            }

            /**
             * Merges into the existing unknown fields rather than replacing them.
             */
            @Override
            public final Builder mergeUnknownFields(
                    final UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }

        }

        /**
         * Shared all-default instance; newBuilder and toBuilder compare against it by identity.
         */
        private static final com.meizu.syncsdk.proto.SyncReturnDTO.SyncReturn DEFAULT_INSTANCE;
        static {
            // Built with the no-arg constructor, so every field holds its default.
            DEFAULT_INSTANCE = new com.meizu.syncsdk.proto.SyncReturnDTO.SyncReturn();
        }

        public static com.meizu.syncsdk.proto.SyncReturnDTO.SyncReturn getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Shared parser for every parseFrom overload and for Builder.mergeFrom; each parse creates
         * a new message through the stream constructor.
         */
        private static final Parser<SyncReturn>
                PARSER = new AbstractParser<SyncReturn>() {
            @Override
            public SyncReturn parsePartialFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                // Exceptions thrown here already carry the unfinished message.
                return new SyncReturn(input, extensionRegistry);
            }
        };

        /**
         * Lets callers parse without holding an instance, for example when reading a stream of
         * delimited messages.
         */
        public static Parser<SyncReturn> parser() {
            return PARSER;
        }

        @Override
        public Parser<SyncReturn> getParserForType() {
            return PARSER;
        }

        @Override
        public com.meizu.syncsdk.proto.SyncReturnDTO.SyncReturn getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

    }

    /**
     * Assigned once in the static block below and read by both the message and the Builder.
     */
    private static final Descriptors.Descriptor
            internal_static_sdk_SyncReturn_descriptor;
    private static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_sdk_SyncReturn_fieldAccessorTable;

    /**
     * Returns the file descriptor once the static block has filled it.
     */
    public static Descriptors.FileDescriptor
    getDescriptor() {
        return descriptor;
    }
    /**
     * Not final because it is assigned inside the assigner callback rather than directly in the
     * initializer.
     */
    private static  Descriptors.FileDescriptor
            descriptor;
    static {
        // Serialized descriptor of the schema, split over several string literals; it is passed to
        // the builder unchanged.
        String[] descriptorData = {
                "\n\020syncreturn.proto\022\003sdk\"\216\001\n\nSyncReturn\022\016\n" +
                        "\006userId\030\001 \001(\003\022\022\n\nnextAnchor\030\002 \001(\003\022\013\n\003sid\030" +
                        "\003 \001(\t\022\020\n\010syncType\030\004 \001(\005\022\020\n\010pageSize\030\005 \001(" +
                        "\005\022\024\n\014filePageSize\030\006 \001(\005\022\025\n\rserverChanged" +
                        "\030\007 \001(\010B(\n\027com.meizu.syncsdk.protoB\rSyncRe" +
                        "turnDTOb\006proto3"
        };
        // Receives the built file descriptor and stores it before the lines below read it.
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
                new Descriptors.FileDescriptor.    InternalDescriptorAssigner() {
                    public ExtensionRegistry assignDescriptors(
                            Descriptors.FileDescriptor root) {
                        descriptor = root;
                        // Returning null means no extension registry is needed.
                        return null;
                    }
                };
        // The schema imports no other files, so the dependency array is empty.
        Descriptors.FileDescriptor
                .internalBuildGeneratedFileFrom(descriptorData,
                        new Descriptors.FileDescriptor[] {
                        }, assigner);
        // The schema defines one message type, so index 0 is SyncReturn.
        internal_static_sdk_SyncReturn_descriptor =
                getDescriptor().getMessageTypes().get(0);
        // Names must follow descriptor field order; the table resolves accessors such as getUserId
        // and setUserId from them by reflection.
        internal_static_sdk_SyncReturn_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_sdk_SyncReturn_descriptor,
                new String[] { "UserId", "NextAnchor", "Sid", "SyncType", "PageSize", "FilePageSize", "ServerChanged", });
    }

}

/*
 * Defines the sdk.SubmitReturn message, which holds an int64 userId and a repeated string
 * failedUuid, for the protobuf Java runtime. It provides an immutable message class, a Builder
 * that assembles one, and a static PARSER. Incoming bytes go through PARSER into the private
 * stream constructor, which fills the fields tag by tag. writeTo and getSerializedSize walk the
 * same fields in reverse, and buildPartial copies builder state into a new message. The static
 * block must build the file descriptor before any descriptor or reflection call. The builder and
 * the messages it builds may share one string list, with bit 0x2 of a bit field marking which side
 * may still mutate it.
 */
package com.meizu.syncsdk.proto;

import com.google.protobuf.AbstractMessageLite;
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
import com.google.protobuf.LazyStringArrayList;
import com.google.protobuf.LazyStringList;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolStringList;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Holder class for the descriptor and the message type.
 */
public final class SubmitReturnDTO {

  /**
   * Descriptor and reflection accessor table for SubmitReturn, both assigned once in the static
   * block below.
   */
  private static final Descriptors.Descriptor
    internal_static_sdk_SubmitReturn_descriptor;
  private static final
  GeneratedMessageV3.FieldAccessorTable
    internal_static_sdk_SubmitReturn_fieldAccessorTable;

  /**
   * Valid once class initialisation has run the static block, which the JVM guarantees before any
   * static call returns.
   */
  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static  Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized file descriptor passed unchanged to the runtime. It must stay consistent with the
    // field numbers and accessor names used in this class.
    String[] descriptorData = {
      "\n\022submitreturn.proto\022\003sdk\"2\n\014SubmitRetu" +
      "rn\022\016\n\006userId\030\001 \001(\003\022\022\n\nfailedUuid\030\002 \003(\tB*" +
      "\n\027com.meizu.syncsdk.protoB\017SubmitReturnD" +
      "TOb\006proto3"
    };
    // The callback stores the built root descriptor in the static field. Returning null supplies
    // no extension registry.
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
        new Descriptors.FileDescriptor.    InternalDescriptorAssigner() {
                public ExtensionRegistry assignDescriptors(
                    Descriptors.FileDescriptor root) {
                  descriptor = root;

                  return null;
                }
              };
    // Builds the FileDescriptor with no dependency files, and fills `descriptor` through the
    // assigner before the next statement reads it.
    Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
        }, assigner);
    // Takes the first message type of the file as SubmitReturn's descriptor, so this must run
    // after the build above.
    internal_static_sdk_SubmitReturn_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // The camel-case names "UserId" and "FailedUuid" are resolved to getter and setter methods
    // lazily, by ensureFieldAccessorsInitialized on the first reflective access.
    internal_static_sdk_SubmitReturn_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_sdk_SubmitReturn_descriptor,
        new String[] {"UserId", "FailedUuid", });
  }

  /**
   * Private constructor, so the holder cannot be instantiated.
   */
  private SubmitReturnDTO() {}
  /**
   * Nothing is registered because the file declares no extensions. The overload taking a full
   * ExtensionRegistry just forwards here.
   */
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
    registerAllExtensions(
        (ExtensionRegistryLite) registry);
  }
  /**
   * Read API shared by the message and its Builder, so code can read userId and failedUuid from
   * either.
   */
  public interface SubmitReturnOrBuilder extends
      // @@protoc_insertion_point(interface_extends:sdk.SubmitReturn)
      MessageOrBuilder {

    /**
     * <code>int64 userId = 1;</code>
     */
    long getUserId();

    /**
     * <code>repeated string failedUuid = 2;</code>
     */
    List<String>
        getFailedUuidList();
    /**
     * <code>repeated string failedUuid = 2;</code>
     */
    int getFailedUuidCount();
    /**
     * <code>repeated string failedUuid = 2;</code>
     */
    String getFailedUuid(int index);
    /**
     * <code>repeated string failedUuid = 2;</code>
     */
    ByteString
        getFailedUuidBytes(int index);
  }
  /**
   * Protobuf type {@code sdk.SubmitReturn}
   */
  public  static final class SubmitReturn extends
      GeneratedMessageV3 implements
      // @@protoc_insertion_point(message_implements:sdk.SubmitReturn)
      SubmitReturnOrBuilder {
  private static final long serialVersionUID = 0L;
    // Use SubmitReturn.newBuilder() to construct.
    private SubmitReturn(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
    }
    /**
     * Proto3 defaults: userId 0 and the shared immutable empty list. DEFAULT_INSTANCE uses this,
     * and the stream constructor calls it first.
     */
    private SubmitReturn() {
      userId_ = 0L;
      failedUuid_ = LazyStringArrayList.EMPTY;
    }

    @Override
    public final UnknownFieldSet
    getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Parses one message from the stream. Each tag is (field number << 3) | wire type, so 8 is
     * field 1 as a varint and 18 is field 2 as a length-delimited string. Tag 0 marks end of
     * input. Any other tag is kept in unknownFields, unless parseUnknownFieldProto3 reports an
     * end-group and stops the loop.
     */
    private SubmitReturn(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      this();
      // Bit 0x2 records that failedUuid_ has been swapped for a private mutable list. The first
      // string read allocates it, so the shared EMPTY list is never written to. Two entries "a"
      // and "b" give one allocation and two adds.
      int mutable_bitField0_ = 0;
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              if (!parseUnknownFieldProto3(
                  input, unknownFields, extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 8: {

              userId_ = input.readInt64();
              break;
            }
            case 18: {
              // Rejects bytes that are not valid UTF-8 with InvalidProtocolBufferException,
              // because the field is a proto3 string.
              String s = input.readStringRequireUtf8();
              if (!((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
                failedUuid_ = new LazyStringArrayList();
                mutable_bitField0_ |= 0x00000002;
              }
              failedUuid_.add(s);
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // The partly filled message rides on the exception so that callers such as
        // Builder.mergeFrom can still use what was read.
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(
            e).setUnfinishedMessage(this);
      } finally {
        // Runs on success and on failure alike, so a partial message attached to an exception is
        // still frozen: its list becomes an unmodifiable view and its unknown fields are built.
        if (((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
          failedUuid_ = failedUuid_.getUnmodifiableView();
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final Descriptors.Descriptor
        getDescriptor() {
      return internal_static_sdk_SubmitReturn_descriptor;
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return internal_static_sdk_SubmitReturn_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              SubmitReturn.class, Builder.class);
    }

    /**
     * Assigned in buildPartial from to_bitField0_, which starts at 0 and is never changed there.
     */
    private int bitField0_;
    public static final int USERID_FIELD_NUMBER = 1;
    private long userId_;
    /**
     * <code>int64 userId = 1;</code>
     */
    @Override
    public long getUserId() {
      return userId_;
    }

    public static final int FAILEDUUID_FIELD_NUMBER = 2;
    private LazyStringList failedUuid_;
    /**
     * <code>repeated string failedUuid = 2;</code>
     */
    @Override
    public ProtocolStringList
        getFailedUuidList() {
      // Returns the field itself, which is either the unmodifiable view or the shared EMPTY list,
      // so it cannot be changed through this reference.
      return failedUuid_;
    }
    /**
     * <code>repeated string failedUuid = 2;</code>
     */
    @Override
    public int getFailedUuidCount() {
      return failedUuid_.size();
    }
    /**
     * <code>repeated string failedUuid = 2;</code>
     */
    @Override
    public String getFailedUuid(int index) {
      return failedUuid_.get(index);
    }
    /**
     * <code>repeated string failedUuid = 2;</code>
     */
    @Override
    public ByteString
        getFailedUuidBytes(int index) {
      return failedUuid_.getByteString(index);
    }

    /**
     * Cache with three states: -1 not yet checked, 0 false, 1 true. The message has no required
     * fields, so the first call stores 1 and every call returns true.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Proto3 omits a zero userId entirely, so a message with userId 0 writes no field 1. getRaw
      // hands out the stored String or ByteString without converting it, and unknown fields always
      // go last.
      if (userId_ != 0L) {
        output.writeInt64(1, userId_);
      }
      for (int i = 0; i < failedUuid_.size(); i++) {
        GeneratedMessageV3.writeString(output, 2, failedUuid_.getRaw(i));
      }
      unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      // Cached in memoizedSize, where -1 means not yet computed. That is sound because a built
      // message never changes.
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      if (userId_ != 0L) {
        size += CodedOutputStream
          .computeInt64Size(1, userId_);
      }
      {
        int dataSize = 0;
        for (int i = 0; i < failedUuid_.size(); i++) {
          dataSize += computeStringSizeNoTag(failedUuid_.getRaw(i));
        }
        size += dataSize;
        // Each entry adds one tag byte because tag 18 fits in a single varint byte, while dataSize
        // already counts each length prefix. For userId 5 and ["abc"] the total is 2 + (1 + 1 + 3)
        // = 7 bytes.
        size += 1 * getFailedUuidList().size();
      }
      size += unknownFields.getSerializedSize();
      memoizedSize = size;
      return size;
    }

    @Override
    public boolean equals(final Object obj) {
      // Objects of another type go to the superclass comparison. For two SubmitReturn objects,
      // userId, the list contents and the unknown fields must all match.
      if (obj == this) {
       return true;
      }
      if (!(obj instanceof SubmitReturn)) {
        return super.equals(obj);
      }
      SubmitReturn other = (SubmitReturn) obj;

      boolean result = true;
      result = result && (getUserId()
          == other.getUserId());
      result = result && getFailedUuidList()
          .equals(other.getFailedUuidList());
      result = result && unknownFields.equals(other.unknownFields);
      return result;
    }

    @Override
    public int hashCode() {
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      // Cached in memoizedHashCode, where 0 means not yet computed. The descriptor's hash is mixed
      // in, and the list is only mixed in when it is non-empty, so an empty list hashes the same
      // as an absent one.
      int hash = 41;
      hash = (19 * hash) + getDescriptor().hashCode();
      hash = (37 * hash) + USERID_FIELD_NUMBER;
      hash = (53 * hash) + Internal.hashLong(
          getUserId());
      if (getFailedUuidCount() > 0) {
        hash = (37 * hash) + FAILEDUUID_FIELD_NUMBER;
        hash = (53 * hash) + getFailedUuidList().hashCode();
      }
      hash = (29 * hash) + unknownFields.hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    public static SubmitReturn parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      // Every parseFrom overload delegates to PARSER, which throws InvalidProtocolBufferException
      // on malformed input.
      return PARSER.parseFrom(data);
    }
    public static SubmitReturn parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static SubmitReturn parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static SubmitReturn parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static SubmitReturn parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static SubmitReturn parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * Stream variants go through parseWithIOException, so a failure of the underlying stream
     * surfaces as an IOException.
     */
    public static SubmitReturn parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static SubmitReturn parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix first, then exactly that many bytes as one message, so several
     * messages can follow one another on one stream.
     */
    public static SubmitReturn parseDelimitedFrom(InputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input);
    }
    public static SubmitReturn parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static SubmitReturn parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static SubmitReturn parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
      // Always starts from an empty Builder, because toBuilder on DEFAULT_INSTANCE skips the
      // merge.
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(SubmitReturn prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
      // Non-default messages are copied into the new builder through mergeFrom, so edits to the
      // builder never touch this message.
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeFrom(this);
    }

    /**
     * Builder tied to a parent builder, used by the runtime when this message is edited inside
     * another builder.
     */
    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code sdk.SubmitReturn}
     */
    public static final class Builder extends
        GeneratedMessageV3.Builder<Builder> implements
        // @@protoc_insertion_point(builder_implements:sdk.SubmitReturn)
        SubmitReturnOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return internal_static_sdk_SubmitReturn_descriptor;
      }

      @Override
      protected GeneratedMessageV3.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return internal_static_sdk_SubmitReturn_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                SubmitReturn.class, Builder.class);
      }

      // Construct using com.meizu.syncsdk.proto.SubmitReturnDTO.SubmitReturn.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        if (SubmitReturn.alwaysUseFieldBuilders) {
        }
      }
      @Override
      public Builder clear() {
        super.clear();
        userId_ = 0L;

        failedUuid_ = LazyStringArrayList.EMPTY;
        bitField0_ = (bitField0_ & ~0x00000002);
        return this;
      }

      @Override
      public Descriptors.Descriptor
          getDescriptorForType() {
        return internal_static_sdk_SubmitReturn_descriptor;
      }

      @Override
      public SubmitReturn getDefaultInstanceForType() {
        return SubmitReturn.getDefaultInstance();
      }

      @Override
      public SubmitReturn build() {
        // isInitialized always returns true for this type, so the exception branch is never taken
        // here.
        SubmitReturn result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      @Override
      public SubmitReturn buildPartial() {
        // The message takes the builder's list directly. If the builder owned it (bit 0x2), it is
        // first frozen into a view and the bit cleared, so a later add copies first. After
        // addFailedUuid("a"), build, then addFailedUuid("b"), the built message still sees only
        // ["a"].
        SubmitReturn result = new SubmitReturn(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        result.userId_ = userId_;
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
          failedUuid_ = failedUuid_.getUnmodifiableView();
          bitField0_ = (bitField0_ & ~0x00000002);
        }
        result.failedUuid_ = failedUuid_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      @Override
      public Builder clone() {
        return (Builder) super.clone();
      }
      @Override
      public Builder setField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return (Builder) super.setField(field, value);
      }
      @Override
      public Builder clearField(
          Descriptors.FieldDescriptor field) {
        return (Builder) super.clearField(field);
      }
      @Override
      public Builder clearOneof(
          Descriptors.OneofDescriptor oneof) {
        return (Builder) super.clearOneof(oneof);
      }
      @Override
      public Builder setRepeatedField(
          Descriptors.FieldDescriptor field,
          int index, Object value) {
        return (Builder) super.setRepeatedField(field, index, value);
      }
      @Override
      public Builder addRepeatedField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return (Builder) super.addRepeatedField(field, value);
      }
      @Override
      public Builder mergeFrom(Message other) {
        // A SubmitReturn takes the typed merge below, and any other message falls back to the
        // superclass's descriptor-driven merge.
        if (other instanceof SubmitReturn) {
          return mergeFrom((SubmitReturn)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(SubmitReturn other) {
        // Merging the default instance changes nothing, and the check is by identity.
        if (other == SubmitReturn.getDefaultInstance()) return this;
        // Follows proto3 merge rules: a zero userId in `other` leaves ours unchanged, so 7 merged
        // with 0 stays 7.
        if (other.getUserId() != 0L) {
          setUserId(other.getUserId());
        }
        // Lists are concatenated, so ["a"] merged with ["b"] gives ["a","b"]. When ours is empty
        // the other list is shared rather than copied, and clearing bit 0x2 forces a copy before
        // any later edit.
        if (!other.failedUuid_.isEmpty()) {
          if (failedUuid_.isEmpty()) {
            failedUuid_ = other.failedUuid_;
            bitField0_ = (bitField0_ & ~0x00000002);
          } else {
            ensureFailedUuidIsMutable();
            failedUuid_.addAll(other.failedUuid_);
          }
          onChanged();
        }
        this.mergeUnknownFields(other.unknownFields);
        onChanged();
        return this;
      }

      @Override
      public final boolean isInitialized() {
        // Always true, since there are no required fields to check.
        return true;
      }

      @Override
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        SubmitReturn parsedMessage = null;
        try {
          // On a parse error, the partial message is recovered from the exception and still merged
          // in the finally block before the error is rethrown as its underlying IOException when
          // there is one.
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (SubmitReturn) e.getUnfinishedMessage();
          throw e.unwrapIOException();
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Bit 0x2 set means failedUuid_ is a list this builder alone owns and may mutate in place.
       */
      private int bitField0_;

      private long userId_ ;
      /**
       * <code>int64 userId = 1;</code>
       */
      @Override
      public long getUserId() {
        return userId_;
      }
      /**
       * <code>int64 userId = 1;</code>
       */
      public Builder setUserId(long value) {
        
        userId_ = value;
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

      /**
       * Starts as the shared immutable EMPTY list and is only replaced on the first mutation.
       */
      private LazyStringList failedUuid_ = LazyStringArrayList.EMPTY;
      /**
       * Copy-on-write: copies the current contents into a new list the first time after a build,
       * clear or share, then sets the ownership bit.
       */
      private void ensureFailedUuidIsMutable() {
        if (!((bitField0_ & 0x00000002) == 0x00000002)) {
          failedUuid_ = new LazyStringArrayList(failedUuid_);
          bitField0_ |= 0x00000002;
         }
      }
      /**
       * <code>repeated string failedUuid = 2;</code>
       */
      @Override
      public ProtocolStringList
          getFailedUuidList() {
        // Hands out a read-only view so callers cannot bypass the copy-on-write step and alter a
        // list shared with a built message.
        return failedUuid_.getUnmodifiableView();
      }
      /**
       * <code>repeated string failedUuid = 2;</code>
       */
      @Override
      public int getFailedUuidCount() {
        return failedUuid_.size();
      }
      /**
       * <code>repeated string failedUuid = 2;</code>
       */
      @Override
      public String getFailedUuid(int index) {
        return failedUuid_.get(index);
      }
      /**
       * <code>repeated string failedUuid = 2;</code>
       */
      @Override
      public ByteString
          getFailedUuidBytes(int index) {
        return failedUuid_.getByteString(index);
      }
      /**
       * <code>repeated string failedUuid = 2;</code>
       */
      public Builder setFailedUuid(
          int index, String value) {
        // Null is rejected with NullPointerException, and the index must lie within the current
        // size.
        if (value == null) {
    throw new NullPointerException();
  }
  ensureFailedUuidIsMutable();
        failedUuid_.set(index, value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated string failedUuid = 2;</code>
       */
      public Builder addFailedUuid(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  ensureFailedUuidIsMutable();
        failedUuid_.add(value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated string failedUuid = 2;</code>
       */
      public Builder addAllFailedUuid(
          Iterable<String> values) {
        ensureFailedUuidIsMutable();
        // Copies the given values into the list after ensuring that this builder owns it.
        AbstractMessageLite.Builder.addAll(
            values, failedUuid_);
        onChanged();
        return this;
      }
      /**
       * <code>repeated string failedUuid = 2;</code>
       */
      public Builder clearFailedUuid() {
        // Goes back to the shared EMPTY list instead of clearing in place, because the current
        // list may belong to a built message.
        failedUuid_ = LazyStringArrayList.EMPTY;
        bitField0_ = (bitField0_ & ~0x00000002);
        onChanged();
        return this;
      }
      /**
       * <code>repeated string failedUuid = 2;</code>
       */
      public Builder addFailedUuidBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  // Rejects bytes that are not valid UTF-8 before storing them, so the string field always holds
  // valid text.
  checkByteStringIsUtf8(value);
        ensureFailedUuidIsMutable();
        failedUuid_.add(value);
        onChanged();
        return this;
      }
      @Override
      public final Builder setUnknownFields(
          final UnknownFieldSet unknownFields) {
        // Uses the proto3 variant of the superclass's unknown-field handling.
        return super.setUnknownFieldsProto3(unknownFields);
      }

      @Override
      public final Builder mergeUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }


      // @@protoc_insertion_point(builder_scope:sdk.SubmitReturn)
    }

    // @@protoc_insertion_point(class_scope:sdk.SubmitReturn)
    private static final SubmitReturn DEFAULT_INSTANCE;
    static {
      // Shared all-default message. mergeFrom and toBuilder compare against it by identity.
      DEFAULT_INSTANCE = new SubmitReturn();
    }

    public static SubmitReturn getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Single stateless parser instance shared by all parseFrom overloads and by getParserForType.
     */
    private static final Parser<SubmitReturn>
        PARSER = new AbstractParser<SubmitReturn>() {
      @Override
      public SubmitReturn parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
          // Builds the message with the stream constructor and performs no initialization check,
          // which is why it counts as a partial parse.
          return new SubmitReturn(input, extensionRegistry);
      }
    };

    public static Parser<SubmitReturn> parser() {
      return PARSER;
    }

    @Override
    public Parser<SubmitReturn> getParserForType() {
      return PARSER;
    }

    @Override
    public SubmitReturn getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

}

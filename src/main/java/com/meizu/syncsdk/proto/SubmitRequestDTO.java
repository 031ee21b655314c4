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
import com.google.protobuf.MapEntry;
import com.google.protobuf.MapField;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.WireFormat;
import com.meizu.syncsdk.proto.SdkDataDTO.SdkData;
import com.meizu.syncsdk.proto.SdkDataDTO.SdkDataOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class SubmitRequestDTO {
    private static Descriptors.FileDescriptor descriptor;
    private static final Descriptors.Descriptor internal_static_sdk_SubmitRequest_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_sdk_SubmitRequest_fieldAccessorTable;
    private static final Descriptors.Descriptor internal_static_sdk_SubmitRequest_AbbrMappingEntry_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_sdk_SubmitRequest_AbbrMappingEntry_fieldAccessorTable;

    private SubmitRequestDTO() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite extensionRegistry) {
    }


    public static void registerAllExtensions(ExtensionRegistry extensionRegistry) {
        registerAllExtensions((ExtensionRegistryLite)extensionRegistry);
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    public interface SubmitRequestOrBuilder extends MessageOrBuilder {
        boolean getSubmitFinal();

        boolean getFileChanged();

        List<SdkData> getSdkDataList();

        SdkData getSdkData(int index);

        int getSdkDataCount();

        List<? extends SdkDataOrBuilder> getSdkDataOrBuilderList();

        SdkDataOrBuilder getSdkDataOrBuilder(int index);

        int getAbbrMappingCount();

        boolean containsAbbrMapping(String key);

        @Deprecated
        Map<String, String> getAbbrMapping();

        Map<String, String> getAbbrMappingMap();

        String getAbbrMappingOrDefault(String key, String defaultValue);

        String getAbbrMappingOrThrow(String key);
    }

    public static final class SubmitRequest extends GeneratedMessageV3 implements SubmitRequestOrBuilder {
        private static final long serialVersionUID = 0L;
        private int bitField0_;
        public static final int SUBMITFINAL_FIELD_NUMBER = 1;
        private boolean submitFinal_;
        public static final int FILECHANGED_FIELD_NUMBER = 2;
        private boolean fileChanged_;
        public static final int SDKDATA_FIELD_NUMBER = 3;
        private List<SdkData> sdkData_;
        public static final int ABBRMAPPING_FIELD_NUMBER = 4;
        private MapField<String, String> abbrMapping_;
        private byte memoizedIsInitialized = -1;
        private static final SubmitRequest DEFAULT_INSTANCE = new SubmitRequest();
        private static final Parser<SubmitRequest> PARSER = new AbstractParser<SubmitRequest>() {
            public SubmitRequest parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new SubmitRequest(input, extensionRegistry);
            }
        };

        private SubmitRequest(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private SubmitRequest() {
            this.submitFinal_ = false;
            this.fileChanged_ = false;
            this.sdkData_ = Collections.emptyList();
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private SubmitRequest(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            int mutable_bitField0_ = 0;
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

            try {
                boolean done = false;

                while(!done) {
                    int tag = input.readTag();
                    switch(tag) {
                        case 0:
                            done = true;
                            break;
                        case 8:
                            this.submitFinal_ = input.readBool();
                            break;
                        case 16:
                            this.fileChanged_ = input.readBool();
                            break;
                        case 26:
                            if ((mutable_bitField0_ & 4) != 4) {
                                this.sdkData_ = new ArrayList<>();
                                mutable_bitField0_ |= 4;
                            }

                            this.sdkData_.add(input.readMessage(SdkDataDTO.SdkData.parser(), extensionRegistry));
                            break;
                        case 34:
                            if ((mutable_bitField0_ & 8) != 8) {
                                this.abbrMapping_ = MapField.newMapField(SubmitRequestDTO.SubmitRequest.AbbrMappingDefaultEntryHolder.defaultEntry);
                                mutable_bitField0_ |= 8;
                            }

                            MapEntry<String, String> abbrMapping__ = input.readMessage(SubmitRequestDTO.SubmitRequest.AbbrMappingDefaultEntryHolder.defaultEntry.getParserForType(), extensionRegistry);
                            this.abbrMapping_.getMutableMap().put(abbrMapping__.getKey(), abbrMapping__.getValue());
                            break;
                        default:
                            if (!this.parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
            } finally {
                if ((mutable_bitField0_ & 4) == 4) {
                    this.sdkData_ = Collections.unmodifiableList(this.sdkData_);
                }

                this.unknownFields = unknownFields.build();
                this.makeExtensionsImmutable();
            }

        }

        public static final Descriptors.Descriptor getDescriptor() {
            return internal_static_sdk_SubmitRequest_descriptor;
        }

        protected MapField internalGetMapField(int number) {
            switch(number) {
                case 4:
                    return this.internalGetAbbrMapping();
                default:
                    throw new RuntimeException("Invalid map field number: " + number);
            }
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return internal_static_sdk_SubmitRequest_fieldAccessorTable.ensureFieldAccessorsInitialized(SubmitRequestDTO.SubmitRequest.class, SubmitRequestDTO.SubmitRequest.Builder.class);
        }

        public boolean getSubmitFinal() {
            return this.submitFinal_;
        }

        public boolean getFileChanged() {
            return this.fileChanged_;
        }

        public List<SdkData> getSdkDataList() {
            return this.sdkData_;
        }

        public List<? extends SdkDataOrBuilder> getSdkDataOrBuilderList() {
            return this.sdkData_;
        }

        public int getSdkDataCount() {
            return this.sdkData_.size();
        }

        public SdkData getSdkData(int index) {
            return this.sdkData_.get(index);
        }

        public SdkDataOrBuilder getSdkDataOrBuilder(int index) {
            return this.sdkData_.get(index);
        }

        private MapField<String, String> internalGetAbbrMapping() {
            return this.abbrMapping_ == null ? MapField.emptyMapField(SubmitRequestDTO.SubmitRequest.AbbrMappingDefaultEntryHolder.defaultEntry) : this.abbrMapping_;
        }

        public int getAbbrMappingCount() {
            return this.internalGetAbbrMapping().getMap().size();
        }

        public boolean containsAbbrMapping(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                return this.internalGetAbbrMapping().getMap().containsKey(key);
            }
        }

        @Deprecated
        public Map<String, String> getAbbrMapping() {
            return this.getAbbrMappingMap();
        }

        public Map<String, String> getAbbrMappingMap() {
            return this.internalGetAbbrMapping().getMap();
        }

        public String getAbbrMappingOrDefault(String key, String defaultValue) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                Map<String, String> map = this.internalGetAbbrMapping().getMap();
                return map.containsKey(key) ? map.get(key) : defaultValue;
            }
        }

        public String getAbbrMappingOrThrow(String key) {
            if (key == null) {
                throw new NullPointerException();
            } else {
                Map<String, String> map = this.internalGetAbbrMapping().getMap();
                if (!map.containsKey(key)) {
                    throw new IllegalArgumentException();
                } else {
                    return map.get(key);
                }
            }
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            } else if (isInitialized == 0) {
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            if (this.submitFinal_) {
                output.writeBool(1, this.submitFinal_);
            }

            if (this.fileChanged_) {
                output.writeBool(2, this.fileChanged_);
            }

            for(int i = 0; i < this.sdkData_.size(); ++i) {
                output.writeMessage(3, this.sdkData_.get(i));
            }

            GeneratedMessageV3.serializeStringMapTo(output, this.internalGetAbbrMapping(), SubmitRequestDTO.SubmitRequest.AbbrMappingDefaultEntryHolder.defaultEntry, 4);
            this.unknownFields.writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (this.submitFinal_) {
                    size += CodedOutputStream.computeBoolSize(1, this.submitFinal_);
                }

                if (this.fileChanged_) {
                    size += CodedOutputStream.computeBoolSize(2, this.fileChanged_);
                }

                for(int i = 0; i < this.sdkData_.size(); ++i) {
                    size += CodedOutputStream.computeMessageSize(3, this.sdkData_.get(i));
                }

                for (Map.Entry<String, String> entry : this.internalGetAbbrMapping().getMap().entrySet()) {
                    MapEntry<String, String> abbrMapping__ = SubmitRequestDTO.SubmitRequest.AbbrMappingDefaultEntryHolder.defaultEntry.newBuilderForType().setKey(entry.getKey()).setValue(entry.getValue()).build();
                    size += CodedOutputStream.computeMessageSize(4, abbrMapping__);
                }

                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof SubmitRequestDTO.SubmitRequest)) {
                return super.equals(obj);
            } else {
                SubmitRequestDTO.SubmitRequest other = (SubmitRequestDTO.SubmitRequest)obj;
                boolean result = true;
                result = result && this.getSubmitFinal() == other.getSubmitFinal();
                result = result && this.getFileChanged() == other.getFileChanged();
                result = result && this.getSdkDataList().equals(other.getSdkDataList());
                result = result && this.internalGetAbbrMapping().equals(other.internalGetAbbrMapping());
                result = result && this.unknownFields.equals(other.unknownFields);
                return result;
            }
        }

        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                int hash = 41;
                hash = 19 * hash + getDescriptor().hashCode();
                hash = 37 * hash + 1;
                hash = 53 * hash + Internal.hashBoolean(this.getSubmitFinal());
                hash = 37 * hash + 2;
                hash = 53 * hash + Internal.hashBoolean(this.getFileChanged());
                if (this.getSdkDataCount() > 0) {
                    hash = 37 * hash + 3;
                    hash = 53 * hash + this.getSdkDataList().hashCode();
                }

                if (!this.internalGetAbbrMapping().getMap().isEmpty()) {
                    hash = 37 * hash + 4;
                    hash = 53 * hash + this.internalGetAbbrMapping().hashCode();
                }

                hash = 29 * hash + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        public static SubmitRequestDTO.SubmitRequest parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static SubmitRequestDTO.SubmitRequest parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static SubmitRequestDTO.SubmitRequest parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static SubmitRequestDTO.SubmitRequest parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static SubmitRequestDTO.SubmitRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static SubmitRequestDTO.SubmitRequest parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static SubmitRequestDTO.SubmitRequest parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static SubmitRequestDTO.SubmitRequest parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static SubmitRequestDTO.SubmitRequest parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static SubmitRequestDTO.SubmitRequest parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static SubmitRequestDTO.SubmitRequest parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static SubmitRequestDTO.SubmitRequest parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public SubmitRequestDTO.SubmitRequest.Builder newBuilderForType() {
            return newBuilder();
        }

        public static SubmitRequestDTO.SubmitRequest.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static SubmitRequestDTO.SubmitRequest.Builder newBuilder(SubmitRequestDTO.SubmitRequest prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public SubmitRequestDTO.SubmitRequest.Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new SubmitRequestDTO.SubmitRequest.Builder() : (new SubmitRequestDTO.SubmitRequest.Builder()).mergeFrom(this);
        }

        protected SubmitRequestDTO.SubmitRequest.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            SubmitRequestDTO.SubmitRequest.Builder builder = new SubmitRequestDTO.SubmitRequest.Builder(parent);
            return builder;
        }

        public static SubmitRequestDTO.SubmitRequest getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<SubmitRequestDTO.SubmitRequest> parser() {
            return PARSER;
        }

        public Parser<SubmitRequestDTO.SubmitRequest> getParserForType() {
            return PARSER;
        }

        public SubmitRequestDTO.SubmitRequest getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageV3.Builder<SubmitRequestDTO.SubmitRequest.Builder> implements SubmitRequestDTO.SubmitRequestOrBuilder {
            private int bitField0_;
            private boolean submitFinal_;
            private boolean fileChanged_;
            private List<SdkData> sdkData_;
            private RepeatedFieldBuilderV3<SdkData, SdkData.Builder, SdkDataOrBuilder> sdkDataBuilder_;
            private MapField<String, String> abbrMapping_;

            public static final Descriptors.Descriptor getDescriptor() {
                return SubmitRequestDTO.internal_static_sdk_SubmitRequest_descriptor;
            }

            protected MapField internalGetMapField(int number) {
                switch(number) {
                    case 4:
                        return this.internalGetAbbrMapping();
                    default:
                        throw new RuntimeException("Invalid map field number: " + number);
                }
            }

            protected MapField internalGetMutableMapField(int number) {
                switch(number) {
                    case 4:
                        return this.internalGetMutableAbbrMapping();
                    default:
                        throw new RuntimeException("Invalid map field number: " + number);
                }
            }

            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return SubmitRequestDTO.internal_static_sdk_SubmitRequest_fieldAccessorTable.ensureFieldAccessorsInitialized(SubmitRequestDTO.SubmitRequest.class, SubmitRequestDTO.SubmitRequest.Builder.class);
            }

            private Builder() {
                this.sdkData_ = Collections.emptyList();
                this.maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                this.sdkData_ = Collections.emptyList();
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (SubmitRequestDTO.SubmitRequest.alwaysUseFieldBuilders) {
                    this.getSdkDataFieldBuilder();
                }

            }

            public SubmitRequestDTO.SubmitRequest.Builder clear() {
                super.clear();
                this.submitFinal_ = false;
                this.fileChanged_ = false;
                if (this.sdkDataBuilder_ == null) {
                    this.sdkData_ = Collections.emptyList();
                    this.bitField0_ &= -5;
                } else {
                    this.sdkDataBuilder_.clear();
                }

                this.internalGetMutableAbbrMapping().clear();
                return this;
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return SubmitRequestDTO.internal_static_sdk_SubmitRequest_descriptor;
            }

            public SubmitRequestDTO.SubmitRequest getDefaultInstanceForType() {
                return SubmitRequestDTO.SubmitRequest.getDefaultInstance();
            }

            public SubmitRequestDTO.SubmitRequest build() {
                SubmitRequestDTO.SubmitRequest result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            public SubmitRequestDTO.SubmitRequest buildPartial() {
                SubmitRequestDTO.SubmitRequest result = new SubmitRequestDTO.SubmitRequest(this);
                int from_bitField0_ = this.bitField0_;
                result.submitFinal_ = this.submitFinal_;
                result.fileChanged_ = this.fileChanged_;
                if (this.sdkDataBuilder_ == null) {
                    if ((this.bitField0_ & 4) == 4) {
                        this.sdkData_ = Collections.unmodifiableList(this.sdkData_);
                        this.bitField0_ &= -5;
                    }

                    result.sdkData_ = this.sdkData_;
                } else {
                    result.sdkData_ = this.sdkDataBuilder_.build();
                }

                result.abbrMapping_ = this.internalGetAbbrMapping();
                result.abbrMapping_.makeImmutable();
                result.bitField0_ = 0;
                this.onBuilt();
                return result;
            }

            public SubmitRequestDTO.SubmitRequest.Builder clone() {
                return super.clone();
            }

            public SubmitRequestDTO.SubmitRequest.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return super.setField(field, value);
            }

            public SubmitRequestDTO.SubmitRequest.Builder clearField(Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            public SubmitRequestDTO.SubmitRequest.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            public SubmitRequestDTO.SubmitRequest.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            public SubmitRequestDTO.SubmitRequest.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return super.addRepeatedField(field, value);
            }

            public SubmitRequestDTO.SubmitRequest.Builder mergeFrom(Message other) {
                if (other instanceof SubmitRequestDTO.SubmitRequest) {
                    return this.mergeFrom((SubmitRequestDTO.SubmitRequest)other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public SubmitRequestDTO.SubmitRequest.Builder mergeFrom(SubmitRequestDTO.SubmitRequest other) {
                if (other == SubmitRequestDTO.SubmitRequest.getDefaultInstance()) {
                    return this;
                } else {
                    if (other.getSubmitFinal()) {
                        this.setSubmitFinal(other.getSubmitFinal());
                    }

                    if (other.getFileChanged()) {
                        this.setFileChanged(other.getFileChanged());
                    }

                    if (this.sdkDataBuilder_ == null) {
                        if (!other.sdkData_.isEmpty()) {
                            if (this.sdkData_.isEmpty()) {
                                this.sdkData_ = other.sdkData_;
                                this.bitField0_ &= -5;
                            } else {
                                this.ensureSdkDataIsMutable();
                                this.sdkData_.addAll(other.sdkData_);
                            }

                            this.onChanged();
                        }
                    } else if (!other.sdkData_.isEmpty()) {
                        if (this.sdkDataBuilder_.isEmpty()) {
                            this.sdkDataBuilder_.dispose();
                            this.sdkDataBuilder_ = null;
                            this.sdkData_ = other.sdkData_;
                            this.bitField0_ &= -5;
                            this.sdkDataBuilder_ = SubmitRequestDTO.SubmitRequest.alwaysUseFieldBuilders ? this.getSdkDataFieldBuilder() : null;
                        } else {
                            this.sdkDataBuilder_.addAllMessages(other.sdkData_);
                        }
                    }

                    this.internalGetMutableAbbrMapping().mergeFrom(other.internalGetAbbrMapping());
                    this.mergeUnknownFields(other.unknownFields);
                    this.onChanged();
                    return this;
                }
            }

            public SubmitRequestDTO.SubmitRequest.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                SubmitRequestDTO.SubmitRequest parsedMessage = null;

                try {
                    parsedMessage = SubmitRequestDTO.SubmitRequest.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (SubmitRequestDTO.SubmitRequest)e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            public boolean getSubmitFinal() {
                return this.submitFinal_;
            }

            public SubmitRequestDTO.SubmitRequest.Builder setSubmitFinal(boolean value) {
                this.submitFinal_ = value;
                this.onChanged();
                return this;
            }

            public SubmitRequestDTO.SubmitRequest.Builder clearSubmitFinal() {
                this.submitFinal_ = false;
                this.onChanged();
                return this;
            }

            public boolean getFileChanged() {
                return this.fileChanged_;
            }

            public SubmitRequestDTO.SubmitRequest.Builder setFileChanged(boolean value) {
                this.fileChanged_ = value;
                this.onChanged();
                return this;
            }

            public SubmitRequestDTO.SubmitRequest.Builder clearFileChanged() {
                this.fileChanged_ = false;
                this.onChanged();
                return this;
            }

            private void ensureSdkDataIsMutable() {
                if ((this.bitField0_ & 4) != 4) {
                    this.sdkData_ = new ArrayList<>(this.sdkData_);
                    this.bitField0_ |= 4;
                }

            }

            public List<SdkData> getSdkDataList() {
                return this.sdkDataBuilder_ == null ? Collections.unmodifiableList(this.sdkData_) : this.sdkDataBuilder_.getMessageList();
            }

            public int getSdkDataCount() {
                return this.sdkDataBuilder_ == null ? this.sdkData_.size() : this.sdkDataBuilder_.getCount();
            }

            public SdkData getSdkData(int index) {
                return this.sdkDataBuilder_ == null ? this.sdkData_.get(index) : this.sdkDataBuilder_.getMessage(index);
            }

            public SubmitRequestDTO.SubmitRequest.Builder setSdkData(int index, SdkData value) {
                if (this.sdkDataBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }

                    this.ensureSdkDataIsMutable();
                    this.sdkData_.set(index, value);
                    this.onChanged();
                } else {
                    this.sdkDataBuilder_.setMessage(index, value);
                }

                return this;
            }

            public SubmitRequestDTO.SubmitRequest.Builder setSdkData(int index, SdkData.Builder builderForValue) {
                if (this.sdkDataBuilder_ == null) {
                    this.ensureSdkDataIsMutable();
                    this.sdkData_.set(index, builderForValue.build());
                    this.onChanged();
                } else {
                    this.sdkDataBuilder_.setMessage(index, builderForValue.build());
                }

                return this;
            }

            public SubmitRequestDTO.SubmitRequest.Builder addSdkData(SdkData value) {
                if (this.sdkDataBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }

                    this.ensureSdkDataIsMutable();
                    this.sdkData_.add(value);
                    this.onChanged();
                } else {
                    this.sdkDataBuilder_.addMessage(value);
                }

                return this;
            }

            public SubmitRequestDTO.SubmitRequest.Builder addSdkData(int index, SdkData value) {
                if (this.sdkDataBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }

                    this.ensureSdkDataIsMutable();
                    this.sdkData_.add(index, value);
                    this.onChanged();
                } else {
                    this.sdkDataBuilder_.addMessage(index, value);
                }

                return this;
            }

            public SubmitRequestDTO.SubmitRequest.Builder addSdkData(SdkData.Builder builderForValue) {
                if (this.sdkDataBuilder_ == null) {
                    this.ensureSdkDataIsMutable();
                    this.sdkData_.add(builderForValue.build());
                    this.onChanged();
                } else {
                    this.sdkDataBuilder_.addMessage(builderForValue.build());
                }

                return this;
            }

            public SubmitRequestDTO.SubmitRequest.Builder addSdkData(int index, SdkData.Builder builderForValue) {
                if (this.sdkDataBuilder_ == null) {
                    this.ensureSdkDataIsMutable();
                    this.sdkData_.add(index, builderForValue.build());
                    this.onChanged();
                } else {
                    this.sdkDataBuilder_.addMessage(index, builderForValue.build());
                }

                return this;
            }

            public SubmitRequestDTO.SubmitRequest.Builder addAllSdkData(Iterable<? extends SdkData> values) {
                if (this.sdkDataBuilder_ == null) {
                    this.ensureSdkDataIsMutable();
                    AbstractMessageLite.Builder.addAll(values, this.sdkData_);
                    this.onChanged();
                } else {
                    this.sdkDataBuilder_.addAllMessages(values);
                }

                return this;
            }

            public SubmitRequestDTO.SubmitRequest.Builder clearSdkData() {
                if (this.sdkDataBuilder_ == null) {
                    this.sdkData_ = Collections.emptyList();
                    this.bitField0_ &= -5;
                    this.onChanged();
                } else {
                    this.sdkDataBuilder_.clear();
                }

                return this;
            }

            public SubmitRequestDTO.SubmitRequest.Builder removeSdkData(int index) {
                if (this.sdkDataBuilder_ == null) {
                    this.ensureSdkDataIsMutable();
                    this.sdkData_.remove(index);
                    this.onChanged();
                } else {
                    this.sdkDataBuilder_.remove(index);
                }

                return this;
            }

            public SdkData.Builder getSdkDataBuilder(int index) {
                return (SdkData.Builder)this.getSdkDataFieldBuilder().getBuilder(index);
            }

            public SdkDataOrBuilder getSdkDataOrBuilder(int index) {
                return this.sdkDataBuilder_ == null ? this.sdkData_.get(index) : this.sdkDataBuilder_.getMessageOrBuilder(index);
            }

            public List<? extends SdkDataOrBuilder> getSdkDataOrBuilderList() {
                return this.sdkDataBuilder_ != null ? this.sdkDataBuilder_.getMessageOrBuilderList() : Collections.unmodifiableList(this.sdkData_);
            }

            public SdkData.Builder addSdkDataBuilder() {
                return (SdkData.Builder)this.getSdkDataFieldBuilder().addBuilder(SdkData.getDefaultInstance());
            }

            public SdkData.Builder addSdkDataBuilder(int index) {
                return (SdkData.Builder)this.getSdkDataFieldBuilder().addBuilder(index, SdkData.getDefaultInstance());
            }

            public List<SdkData.Builder> getSdkDataBuilderList() {
                return this.getSdkDataFieldBuilder().getBuilderList();
            }

            private RepeatedFieldBuilderV3<SdkData, SdkData.Builder, SdkDataOrBuilder> getSdkDataFieldBuilder() {
                if (this.sdkDataBuilder_ == null) {
                    this.sdkDataBuilder_ = new RepeatedFieldBuilderV3<>(this.sdkData_, (this.bitField0_ & 4) == 4, this.getParentForChildren(), this.isClean());
                    this.sdkData_ = null;
                }

                return this.sdkDataBuilder_;
            }

            private MapField<String, String> internalGetAbbrMapping() {
                return this.abbrMapping_ == null ? MapField.emptyMapField(SubmitRequestDTO.SubmitRequest.AbbrMappingDefaultEntryHolder.defaultEntry) : this.abbrMapping_;
            }

            private MapField<String, String> internalGetMutableAbbrMapping() {
                this.onChanged();
                if (this.abbrMapping_ == null) {
                    this.abbrMapping_ = MapField.newMapField(SubmitRequestDTO.SubmitRequest.AbbrMappingDefaultEntryHolder.defaultEntry);
                }

                if (!this.abbrMapping_.isMutable()) {
                    this.abbrMapping_ = this.abbrMapping_.copy();
                }

                return this.abbrMapping_;
            }

            public int getAbbrMappingCount() {
                return this.internalGetAbbrMapping().getMap().size();
            }

            public boolean containsAbbrMapping(String key) {
                if (key == null) {
                    throw new NullPointerException();
                } else {
                    return this.internalGetAbbrMapping().getMap().containsKey(key);
                }
            }

            @Deprecated
            public Map<String, String> getAbbrMapping() {
                return this.getAbbrMappingMap();
            }

            public Map<String, String> getAbbrMappingMap() {
                return this.internalGetAbbrMapping().getMap();
            }

            public String getAbbrMappingOrDefault(String key, String defaultValue) {
                if (key == null) {
                    throw new NullPointerException();
                } else {
                    Map<String, String> map = this.internalGetAbbrMapping().getMap();
                    return map.containsKey(key) ? map.get(key) : defaultValue;
                }
            }

            public String getAbbrMappingOrThrow(String key) {
                if (key == null) {
                    throw new NullPointerException();
                } else {
                    Map<String, String> map = this.internalGetAbbrMapping().getMap();
                    if (!map.containsKey(key)) {
                        throw new IllegalArgumentException();
                    } else {
                        return map.get(key);
                    }
                }
            }

            public SubmitRequestDTO.SubmitRequest.Builder clearAbbrMapping() {
                this.internalGetMutableAbbrMapping().getMutableMap().clear();
                return this;
            }

            public SubmitRequestDTO.SubmitRequest.Builder removeAbbrMapping(String key) {
                if (key == null) {
                    throw new NullPointerException();
                } else {
                    this.internalGetMutableAbbrMapping().getMutableMap().remove(key);
                    return this;
                }
            }

            @Deprecated
            public Map<String, String> getMutableAbbrMapping() {
                return this.internalGetMutableAbbrMapping().getMutableMap();
            }

            public SubmitRequestDTO.SubmitRequest.Builder putAbbrMapping(String key, String value) {
                if (key == null) {
                    throw new NullPointerException();
                } else if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.internalGetMutableAbbrMapping().getMutableMap().put(key, value);
                    return this;
                }
            }

            public SubmitRequestDTO.SubmitRequest.Builder putAllAbbrMapping(Map<String, String> values) {
                this.internalGetMutableAbbrMapping().getMutableMap().putAll(values);
                return this;
            }

            public final SubmitRequestDTO.SubmitRequest.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return super.setUnknownFieldsProto3(unknownFields);
            }

            public final SubmitRequestDTO.SubmitRequest.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }

            public final boolean isInitialized() {
                return true;
            }
        }

        private static final class AbbrMappingDefaultEntryHolder {
            static final MapEntry<String, String> defaultEntry;

            static {
                defaultEntry = MapEntry.newDefaultInstance(SubmitRequestDTO.internal_static_sdk_SubmitRequest_AbbrMappingEntry_descriptor, WireFormat.FieldType.STRING, "", WireFormat.FieldType.STRING, "");
            }
        }
    }

    static {
        String[] descriptorData = new String[]{"\n\u0013submitrequest.proto\u0012\u0003sdk\u001a\rsdkdata.proto\"\u00c6\u0001\n\rSubmitRequest\u0012\u0013\n\u000bsubmitFinal\u0018\u0001 \u0001(\b\u0012\u0013\n\u000bfileChanged\u0018\u0002 \u0001(\b\u0012\u001d\n\u0007sdkData\u0018\u0003 \u0003(\u000b2\f.sdk.SdkData\u00128\n\u000babbrMapping\u0018\u0004 \u0003(\u000b2#.sdk.SubmitRequest.AbbrMappingEntry\u001a2\n\u0010AbbrMappingEntry\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\t\u0012\r\n\u0005value\u0018\u0002 \u0001(\t:\u00028\u0001B+\n\u0017com.meizu.syncsdk.protoB\u0010SubmitRequestDTOb\u0006proto3"};
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                SubmitRequestDTO.descriptor = root;
                return null;
            }
        };
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[]{SdkDataDTO.getDescriptor()}, assigner);
        internal_static_sdk_SubmitRequest_descriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(0);
        internal_static_sdk_SubmitRequest_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_sdk_SubmitRequest_descriptor, new String[]{"SubmitFinal", "FileChanged", "SdkData", "AbbrMapping"});
        internal_static_sdk_SubmitRequest_AbbrMappingEntry_descriptor = (Descriptors.Descriptor)internal_static_sdk_SubmitRequest_descriptor.getNestedTypes().get(0);
        internal_static_sdk_SubmitRequest_AbbrMappingEntry_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_sdk_SubmitRequest_AbbrMappingEntry_descriptor, new String[]{"Key", "Value"});
        SdkDataDTO.getDescriptor();
    }
}

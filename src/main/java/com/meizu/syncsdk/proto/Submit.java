/*
 * Sends one data-submit request for a sync model and turns the reply into a list of failed UUIDs.
 * exec adds the token header, builds a SubmitRequest from the constructor's flags and items, posts
 * it through the SyncPost superclass, and wraps the returned Any in a Response. The values of each
 * item that is not a delete are re-keyed through the model's mapping table before they are sent.
 * The Response constructor throws SyncException when the reply cannot be read as a SubmitReturn.
 */
package com.meizu.syncsdk.proto;

import android.text.TextUtils;

import com.google.protobuf.Any;
import com.google.protobuf.InvalidProtocolBufferException;
import com.meizu.syncsdk.SyncException;
import com.meizu.syncsdk.bean.SyncItem;
import com.meizu.syncsdk.MappingTableManager;
import com.meizu.syncsdk.storage.DebugLog;
import com.meizu.syncsdk.storage.SyncLog;
import com.meizu.syncsdk.SyncConfig;
import com.meizu.syncsdk.SyncManager;
import com.meizu.syncsdk.model.SyncStatus;
import com.meizu.syncsdk.proto.post.SyncPost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Submit extends SyncPost<Submit.Response> {

	private static final String TAG = "Submit";
	private List<SyncItem> mSyncItems;
	private boolean mIsFinal;
	private boolean mIsNeedUpload;

	public Submit(SyncConfig config, List<SyncItem> items,boolean isFinal,boolean isUploadMapping) {
		super(config);
		mSyncItems = items;
		mIsFinal = isFinal;
		mIsNeedUpload = isUploadMapping;
	}

	@Override
	protected String getRequestUrl() {
		// The host is looked up by the model's name, and the same name also forms the path segment
		// between "/sdk/" and "/data/submit".
		return "https://" + SyncManager.getInstance().getOperations().getHost(mConfig.getSyncModel().getName()) + "/sdk/" + mConfig.getSyncModel().getName() + "/data/submit";
	}

	/**
	 * 如果不抛出异常代表执行成功
	 *
	 * @throws SyncException
	 */
	@Override
	public Response exec() throws SyncException {
		addHeader("sid", mConfig.getToken());

		SubmitRequestDTO.SubmitRequest.Builder builder = SubmitRequestDTO.SubmitRequest.newBuilder();
		DebugLog.log("submit()-request: \n" + "   UploadMapping = " + mIsNeedUpload + "\n" + "   mIsFinal = " + mIsFinal);
		builder.setSubmitFinal(mIsFinal);
		// fileChanged is only filled in on the final submit, and it takes whatever
		// mConfig.isSyncing() reports at that moment.
		if (mIsFinal) {
			builder.setFileChanged(mConfig.isSyncing());
			SyncLog.warn(TAG,"submit fileChanged = " + mConfig.isSyncing());
		}
		// The whole abbreviation table rides along only when the caller asked for it; otherwise
		// the server must already hold it.
		if (mIsNeedUpload) {
			Map<String, String> mappingTable = MappingTableManager.getInstance().getMappingTable(mConfig.getSyncModel());
			builder.putAllAbbrMapping(mappingTable);
			DebugLog.log("submit()-request: 上传mapping\n" + "   model:" + mConfig.getSyncModel().getName() + "\n" + "   mappingTable:" + mappingTable);
		}

		for (SyncItem item : mSyncItems) {
			SdkDataDTO.SdkData.Builder sdkDataBuilder = SdkDataDTO.SdkData.newBuilder();
			sdkDataBuilder.setUuid(item.getUUID());
			// forNumber returns null for a status code the enum does not know, and the protobuf
			// setter rejects null with a NullPointerException.
			sdkDataBuilder.setStatus(SdkDataDTO.SdkData.Status.forNumber(item.getStatusCode()));

			// Deleted items carry only uuid, status and possibly puuid, with no field values.
			if (!item.getStatus().value().equals(SyncStatus.DELETE)) {
				Map<String, Any> fieldValues = item.getAll();
				Map<String, String> mappings = MappingTableManager.getInstance().getMappingTable(mConfig.getSyncModel());
				Map<String, Any> result = new HashMap<>();
				// Keys of the table become the sent keys, and their values name the item's fields:
				// with table {"t" -> "title"} and item fields {"title": x}, the result is {"t":
				// x}. Entries with an empty field name, or whose field the item lacks, are
				// dropped.
				for (String key : mappings.keySet()) {
					String longKey = mappings.get(key);
					if (!TextUtils.isEmpty(longKey)) {
						Any any = fieldValues.get(longKey);
						if (any != null) {
							result.put(key, any);
						}
					}
				}
				sdkDataBuilder.putAllValue(result);
			}
			// A blank value from the file callback means no puuid is set on this item.
			String filePuuid = SyncManager.getInstance().getFileCallback().getItemValue(mConfig.getSyncModel().getUri(), item);
			if (!TextUtils.isEmpty(filePuuid)) {
				sdkDataBuilder.setPuuid(filePuuid);
			}

			builder.addSdkData(sdkDataBuilder.build());
		}
		DebugLog.log("submit()-request: " + "\n   finished builder = \n" + builder);
		addMessage(builder.build());
		Any any = postData();
		return new Response(any);
	}

	public class Response {

		/**
		 * Replaced by the reply's list, which is read-only, so callers must not add to or remove
		 * from it.
		 */
		List<String> mFailedUuidList = new ArrayList<>();

		/**
		 * Either fills mFailedUuidList and then runs checkUid, or throws
		 * PROTOBUF_PARSE_TO_BEAN_ERROR when the Any holds another type or will not unpack.
		 */
		public Response(Any any) throws SyncException {
			// 解析submitReturn
			if (any.is(SubmitReturnDTO.SubmitReturn.class)) {
				SubmitReturnDTO.SubmitReturn submitReturn = null;
				try {
					submitReturn = any.unpack(SubmitReturnDTO.SubmitReturn.class);
					mFailedUuidList = submitReturn.getFailedUuidList();
					// 校验验证的userId和返回的userId是否相同
					checkUid(submitReturn.getUserId());
				} catch (InvalidProtocolBufferException e) {
					SyncException exception = new SyncException(SyncException.SyncErrorCode.PROTOBUF_PARSE_TO_BEAN_ERROR,
							"submitReturn protobuf parse pb to bean error !");
					SyncLog.error(TAG, "submitReturn", exception);
					throw exception;
				}

			} else {
				SyncException exception = new SyncException(SyncException.SyncErrorCode.PROTOBUF_PARSE_TO_BEAN_ERROR,
						"any is not submitReturn bean error !");
				SyncLog.error(TAG, "submitReturn", exception);
				throw exception;
			}
		}

		public List<String> getFailedUuidList() {
			return mFailedUuidList;
		}
	}

}

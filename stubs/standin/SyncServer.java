/*
 * Stand-in for the cloud sync server that the sync library (com.meizu.syncsdk) talks to. It is not
 * that server: a handler of StandInServer that speaks the library's protobuf protocol
 * (/sdk/{table}/data/request, /data/get, /data/submit) and keeps, per account (header "uid") and
 * table, the records pushed to it, so that a later pull hands them back. A request without a token
 * gets 401. Files (/file/upload, /file/download) are not kept: those requests get a 404.
 */
package standin;

import com.google.protobuf.Any;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.meizu.syncsdk.proto.GetRequestDTO.GetRequest;
import com.meizu.syncsdk.proto.GetReturnDTO.GetReturn;
import com.meizu.syncsdk.proto.ResponseDTO.Response;
import com.meizu.syncsdk.proto.SdkDataDTO.SdkData;
import com.meizu.syncsdk.proto.SubmitRequestDTO.SubmitRequest;
import com.meizu.syncsdk.proto.SubmitReturnDTO.SubmitReturn;
import com.meizu.syncsdk.proto.SyncRequestDTO.SyncRequest;
import com.meizu.syncsdk.proto.SyncReturnDTO.SyncReturn;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class SyncServer implements StandInServer.Handler {
    private static final int FAST = 200;
    private static final int SLOW = 201;

    /** One stored record: its status, its values by column name, when and by whom it was last written. */
    public static class Record {
        public SdkData.Status status;
        public Map<String, Any> values = new HashMap<>();
        long anchor;
        String device;
    }

    private static class Table {
        final Map<String, Record> records = new LinkedHashMap<>();
        /** Starts at 1: an anchor of 0 is the client's "never synced". */
        long anchor = 1;
    }

    /** One sync of one table, from request to the last submit. */
    private static class Session {
        String uid;
        String table;
        String device;
        long lastAnchor;
        Map<String, String> abbrToColumn = new HashMap<>();
    }

    private final Map<String, Table> tables = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();

    /** The records of an account's table, by uuid (a live view). */
    public synchronized Map<String, Record> records(String uid, String table) {
        return table(uid, table).records;
    }

    /** Puts a record on the server for an account's table, as if another device had pushed it. */
    public synchronized void put(String uid, String table, String uuid, Map<String, Any> values) {
        Table t = table(uid, table);
        Record r = new Record();
        r.status = SdkData.Status.NEW;
        r.values.putAll(values);
        r.anchor = ++t.anchor;
        t.records.put(uuid, r);
    }

    @Override
    public String contentType() {
        return "application/x-protobuf;charset=UTF-8";
    }

    @Override
    public synchronized byte[] handle(String method, String host, String pathAndQuery, Map<String, String> headers,
            byte[] body) {
        String[] parts = pathAndQuery.split("\\?")[0].split("/");
        // "", "sdk", table, "data", step
        if (parts.length != 5 || !"sdk".equals(parts[1]) || !"data".equals(parts[3])) {
            return null;
        }
        String token = headers.get("token");
        if (token == null || token.isEmpty()) {
            return null;
        }
        try {
            switch (parts[4]) {
                case "request":
                    return request(parts[2], headers, SyncRequest.parseFrom(body));
                case "get":
                    return get(sessions.get(headers.get("sid")), GetRequest.parseFrom(body));
                case "submit":
                    return submit(sessions.get(headers.get("sid")), SubmitRequest.parseFrom(body));
                default:
                    return null;
            }
        } catch (InvalidProtocolBufferException e) {
            return answer(400, e.getMessage(), null);
        }
    }

    private byte[] request(String tableName, Map<String, String> headers, SyncRequest request) {
        Session s = new Session();
        s.uid = headers.get("uid");
        s.table = tableName;
        s.device = headers.get("device");
        Table t = table(s.uid, tableName);
        // An anchor this server never gave out (or none) means the client must send everything.
        boolean slow = request.getLastAnchor() <= 0 || request.getLastAnchor() > t.anchor;
        s.lastAnchor = slow ? 0 : request.getLastAnchor();
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, s);
        return answer(200, "", SyncReturn.newBuilder()
                .setUserId(userId(s.uid))
                .setNextAnchor(t.anchor)
                .setSid(sid)
                .setSyncType(slow ? SLOW : FAST)
                .setPageSize(100)
                .setFilePageSize(10)
                .setServerChanged(changedFor(s, t))
                .build());
    }

    private byte[] get(Session s, GetRequest request) {
        if (s == null) {
            return answer(401, "unknown sid", null);
        }
        s.abbrToColumn.putAll(request.getAbbrMappingMap());
        Map<String, String> columnToAbbr = new HashMap<>();
        for (Map.Entry<String, String> e : s.abbrToColumn.entrySet()) {
            columnToAbbr.put(e.getValue(), e.getKey());
        }
        GetReturn.Builder builder = GetReturn.newBuilder().setUserId(userId(s.uid)).setGetFinal(true);
        for (Map.Entry<String, Record> e : table(s.uid, s.table).records.entrySet()) {
            Record r = e.getValue();
            if (!isChangeFor(s, r)) {
                continue;
            }
            SdkData.Builder data = SdkData.newBuilder().setUuid(e.getKey()).setStatus(r.status);
            if (r.status != SdkData.Status.DELETE) {
                for (Map.Entry<String, Any> v : r.values.entrySet()) {
                    String abbr = columnToAbbr.get(v.getKey());
                    if (abbr != null) {
                        data.putValue(abbr, v.getValue());
                    }
                }
            }
            builder.addSdkData(data);
        }
        return answer(200, "", builder.build());
    }

    private byte[] submit(Session s, SubmitRequest request) {
        if (s == null) {
            return answer(401, "unknown sid", null);
        }
        s.abbrToColumn.putAll(request.getAbbrMappingMap());
        Table t = table(s.uid, s.table);
        for (SdkData data : request.getSdkDataList()) {
            Record r = t.records.get(data.getUuid());
            if (r == null) {
                r = new Record();
                t.records.put(data.getUuid(), r);
            }
            r.status = data.getStatus();
            for (Map.Entry<String, Any> v : data.getValueMap().entrySet()) {
                String column = s.abbrToColumn.get(v.getKey());
                if (column != null) {
                    r.values.put(column, v.getValue());
                }
            }
            r.anchor = ++t.anchor;
            r.device = s.device;
        }
        return answer(200, "", SubmitReturn.newBuilder().setUserId(userId(s.uid)).build());
    }

    private boolean changedFor(Session s, Table t) {
        for (Record r : t.records.values()) {
            if (isChangeFor(s, r)) {
                return true;
            }
        }
        return false;
    }

    /** Written after the client's anchor by another device (a slow sync gets every live record). */
    private static boolean isChangeFor(Session s, Record r) {
        if (s.lastAnchor == 0) {
            return r.status != SdkData.Status.DELETE;
        }
        return r.anchor > s.lastAnchor && (r.device == null || !r.device.equals(s.device));
    }

    private Table table(String uid, String table) {
        return tables.computeIfAbsent(uid + "/" + table, k -> new Table());
    }

    private static long userId(String uid) {
        try {
            return Long.parseLong(uid);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static byte[] answer(int code, String message, Message value) {
        Response.Builder builder = Response.newBuilder().setReturnCode(code).setReturnMessage(message);
        if (value != null) {
            builder.setReturnValue(Any.pack(value));
        }
        return builder.build().toByteArray();
    }
}

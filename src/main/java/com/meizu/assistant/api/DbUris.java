/*
 * Holds the content URIs for the assistant's database tables and one traffic statistics table.
 * Each nested interface groups the URIs for one table. Most tables offer a plain uri and a
 * syncUri, and callers pick between them by constant. Both point at the same table path, and the
 * syncUri adds the query parameter from=mz_sync.
 */
package com.meizu.assistant.api;

import android.net.Uri;

public interface DbUris {
    public interface BookmarkUris {
        /**
         * Every syncUri below repeats its table's uri with ?from=mz_sync appended. A provider
         * reading the query can therefore tell the two apart while matching the same path.
         */
        public static final Uri uri = Uri.parse("content://com.meizu.assistant.service.db.assistant/bookmark");
        public static final Uri syncUri = Uri.parse("content://com.meizu.assistant.service.db.assistant/bookmark?from=mz_sync");
    }

    public interface ArticleImageUris {
        /**
         * This table, like server_express and failed_parsed_mms, has no sync variant, so only the
         * plain URI exists.
         */
        public static final Uri uri = Uri.parse("content://com.meizu.assistant.service.db.assistant/article_image");
    }

    public interface MmsPlaneUris {
        public static final Uri uri = Uri.parse("content://com.meizu.assistant.service.db.assistant/mms_plane");
        public static final Uri syncUri = Uri.parse("content://com.meizu.assistant.service.db.assistant/mms_plane?from=mz_sync");
    }

    public interface MmsTrainUris {
        public static final Uri uri = Uri.parse("content://com.meizu.assistant.service.db.assistant/mms_train");
        public static final Uri syncUri = Uri.parse("content://com.meizu.assistant.service.db.assistant/mms_train?from=mz_sync");
    }

    public interface MmsHotelUris {
        public static final Uri uri = Uri.parse("content://com.meizu.assistant.service.db.assistant/mms_hotel");
        public static final Uri syncUri = Uri.parse("content://com.meizu.assistant.service.db.assistant/mms_hotel?from=mz_sync");
    }

    public interface CreditBillUris {
        public static final Uri uri = Uri.parse("content://com.meizu.assistant.service.db.assistant/credit_bill");
        public static final Uri syncUri = Uri.parse("content://com.meizu.assistant.service.db.assistant/credit_bill?from=mz_sync");
    }

    public interface TrafficViolationUris {
        public static final Uri uri = Uri.parse("content://com.meizu.assistant.service.db.assistant/traffic_violation");
        public static final Uri syncUri = Uri.parse("content://com.meizu.assistant.service.db.assistant/traffic_violation?from=mz_sync");
    }

    public interface TrafficDataUris {
        /**
         * This is the only URI under a different authority from the assistant's database, so a
         * separate provider serves it, not the one behind the other tables.
         */
        public static final Uri uri = Uri.parse("content://com.meizu.networkmanager.monitor.data.statistic.provider/traffic_data_table");
    }

    public interface ServerExpressUris {
        public static final Uri uri = Uri.parse("content://com.meizu.assistant.service.db.assistant/server_express");
    }

    public interface ExpressPhoneUris {
        public static final Uri uri = Uri.parse("content://com.meizu.assistant.service.db.assistant/express_phone");
        public static final Uri syncUri = Uri.parse("content://com.meizu.assistant.service.db.assistant/express_phone?from=mz_sync");
    }

    public interface TelephonyFareUris {
        public static final Uri uri = Uri.parse("content://com.meizu.assistant.service.db.assistant/telephony_fare");
        public static final Uri syncUri = Uri.parse("content://com.meizu.assistant.service.db.assistant/telephony_fare?from=mz_sync");
    }

    public interface FailedParsedMmsUris {
        public static final Uri uri = Uri.parse("content://com.meizu.assistant.service.db.assistant/failed_parsed_mms");
    }

    public interface TodoUris {
        public static final Uri uri = Uri.parse("content://com.meizu.assistant.service.db.assistant/todo");
        public static final Uri syncUri = Uri.parse("content://com.meizu.assistant.service.db.assistant/todo?from=mz_sync");
    }

    public interface CardSettingUris {
        public static final Uri uri = Uri.parse("content://com.meizu.assistant.service.db.assistant/card_setting");
        public static final Uri syncUri = Uri.parse("content://com.meizu.assistant.service.db.assistant/card_setting?from=mz_sync");
    }

}

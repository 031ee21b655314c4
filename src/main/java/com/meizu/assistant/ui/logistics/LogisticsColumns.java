/*
 * Holds nineteen logistics column names in a fixed order, beginning with _id; lookups by name must
 * match these exact spellings.
 */
package com.meizu.assistant.ui.logistics;

public class LogisticsColumns {
	public static final String[] COLUMNS = { 
		"_id", 
		"subPhone",
		"senderPhone", 
		"officialPhone", 
		"mailNo", 
		"cpCode", 
		"cpName", 
		"logsiticsStatus", 
		"logisticsStatusDesc", 
		"lastLogisticDetail",
		"logisticsGmtModified",
		"remark",
		"canShow",
		"meizuOrderNo",
		"flymeId",
		"moreInfoUrl",
		"fromCp",
		"data1",
		"data2",
		};
}

/*
 * Extracts a verification code and its type from a map of fields parsed out of one message.
 * handerValueMapByType acts only for type 1 with a usable "title_num". It picks a handler from the
 * first two characters of that value and then from a five-character prefix. Each handler names the
 * field that holds the code and the field that holds its type, and passes both names to
 * filterVerifyCodeInfo. That method reads the fields through getString, cleans them with
 * replaceNullString, and builds a map with "vcode" and "type". A null result means no prefix
 * matched; an empty map means a prefix matched but no code was present.
 */
package cn.com.xy.sms.sdk.Iservice;

import java.util.HashMap;
import java.util.Map;

/**一级分类提取验证码
 */
public class ParseVerifyCode implements  ParseVerifyCodeInterface{
	
	/**
	 * Type stored when the type field is absent, blank or "null", so every returned code comes
	 * with a non-empty type.
	 */
	private static  final String DEFAULT_VERIFY_CODE_TYPE = "验证码";

	/**
	 * Separator inside array-valued fields (keys ending in _arr); replaceNullString turns each one
	 * into a comma. The field is public, static and not final, so assigning it changes that
	 * replacement for every instance.
	 */
	public static String spilt = "__ARR__";

	/**
	 * Returns null when valueMap is null, type is not 1, title_num is blank or "null", or the
	 * two-character prefix is not listed. Prefixes such as 06, 07, 09, 10, 18, 21 and 28 and above
	 * therefore give null. The listed prefixes cannot overlap, so the order of the branches does
	 * not change the result.
	 */
	public Map<String, Object> handerValueMapByType(int type, Map<String, Object> valueMap) {
		Map<String, Object> returnMap = null;
		if (valueMap != null && type == 1) {
			// The cast throws ClassCastException if title_num holds something other than a String.
			String titleNum = (String) valueMap.get("title_num");
			if (!isNull(titleNum)) {
			    if (titleNum.startsWith("00")) {
		            returnMap = handerValueMap00(valueMap, titleNum);
		        } else if (titleNum.startsWith("01")) {
		            returnMap = handerValueMap01(valueMap, titleNum);
		        } else if (titleNum.startsWith("02")) {
		            returnMap = handerValueMap02(valueMap, titleNum);
		        } else if (titleNum.startsWith("03")) {
		            returnMap = handerValueMap03(valueMap, titleNum);
		        } else if (titleNum.startsWith("04")) {
		            returnMap = handerValueMap04(valueMap, titleNum);
		        } else if (titleNum.startsWith("05")) {
		            returnMap = handerValueMap05(valueMap, titleNum);
		        } else if (titleNum.startsWith("08")) {
		            returnMap = handerValueMap08(valueMap, titleNum);
		        } else if (titleNum.startsWith("11")) {
		            returnMap = handerValueMap11(valueMap, titleNum);
		        } else if (titleNum.startsWith("12")) {
		            returnMap = handerValueMap12(valueMap, titleNum);
		        } else if (titleNum.startsWith("13")) {
		            returnMap = handerValueMap13(valueMap, titleNum);
		        } else if (titleNum.startsWith("14")) {
		            returnMap = handerValueMap14(valueMap, titleNum);
		        } else if (titleNum.startsWith("15")) {
		            returnMap = handerValueMap15(valueMap, titleNum);
		        } else if (titleNum.startsWith("16")) {
		            returnMap = handerValueMap16(valueMap, titleNum);
		        } else if (titleNum.startsWith("17")) {
		            returnMap = handerValueMap17(valueMap, titleNum);
		        } else if (titleNum.startsWith("19")) {
		            returnMap = handerValueMap19(valueMap, titleNum);
		        } else if (titleNum.startsWith("20")) {
		            returnMap = handerValueMap20(valueMap, titleNum);
		        } else if (titleNum.startsWith("22")) {
		            returnMap = handerValueMap22(valueMap, titleNum);
		        } else if (titleNum.startsWith("23")) {
		            returnMap = handerValueMap23(valueMap, titleNum);
		        } else if (titleNum.startsWith("24")) {
		            returnMap = handerValueMap24(valueMap, titleNum);
		        } else if (titleNum.startsWith("25")) {
		            returnMap = handerValueMap25(valueMap, titleNum);
		        } else if (titleNum.startsWith("26")) {
		            returnMap = handerValueMap26(valueMap, titleNum);
		        } else if (titleNum.startsWith("27")) {
		            returnMap = handerValueMap27(valueMap, titleNum);
		        } 
			}
		}

		// Null, an empty map, or a map with "vcode" and "type", as described for
		// filterVerifyCodeInfo.
		return returnMap;
	}

	/**
	 * Only the prefix "00000" uses the plain keys "code" and "type"; for example "00001" returns
	 * null.
	 */
	private Map<String, Object> handerValueMap00(Map<String, Object> valueMap, String titleNum) {
		if (titleNum.startsWith("00000")) {
			return filterVerifyCodeInfo(valueMap, "code", "type");
		}
		return null;
	}

	/**
	 * Each branch compares five characters. For example, "01023..." reads the code from
	 * bank_mobilebanking_verifycode and the type from bank_mobilebanking_call. Branches that pass
	 * a null type key always get the default type.
	 */
	private Map<String, Object> handerValueMap01(Map<String, Object> valueMap, String titleNum) {
	    Map<String, Object> map = null;
	    if (titleNum.startsWith("01002")) {
	        map = filterVerifyCodeInfo(valueMap, "bank_etrade_verifycode", "bank_etrade_call");
	    } else if (titleNum.startsWith("01014")) {
            map = filterVerifyCodeInfo(valueMap, "bank_loanextend_verifycode", null);
        } else if (titleNum.startsWith("01015")) {
            map = filterVerifyCodeInfo(valueMap, "bank_reminderservice_verifycode", null);
        } else if (titleNum.startsWith("01022")) {
            map = filterVerifyCodeInfo(valueMap, "bank_call_verifycode", null);
        } else if (titleNum.startsWith("01023")) {
            map = filterVerifyCodeInfo(valueMap, "bank_mobilebanking_verifycode", "bank_mobilebanking_call");
        } else if (titleNum.startsWith("01025")) {
            map = filterVerifyCodeInfo(valueMap, "bank_verifycode_verifycode", "bank_verifycode_call");
        }
		return map;
	}
	
	/**
	 * Only 02038 reads a type field (op_verifycode_call is for 02044); 02038 and 02048 pass no
	 * type key and take the default.
	 */
	private Map<String, Object> handerValueMap02(Map<String, Object> valueMap, String titleNum) {
	    Map<String, Object> map = null;
	    if (titleNum.startsWith("02038")) {
	        map = filterVerifyCodeInfo(valueMap, "op_filesharing_verifycode", null);
	    } else if (titleNum.startsWith("02044")) {
            map = filterVerifyCodeInfo(valueMap, "op_verifycode_verifycode", "op_verifycode_call");
        } else if (titleNum.startsWith("02048")) {
            map = filterVerifyCodeInfo(valueMap, "op_changecardverifycode_verifycode", null);
        }
		return map;
	}
	/**
	 * Every branch here passes both a code key and a type key. Any other 03 prefix returns null
	 * rather than an empty map.
	 */
	private Map<String, Object> handerValueMap03(Map<String, Object> valueMap, String titleNum) {
	    if (titleNum.startsWith("03002")) {
	        return filterVerifyCodeInfo(valueMap, "ebank_trade_verifycode", "ebank_trade_call");
	    } else if (titleNum.startsWith("03006")) {
	        return filterVerifyCodeInfo(valueMap, "ebank_payverify_verifycode", "ebank_payverify_call");
	    } else if (titleNum.startsWith("03011")) {
	        return filterVerifyCodeInfo(valueMap, "ebank_withdrawcash_verifycode", "ebank_withdrawcash_call");
	    } else if (titleNum.startsWith("03013")) {
	        return filterVerifyCodeInfo(valueMap, "ebank_service_verifycode", "ebank_service_call");
	    } else if (titleNum.startsWith("03014")) {
	        return filterVerifyCodeInfo(valueMap, "ebank_password_verifycode", "ebank_password_call");
	    } else if (titleNum.startsWith("03015")) {
	        return filterVerifyCodeInfo(valueMap, "ebank_verifycode_verifycode", "ebank_verifycode_call");
	    }
		return null;
	}
	private Map<String, Object> handerValueMap04(Map<String, Object> valueMap, String titleNum) {
	    if (titleNum.startsWith("04010")) {
	        return filterVerifyCodeInfo(valueMap, "company_verifycode_verifycode", "company_verifycode_call");
	    }
		return null;
	}
	private Map<String, Object> handerValueMap05(Map<String, Object> valueMap, String titleNum) {
	    Map<String, Object> map = null;
	    if (titleNum.startsWith("05018")) {
            map = filterVerifyCodeInfo(valueMap, "travel_checkin_verifycode", null);
        } else if (titleNum.startsWith("05025")) {
            map = filterVerifyCodeInfo(valueMap, "travel_bookscenicspot_verifycode", null);
        } else if (titleNum.startsWith("05030")) {
            // This key holds an array-valued field, so "A__ARR__B" comes back as vcode "A,B".
            map = filterVerifyCodeInfo(valueMap, "travel_gbconsumption_verifycode_arr", null);
        } else if (titleNum.startsWith("05034")) {
            map = filterVerifyCodeInfo(valueMap, "travel_cashcoupon_verifycode", null);
        } else if (titleNum.startsWith("05035")) {
            map = filterVerifyCodeInfo(valueMap, "travel_verifycode_verifycode", "travel_verifycode_call");
        }
		return map;
	}
	/**
	 * All three keys are array-valued fields, so several codes come back as one comma-separated
	 * vcode.
	 */
	private Map<String, Object> handerValueMap08(Map<String, Object> valueMap, String titleNum) {
	    Map<String, Object> map = null;
        if (titleNum.startsWith("08000")) {
            map = filterVerifyCodeInfo(valueMap, "groupbuying_details_verifycode_arr", null);
        } else if (titleNum.startsWith("08101")) {
            map = filterVerifyCodeInfo(valueMap, "groupbuying_reminder_verifycode_arr", null);
        } else if (titleNum.startsWith("08104")) {
            map = filterVerifyCodeInfo(valueMap, "groupbuying_phoneverifycode_verifycode_arr", "groupbuying_phoneverifycode_call");
        }
		return map;
	}
	/**
	 * 11104 reads an array field with no type key; 11889 reads both a code field and a type field.
	 */
	private Map<String, Object> handerValueMap11(Map<String, Object> valueMap, String titleNum) {
	    Map<String, Object> map = null;
        if (titleNum.startsWith("11104")) {
            map = filterVerifyCodeInfo(valueMap, "life_voucher_verifycode_arr", null);
        } else if (titleNum.startsWith("11889")) {
            map = filterVerifyCodeInfo(valueMap, "life_taverifycode_verifycode", "life_taverifycode_call");
        }
		return map;
	}
	private Map<String, Object> handerValueMap12(Map<String, Object> valueMap, String titleNum) {
	    Map<String, Object> map = null;
        if (titleNum.startsWith("12003")) {
            map = filterVerifyCodeInfo(valueMap, "internet_verifycode_verifycode", "internet_verifycode_call");
        } else if (titleNum.startsWith("12004")) {
            map = filterVerifyCodeInfo(valueMap, "internet_invite_verifycode", null);
        }
		return map;
	}
	/**
	 * Any 13 prefix other than 13001 and 13004 returns null.
	 */
	private Map<String, Object> handerValueMap13(Map<String, Object> valueMap, String titleNum) {
	    if (titleNum.startsWith("13001")) {
            return filterVerifyCodeInfo(valueMap, "ecommerce_trade_verifycode", "ecommerce_trade_call");
        } else if (titleNum.startsWith("13004")) {
            return filterVerifyCodeInfo(valueMap, "ecommerce_verifycode_verifycode", "ecommerce_verifycode_call");
        }
		return null;
	}
	private Map<String, Object> handerValueMap14(Map<String, Object> valueMap, String titleNum) {
	    Map<String, Object> map = null;
        if (titleNum.startsWith("14010")) {
            map = filterVerifyCodeInfo(valueMap, "taobao_movieticketbooking_verifycode", null);
        } else if (titleNum.startsWith("14889")) {
            map = filterVerifyCodeInfo(valueMap, "taobao_verifycode_verifycode", "taobao_verifycode_call");
        }
		return map;
	}
	private Map<String, Object> handerValueMap15(Map<String, Object> valueMap, String titleNum) {
	    Map<String, Object> map = null;
	    if (titleNum.startsWith("15002")) {
            map = filterVerifyCodeInfo(valueMap, "ticket_book_verifycode", null);
        } else if (titleNum.startsWith("15003")) {
            map = filterVerifyCodeInfo(valueMap, "ticket_verifycode_verifycode", "ticket_verifycode_call");
        }
		return map;
	}
	private Map<String, Object> handerValueMap16(Map<String, Object> valueMap, String titleNum) {
	    Map<String, Object> map = null;
	    if (titleNum.startsWith("16001")) {
            map = filterVerifyCodeInfo(valueMap, "medical_booksuccess_verifycode", null);
        } else if (titleNum.startsWith("16002")) {
            map = filterVerifyCodeInfo(valueMap, "medical_verifycode_verifycode", "medical_verifycode_call");
        }
		return map;
	}
	/**
	 * The handlers from here to the end each accept a single five-character prefix and return null
	 * for any other.
	 */
	private Map<String, Object> handerValueMap17(Map<String, Object> valueMap, String titleNum) {
	    if (titleNum.startsWith("17005")) {
            return filterVerifyCodeInfo(valueMap, "traffic_verifycode_verifycode", "traffic_verifycode_call");
        }
		return null;
	}
	/**
	 * Only "19889" matches; for example "19001" returns null.
	 */
	private Map<String, Object> handerValueMap19(Map<String, Object> valueMap, String titleNum) {
	    if (titleNum.startsWith("19889")) {
            return filterVerifyCodeInfo(valueMap, "government_verifycode_verifycode", "government_verifycode_call");
        }
		return null;
	}
	private Map<String, Object> handerValueMap20(Map<String, Object> valueMap, String titleNum) {
	    if (titleNum.startsWith("20889")) {
            return filterVerifyCodeInfo(valueMap, "repast_verifycode_verifycode", "repast_verifycode_call");
        }
		return null;
	}
	private Map<String, Object> handerValueMap22(Map<String, Object> valueMap, String titleNum) {
	    if (titleNum.startsWith("22889")) {
            return filterVerifyCodeInfo(valueMap, "security_verifycode_verifycode", "security_verifycode_call");
        }
		return null;
	}
	private Map<String, Object> handerValueMap23(Map<String, Object> valueMap, String titleNum) {
	    if (titleNum.startsWith("23889")) {
            return filterVerifyCodeInfo(valueMap, "insure_verifycode_verifycode", "insure_verifycode_call");
        }
		return null;
	}
	private Map<String, Object> handerValueMap24(Map<String, Object> valueMap, String titleNum) {
	    if (titleNum.startsWith("24889")) {
            return filterVerifyCodeInfo(valueMap, "tax_verifycode_verifycode", "tax_verifycode_call");
        }
		return null;
	}
	
	private Map<String, Object> handerValueMap25(Map<String, Object> valueMap, String titleNum) {
	    if (titleNum.startsWith("25889")) {
            return filterVerifyCodeInfo(valueMap, "invest_verifycode_verifycode", "invest_verifycode_call");
        }
		return null;
	}
	private Map<String, Object> handerValueMap26(Map<String, Object> valueMap, String titleNum) {
	    if (titleNum.startsWith("26889")) {
            return filterVerifyCodeInfo(valueMap, "educate_verifycode_verifycode", "educate_verifycode_call");
        }
		return null;
	}
	private Map<String, Object> handerValueMap27(Map<String, Object> valueMap, String titleNum) {
	    if (titleNum.startsWith("27889")) {
            return filterVerifyCodeInfo(valueMap, "game_verifycode_verifycode", "game_verifycode_call");
        }
		return null;
	}
	
	/**根据一级分类的配置去取对应的验证码信息
	 */
	public Map<String, Object>filterVerifyCodeInfo(Map<String, Object> valueMap, String verifyCodeKey, String verifyCodeTypeKey) {
        // A new map is built on each call, so a caller may change it without affecting other
        // results.
        Map<String, Object> verifyCodeInfoMap = new HashMap<String, Object>();
        //返回验证码
        String code = replaceNullString(getString(valueMap, verifyCodeKey));
        // When the cleaned code is empty, the map is returned empty and the type field is never
        // read.
        if(!isNull(code)){
            verifyCodeInfoMap.put("vcode", code);
            // A null type key makes getString return null, which replaceNullString turns into "".
            // The type then falls back to the default; for example, a call with verifyCodeTypeKey
            // null gives type "验证码".
            String type = replaceNullString( getString(valueMap, verifyCodeTypeKey));
            if(isNull(type)){
                type = DEFAULT_VERIFY_CODE_TYPE;
            }
            verifyCodeInfoMap.put("type",type );
        }

        return verifyCodeInfoMap;
    }
	 /**
	  * Blank or "null" input becomes "". Otherwise the value is trimmed and every ASCII space is
	  * removed. The "NULL__ARR__" and "__ARR__NULL" pieces are removed before a bare "NULL", and
	  * only then are separators turned into commas. Traced: "123__ARR__NULL" loses "__ARR__NULL"
	  * and gives "123". Removing "NULL" first would leave "123__ARR__", which would end as "123,".
	  * The "NULL" match is case-sensitive and applies anywhere in the value.
	  */
	 private String replaceNullString(String content){
	        if(isNull(content)){
	            return "";
	        }
	        content = content.trim().replace(" ", "").replace("NULL__ARR__","").replace("__ARR__NULL","").replace("NULL", "").replace(spilt,",");

	        return content;

	    }
	
	/**
	 * Returns null when the key is null, the key is absent, or its value is blank or "null";
	 * otherwise it returns the value unchanged. valueMap must be non-null. handerValueMapByType
	 * checks this, but a direct call to filterVerifyCodeInfo does not. The cast throws
	 * ClassCastException for a value that is not a String.
	 */
	public  String getString(Map<String,Object> valueMap,String key){
        String str = null;
        if(key != null && valueMap.containsKey(key)){
            str = (String) valueMap.get(key);
            if(isNull(str)){
                str = null;
            }
        }
        return str;
    }
	
	/**
	 * True for null, for a string that is only whitespace, or for "null" in any letter case once
	 * trimmed; for example " NuLL " counts as null.
	 */
	public static boolean isNull(String str) {
		return (str == null || str.trim().length() == 0 || str.trim().equalsIgnoreCase("null"));
	}
}

/*
 * Holds one rule group: an ordered list of STMatch members plus preconditions on the message text,
 * on keys found in earlier results, and on a scope. parse checks these preconditions and extracts
 * the scope text through STMatch.getScopeMsg. It then tries the members in order and returns the
 * first non-null member result. Per-group state lives in parser.cacheResultMap under "state."+id,
 * so a "reject" mark set in one call stops every later call on the same parser. The index of the
 * matching member and its scope are written back to the parser, and elapsed time is added to
 * parser.getSpeedTime() under the group id.
 */
package cn.com.xy.sms.sdk.Iservice;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public class STMatchGroup implements Serializable {
    private static final long serialVersionUID = 9070182674084253651L;
    private String            id;             // 唯一标识
    private List<STMatch>     mats;           // 组信息

    /**
     * Each inner array is an OR set, and every inner array must match: with {{"a","b"},{"c"}}, "a
     * c" is accepted but "b" alone is rejected.
     */
    private String[][]        inws;           // 必须含有
    /**
     * If any non-empty word here occurs in the content, accept returns false.
     */
    private String[]          exws;
    private String            scope;          // 作用域
    private boolean           alone;          // 该组是否不依赖于其他组
    private String[]          nokey;          // 如果解析结果含有该KEY，不解析该组
    private String[]          inkey;          // 如果解析结果含有该KEY，则解析该组
    private boolean           reparser;
    private boolean           primary;        // 该组是否为主规则组
    private Map<String, Object> extendData;	//拓展数据
    
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<STMatch> getMats() {
        return mats;
    }

    public void setMats(List<STMatch> mats) {
        this.mats = mats;
    }

    public String[][] getInws() {
        return inws;
    }

    public void setInws(String[][] inws) {
        this.inws = inws;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public boolean isAlone() {
        return alone;
    }

    public void setAlone(boolean alone) {
        this.alone = alone;
    }

    public String[] getNokey() {
        return nokey;
    }

    public void setNokey(String[] nokey) {
        this.nokey = nokey;
    }

    public String[] getInkey() {
        return inkey;
    }

    public void setInkey(String[] inkey) {
        this.inkey = inkey;
    }

    public boolean isReparser() {
        return reparser;
    }

    public void setReparser(boolean reparser) {
        this.reparser = reparser;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public String[] getExws() {
        return exws;
    }

    public void setExws(String[] exws) {
        this.exws = exws;
    }

	public Map<String, Object> getExtendData() {
		return extendData;
	}

	public void setExtendData(Map<String, Object> extendData) {
		this.extendData = extendData;
	}
    
    /**
     * Same as the four-argument overload with aloneOnly false.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> parse(String content, List<Map<String, Object>> grpResultMap, STUnitParser parser) {
        return parse(content, grpResultMap, parser, false);
    }

    public
    Map<String, Object> parse(String content, List<Map<String, Object>> grpResultMap, STUnitParser parser, boolean aloneOnly) {
		
    	// Calls the full overload with isgreed false.
    	Map<String,Object> result = parse(content, grpResultMap, parser, aloneOnly, false);
    	
    	return result;
    }
    
    @SuppressWarnings("unchecked")
    public Map<String, Object> parse(String content, List<Map<String, Object>> grpResultMap, STUnitParser parser, boolean aloneOnly, boolean isgreed) { // aloneOnly为true且本组不独立时，仅解析独立的成员
        long starttime = System.currentTimeMillis();
        Map<String, Object> tempResultMap=null;
        String stateKey = "state." + id;
        // Same key as stateKey, so the state map is created once per group and then reused across
        // calls.
        Map<String, Object> cachedState = parser.cacheResultMap.get("state." + id);

        if (cachedState == null) {
            cachedState = new HashMap<String, Object>();
            parser.cacheResultMap.put(stateKey, cachedState);
        }

        try {
            // "reject" is stored with a null value, so only containsKey can detect it, not a get.
            if (!cachedState.containsKey("reject") && accept(content, parser)) {     // 已被拒绝或不符合接收条件的组不再解析

                // This failure returns without a reject mark, so the group can be tried again when
                // earlier results change; a blocking nokey only records "nokey" in the state.
                if (!keycheck(grpResultMap, cachedState)) return null;    // 必须含有的关键字

                // 作用域强制内容解析,提取作用域内的内容
                Map<String, Object> scope_stg = getScopeMsg(id, content, parser, aloneOnly);

                String scmsg = null;
                if (scope_stg != null && scope_stg.containsKey("text")) {
                    scmsg = (String) scope_stg.get("text");
                }
                if (scmsg == null) {
                    cachedState.put("reject", null);                                 //如果在内容里面找不到作用域中限定的内容则标记该组为拒绝
                    return null;
                }
                // Offset of the scope text in the content; each member resets the parser to it so
                // all members start from the same point.
                int begin = ((Integer) scope_stg.get("begin")).intValue();              //在起始内容里面的坐标
                boolean truelyAloneOnly = false;
                // Non-alone members are skipped only when the caller asks for alone members and
                // the group itself is not alone.
                if (!alone && (aloneOnly == true)) truelyAloneOnly = true;

                // Members before the index of the last success are not retried.
                for (int i = parser.getMidx(); i < mats.size(); i++) {                   // 从上次解析成功的位置开始
                    STMatch m = mats.get(i);
                    parser.reset(begin);
                    m.setGid(this.id);                                                      // 做标记(属于哪个组的内部属性)
                    if (truelyAloneOnly && (!m.isAlone())) continue;
					
					// Saved so the prematch location can be restored if this member fails.
					int prematchloc = parser.getPrematchlocation();
                    // A greedy call is passed on to the member in the same way as an alone-only
                    // call.
                    tempResultMap = m.parse(scmsg, parser, (aloneOnly || isgreed), scope_stg);  // 对每一个组成员的解析,scmsg已经是内容中的作用域内容
                    if (tempResultMap != null) {
                        String scope_k = "scope." + id;
                        // Stores the scope used by the successful member under "scope."+id, beside
                        // the group's state entry.
                        parser.cacheResultMap.put(scope_k, scope_stg);
                        parser.setMidx(i);          // 更新midx
                        return tempResultMap;
                    } else {
                    	// After a failed member, the location is reset to 0 when reparsing is
                    	// pending and getMgmts() is 1; otherwise the saved value is put back.
                    	if(parser.getReparsersize() > 0 && parser.getMgmts() == 1){
                    		parser.setPrematchlocation(0);	//把其置零,已达到回溯的效果
                    	}
                    	else{
                    		parser.setPrematchlocation(prematchloc);	//恢复一下
                    	}
					}
                }
                // Only a null result reaches this point, since any non-null one returned inside
                // the loop; no reject mark is set here.
                return tempResultMap;
            } else {
                cachedState.put("reject", null);
            }
            return null;
        } finally {
            // Runs on every exit path, including early returns and exceptions. Example: with 5 ms
            // already stored and 3 ms spent in this call, the stored value becomes 8.
            long endtime = System.currentTimeMillis();
            if (parser.getSpeedTime() != null) {
                Long sptime = (Long) parser.getSpeedTime().get(id);
                if (sptime == null) {
                    sptime = endtime - starttime;
                } else {
                    sptime += endtime - starttime;
                }
                parser.getSpeedTime().put(id, sptime);
            }
        }
    }

    /**
     * Null or empty content fails at once. Any exception thrown during the word checks ends them,
     * and the method returns true.
     */
    private boolean accept(String content, STUnitParser parser) {                // 规则组前置条件判断，不符合条件则不解析该规则组
        if (content == null || content.isEmpty()) return false;

        try {
            if (exws != null) {
                for (String ex : exws) {
                    // contains("") is always true, so the isEmpty test keeps empty entries from
                    // rejecting every message.
                    if (content.contains(ex) && !ex.isEmpty()) return false;
                }
            }
            if (inws != null) {
                for (String[] ins : inws) {
                    boolean contain = false;
                    for (String in : ins) {
                        if (content.contains(in) && !in.isEmpty()) {
                            contain = true;
                            break;
                        }
                    }
                    if (!contain) return false;
                }
            }
        } catch (Exception e) {

        }

        return true;
    }

    /**
     * With no earlier results, both key checks pass.
     */
    private boolean keycheck(List<Map<String, Object>> grpResultMap, Map<String, Object> cachedState) {
        if (grpResultMap == null || grpResultMap.size() == 0)
            return true;

        //处理nokey
        if (nokey != null && nokey.length != 0) {
            // The group is blocked only if every nokey key has a real value in some other group's
            // result. With nokey {"a","b"}, finding only "a" lets parsing go on.
            boolean contain1 = true;
            for (String nkey : nokey) {
                boolean nkeycontain = false;
                for (Map<String, Object> tempMap : grpResultMap) {
                    if (tempMap == null) {
                        continue;
                    }
                    // Results carrying this group's own id do not count toward nokey.
                    String grpgid = (String) tempMap.get("stmatch.gid");
                    if (grpgid.equals(this.id)) {                                  //  跳过本节点
                        continue;
                    }
                    if (tempMap.containsKey(nkey)) {
                        Object tempvalue = tempMap.get(nkey);
                        // A non-String value always counts as present. A String counts only if it
                        // matches neither PAT_NULL nor PAT_NULL_ARR.
                        if (!(tempvalue instanceof String)) {
                            nkeycontain = true;
                            break;
                        }

                        String tempstr = (String) tempvalue;
                        Matcher matcher = STUnitParser.PAT_NULL.matcher(tempstr);
                        Matcher matcher2 = STUnitParser.PAT_NULL_ARR.matcher(tempstr);
                        if (!matcher.matches() && !matcher2.matches()) {
                            nkeycontain = true;
                            break;
                        }
                    }
                }

                if (!nkeycontain) {
                    contain1 = false;
                    break;
                }
            }

            if (contain1) {
                cachedState.put("nokey", null);
                return false;
            }
        }

        //处理inkey
        if (inkey != null && inkey.length != 0) {
            // Passes if any inkey key has a value in any result, including this group's own. Here
            // a String is tested against PAT_NULL only. The inner break leaves only the inner
            // loop, but contain2 stays true.
            boolean contain2 = false;
            for (String ikey : inkey) {
                for (Map<String, Object> tempMap : grpResultMap) {
                    if (tempMap != null && tempMap.containsKey(ikey)) {
                        Object tempvalue = tempMap.get(ikey);
                        if (!(tempvalue instanceof String)) {
                            contain2 = true;
                            break;
                        }

                        String tempstr = (String) tempvalue;
                        Matcher matcher = STUnitParser.PAT_NULL.matcher(tempstr);
                        if (!matcher.matches()) {
                            contain2 = true;
                            break;
                        }
                    }
                }
            }

            return contain2;
        }

        return true;
    }

    /**
     * Passes this group's scope field to the shared STMatch helper.
     */
    private Map<String, Object> getScopeMsg(String id, String content, STUnitParser parser, boolean aloneOnly) {  //获取分组的作用域内容
        return STMatch.getScopeMsg(id, scope, content, parser, aloneOnly);
    }
}

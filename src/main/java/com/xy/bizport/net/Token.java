/*
 * Holds the access token, its AES key and IV, its expiry and a weighted list of gateway addresses,
 * all parsed from one JSON config persisted under the local key TOKEN. The constructor restores
 * the last saved config, update replaces it with a new one and saves it, and reportFailure blocks
 * one gateway and saves again. getGatewayUrl then picks among the addresses by weight, falling
 * back to the lightest one when the pick is blocked.
 */
package com.xy.bizport.net;

import android.util.Base64;

import com.xy.bizport.util.LocalConfigUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Token {

    private String accessToken;
    private long expireAt;

    private byte[] aesKey;

    private byte[] iv;

    private GatewayAddresses gateways;

    private static String httpsPrefix = "https://";

    /**
     * With nothing saved, the default "{}" yields an empty token and an expiry one minute in the
     * past, so isValid stays false until update is called.
     */
    public Token() {
        try {
            String local = LocalConfigUtils.getStringValue("TOKEN", "{}");
            // useCache is false so restoring does not write the same config straight back.
            applyConfig(new JSONObject(local),false);
        } catch (JSONException e) {
            //ignore
        }
    }

    /**
     * Replaces all fields inside one synchronized block, so the synchronized readers never see a
     * token from one config paired with gateways from another.
     */
    private synchronized void applyConfig(JSONObject jsonObject,boolean useCache) {
        if (jsonObject != null) {
            accessToken = jsonObject.optString("token");
            aesKey = Base64.decode(jsonObject.optString("aeskey"), Base64.DEFAULT);
            iv = Base64.decode(jsonObject.optString("iv"), Base64.DEFAULT);
            // computeExpiry runs before the save below because it writes expiredAt into the same
            // object, which is how the saved copy keeps an absolute deadline.
            expireAt = computeExpiry(jsonObject);
            gateways = new GatewayAddresses(jsonObject);
            if(useCache) {
                LocalConfigUtils.putValueSimple("TOKEN",jsonObject.toString());
            }
        }
    }

    /**
     * Turns a relative lifetime into an absolute deadline one minute early; e.g. expire 7200000
     * gives now + 7200000 − 60000. A config that already has expiredAt, such as one reloaded from
     * storage, is used as is.
     */
    private long computeExpiry(JSONObject jsonObject) {
        long time = 0;
        if(jsonObject.has("expiredAt")){
            time = jsonObject.optLong("expiredAt");
        }else {
            time = System.currentTimeMillis() + jsonObject.optLong("expire") - 60 * 1000;
            try {
                jsonObject.put("expiredAt",time);
            } catch (JSONException e) {
            }
        }
        return time;
    }

    public synchronized void reportFailure(String url) {
        gateways.markFailed(url);
    }

    public void update(JSONObject jsonObject) {
        applyConfig(jsonObject,true);
    }

    /**
     * After any applyConfig, accessToken is non-null because optString returns "" for a missing
     * key, so validity rests on expireAt.
     */
    public boolean isValid() {
        return accessToken != null && expireAt > System.currentTimeMillis();
    }

    synchronized String getAccessToken() {
        return accessToken;
    }

    public byte[] getAesKey() {
        return aesKey;
    }

    public byte[] getIv() {
        return iv;
    }

    /**
     * Returns "" when the config had no apilist.
     */
    public String getGatewayUrl() {
       return gateways.pickAddress();
    }

    /**
     * 按权重升序排列的地址集合
     */
    private static class GatewayAddresses {
        private JSONObject config;
        private int totalWeight;
        Random random = new Random();

        private List<GatewayAddress> addresses = new ArrayList<>();

        /**
         * The entries wrap the JSONObjects held inside config's apilist array, so blocking an
         * entry changes config and save persists it. totalWeight is the sum of all weights and
         * bounds the random draw.
         */
        public GatewayAddresses(JSONObject jsonObject) {
            config = jsonObject;
            JSONArray addrArr = jsonObject.optJSONArray("apilist");
            if (addrArr != null) {
                for (int i = 0; i < addrArr.length(); i++) {
                    GatewayAddress address = new GatewayAddress(addrArr.optJSONObject(i));
                    addresses.add(address);
                    totalWeight += address.getWeight();
                }
                Collections.sort(addresses,new WeightComparator());
            }
        }

        /**
         * With several addresses, draws prob in [0, totalWeight) and returns the first address, in
         * ascending weight order, whose weight is at least prob. For example, weights 1 and 3
         * (total 4) give the lighter one for prob 0 or 1 and the heavier one for 2 or 3. A blocked
         * pick, or no match, falls back to the lowest-weight address.
         */
        public String pickAddress() {
            if (addresses.size() > 1) {
                int prob = random.nextInt(totalWeight);
                for (GatewayAddress address : addresses) {
                    if (prob <= address.getWeight()) {
                        if(address.isBlocked()){
                            //选中的地址处于被封状态，则取第一个
                            return addresses.get(0).getUrl();
                        }else {
                            return address.getUrl();
                        }
                    }
                }
                return addresses.get(0).getUrl();
            } else {
                return !addresses.isEmpty()? addresses.get(0).getUrl() : "";
            }
        }

        /**
         * Every address with an equal URL is blocked, then the whole config is saved even when
         * none matched.
         */
        public synchronized void markFailed(String url) {
            //暂时封禁这个地址并保存
            for (GatewayAddress address : addresses) {
                if(address.getUrl().equals(url)){
                    address.blockTemporarily();
                }
            }
            save();
        }

        public void save() {
            LocalConfigUtils.putValueSimple("TOKEN",config.toString());
        }
    }


    /**
     * 地址与权重列表比较器，按权重数据升序排列
     */
    private static class WeightComparator implements Comparator {
        public int compareWeight(GatewayAddress a,GatewayAddress b){
            if(a.getWeight() == b.getWeight()){
                return 0;
            }else if(a.getWeight() > b.getWeight()){
                return 1;
            }
            return -1;
        }
        @Override
        public int compare(Object a, Object b) {
            return compareWeight((GatewayAddress)a, (GatewayAddress)b);
        }
    }

    /**
     * 地址配置项,{"address":"https://gateway.example","weight":1}
     */
    private static class GatewayAddress {

        private JSONObject json;
        public GatewayAddress(JSONObject json) {
            this.json = json;
        }

        public String getUrl() {
            String str = json.optString("address");
            return !str.startsWith("http")? httpsPrefix+str : str;
        }

        public void blockTemporarily() {
            // The block lasts 12 hours unless KEY_ADDRESS_BLOCK_DURATION is stored locally; the
            // deadline is kept in the entry under block_util.
            long blockDuration = LocalConfigUtils.getLongValue("KEY_ADDRESS_BLOCK_DURATION",12*60*60*1000);
            try {
                json.put("block_util",blockDuration+System.currentTimeMillis());
            } catch (JSONException e) {
            }
        }

        public boolean isBlocked(){
            // An entry that was never blocked has block_util 0 and so reads as unblocked.
            long expire = json.optLong("block_util");
            return expire > System.currentTimeMillis();
        }

        public int getWeight() {
            // A missing weight counts as 0.
            return json.optInt("weight");
        }
    }
}

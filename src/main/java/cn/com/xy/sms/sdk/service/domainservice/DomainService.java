package cn.com.xy.sms.sdk.service.domainservice;

import android.text.TextUtils;
import android.util.LruCache;

import cn.com.xy.sms.sdk.threads.ThreadPools;
import cn.com.xy.sms.sdk.util.StringUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DomainService {

	private final String TAG               = "DomainService";
	List<String> mList;
	/**
	 * Holds at most 10 pubIds; older entries are evicted.
	 */
	LruCache<String, List<String>> mItemCache = new LruCache<String, List<String>>(10);
	
	private static DomainService sDomainService;

	public DomainService() {
	}

	/**
	 * Created lazily under the class lock, so concurrent first calls share one instance.
	 */
	public static DomainService getInstance() {
		synchronized (DomainService.class) {
			if (sDomainService == null) {
				sDomainService = new DomainService();
			}
		}
		return sDomainService;
	}

	/**
	 * Splits on ";" and drops empty items, so "a.com;;b.com" gives [a.com, b.com].
	 */
	final List<String> strToList(String value) {
		List<String> list = new ArrayList<String>();
		if(!StringUtils.isNull(value)){
		 	String[] urls = value.split(";");
		 	if(urls!=null){
			 	for(int m=0;m<urls.length;m++){
			 		if(!StringUtils.isNull(urls[m])){
			 			list.add(urls[m]);
			 		}
			 	}
		 	}
		}
		return list;
	}
	/**
	 * Never returns null; before any preload this is a fresh empty list.
	 */
	public List<String> getDomainList(){
		if(mList == null){
			return new ArrayList<String>();
		}
		return mList;
	}

	/**
	 * A null or empty list matches every URL. Otherwise the host must equal a domain or end with
	 * a dot followed by it. For domain "example.com",
	 * "m.example.com" leaves "m." and matches. "badexample.com" leaves "bad" and does not. A null
	 * or malformed URL never matches.
	 */
	public boolean isContain(String url,ArrayList<String> sms_list_domain) {
		
		new StringBuilder("url :").append(url);

		if(sms_list_domain == null){
			return true;
		}else if(sms_list_domain.size() == 0){
			return true;
		}
		if(!StringUtils.isNull(url)){
			try {
				// url包含子域名，截取一级域名，如果域名和白名单相同，或者不一致，但是符合子域名的情况，都拦截
				URL hUrl = new URL(url);

				String host = hUrl.getHost();

				for (String domain : sms_list_domain) {
					if (host.contains(domain)) {
						String rest = host.replace(domain,"");
						if (rest != null && (TextUtils.isEmpty(rest)
								|| host.endsWith("." + domain))) {
							return true;
						}
					}
				}
				return false;
			} catch (Throwable e) {
			}
		}
		return false;
	}

	/**
	 * An empty list is cached before loading starts, so later calls for the same pubId start no
	 * second load. mList stays empty until DomainLoadTask fills it.
	 */
	public void preLoadData(String pubId) {
		new StringBuilder("rid : ").append(pubId);

		mList = mItemCache.get(pubId);

		if (mList == null) {
			mList = new ArrayList<>();
			mItemCache.put(pubId,mList);
			ThreadPools.domainLoadPool.execute(new DomainLoadTask(this, pubId));
		}
	}

}

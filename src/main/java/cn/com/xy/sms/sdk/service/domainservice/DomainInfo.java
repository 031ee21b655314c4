/*
 * A plain holder for one public number's domain record; the setters store values as given, so
 * domainName stays one joined string, such as a.com;b.com, until a reader splits it.
 */
package cn.com.xy.sms.sdk.service.domainservice;

/**
 * The domains of one public number: its pubId, the list's version and the domains joined by ";".
 */
public class DomainInfo {
	private String pubId;
	private String version;
	private String domainName;

	public String getPubId() {
		return pubId;
	}

	public void setPubId(String pubId) {
		this.pubId = pubId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}
}

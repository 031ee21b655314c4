package cn.com.xy.sms.sdk.db.entity;

/**
 * Plain data holder. Only id, folder and lastUpdateResult have public getters; name, type and
 * state can be set from outside but read only within this class.
 */
public final class PackageInfo2 {
	private long id;
	private String name;
	private String folder;

	private int state;
	private int type;
	private int lastUpdateResult;

	/**
	 * @return the name
	 */
	private String getName() {
		return name;
	}


	/**
	 * @return the type
	 */
 
	private int getType() {
		return type;
	}
	

	private int getState() {
		return state;
	}
 

	/**
	 * @return the id
	 */
	public final long getId() {
		return id;
	}
 

	/**
	 * @param type the type to set
	 */
	public final void setType(int type) {
		this.type = type;
	}

	/**
	 * @param id the id to set
	 */
	public final void setId(long id) {
		this.id = id;
	}


	/**
	 * @param name the name to set
	 */
	public final void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the folder
	 */
	public final String getFolder() {
		return folder;
	}

	/**
	 * @param state the state to set
	 */
	public final void setState(int state) {
		this.state = state;
	}
	
	/**
	 * @param folder the folder to set
	 */
	public final void setFolder(String folder) {
		this.folder = folder;
	}
	
	public final int getLastUpdateResult() {
		return lastUpdateResult;
	}

	public final void setLastUpdateResult(int lastUpdateResult) {
		this.lastUpdateResult = lastUpdateResult;
	}
}

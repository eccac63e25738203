package com.obnevo.database;

/**
 * One row of the list or Likedlist table: the item's nid read or liked on the device with this
 * IMEI.
 */
public class ReadListBean {

	private int id;
	private String imei;
	private String nid;

	/**
	 * id can be set but has no getter here; readers see only imei and nid.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getNid() {
		return nid;
	}

	public void setNid(String nid) {
		this.nid = nid;
	}
}

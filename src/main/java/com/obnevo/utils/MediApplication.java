/*
 * Holds string values uid, qualification, drawerlist and settingprofiledata behind a static
 * instance so other classes can reach them. Each value stays null until its setter is called.
 */
package com.obnevo.utils;

import android.app.Application;

public class MediApplication extends Application {

	private String uid;
	private String qualification;
	private String drawerlist;
	private String settingprofiledata;
	public static MediApplication instance = null;

	/**
	 * Returns the static instance, creating a plain MediApplication object on the first call when
	 * none is stored; later calls return that same object.
	 */
	public static MediApplication getInstance() {
		if (instance == null) {
			synchronized (MediApplication.class) {
				instance = new MediApplication();
			}
		}
		return instance;
	}

	public String getQualification() {
		return qualification;
	}

	public void setQualification(String qualification) {
		this.qualification = qualification;
	}

	public String getDrawerlist() {
		return drawerlist;
	}

	public void setDrawerlist(String drawerlist) {
		this.drawerlist = drawerlist;
	}

	public String getSettingprofiledata() {
		return settingprofiledata;
	}

	public void setSettingprofiledata(String settingprofiledata) {
		this.settingprofiledata = settingprofiledata;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}

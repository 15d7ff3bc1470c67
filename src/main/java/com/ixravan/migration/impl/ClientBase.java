package com.ixravan.migration.impl;

import com.ixravan.client.rpc.DmsDatabase;

/**
 * 
 * Impl of SRVs. Responsible to call database to recover informations
 * 
 */
public class ClientBase {
	
	private DmsDatabase client;
	
	/**
	 * Null until connect has been called, so every service method needs connect to run first.
	 */
	protected final DmsDatabase getClient() {
		return client;
	}
	
	public final void connect(String url, String userName, String password) {
		this.client = new DmsDatabase(url, userName, password);
	}
}

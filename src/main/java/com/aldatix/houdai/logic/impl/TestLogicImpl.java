/*
 * Returns, from Test(), the string injected under the name rmsapiurl, unchanged; it holds no other
 * state.
 */
package com.aldatix.houdai.logic.impl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.logic.TestLogic;

public class TestLogicImpl implements TestLogic {
	
	private String rmsapiurl;

	@Inject
	public TestLogicImpl(@Named("rmsapiurl") String rmsapiurl) {
		this.rmsapiurl = rmsapiurl;
	}

	@Override
	public String Test() {
		return rmsapiurl;
	}
}

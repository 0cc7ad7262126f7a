/*
 * Callback contract that INativeToXData and IXDataToNative accept through SetSelector and
 * SetSelectors and pass to native code. Every method declares Exception, so an implementation may
 * fail from any call.
 */
package com.alrelix.shared.jni.xdata;

import java.io.OutputStream;
import java.util.Map;

public interface ISelector
{
	boolean doLookup(Map theInputMap) throws Exception;
	String getValue(String theFieldName) throws Exception;
	byte[] getValueBlob(String theFieldName) throws Exception;
	void doCommit(Map theOutputMap) throws Exception;
	void reset() throws Exception;

	ISelector cloneSelector() throws Exception;
	OutputStream getStream(String theStreamName) throws Exception;
	boolean setControlNumber(String theName, String theValue) throws Exception;
	String getNextControlNumber(String theName) throws Exception;
}

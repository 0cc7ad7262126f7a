/*
 * Drives a native conversion run from input data to XData. A caller creates the object and
 * supplies input through a SetData overload or SetDataFile. It may then set a mode, parameters and
 * a selector, and calls Execute. Results are read afterwards through GetDataStructure, GetAudit
 * and GetXData. The Java side keeps only the selector reference and the flag that decides whether
 * Execute insists on one.
 */
package com.alrelix.shared.jni.xdata;

import com.alrelix.shared.jni.JNIException;

import java.util.HashMap;
import java.util.Map;

public class INativeToXData extends JniXdataLibrary {
	/**
	 * The flag is stored before the native Constructor runs; within this class only Execute reads
	 * it.
	 */
	public INativeToXData(boolean bUseJavaSelector)
	throws JNIException {
		theUseJavaSelector = bUseJavaSelector;
		Constructor();
	}

	/**
	 * Defaults to requiring a Java selector, so SetSelector must be called with a non-null
	 * selector before Execute.
	 */
	public INativeToXData() throws JNIException {
		this(true);
	}

	protected native void Constructor() throws JNIException;
	protected native void Destructor(int pXEInstanceL, int pXEInstanceH) throws JNIException;

	protected native long GetLongNative() throws JNIException;
	private native void SetDataNative(char[] pData, int pXEInstanceL, int pXEInstanceH) throws JNIException;
	private native void SetByteDataNative(byte[] pData, int pXEInstanceL, int pXEInstanceH) throws JNIException; 
	private native void SetDataFileNative(String pFileName, int pXEInstanceL, int pXEInstanceH) throws JNIException;
	private native void SetModeNative(int pMode, int pXEInstanceL, int pXEInstanceH) throws JNIException;
	private native void ExecuteNative(int pXEInstanceL, int pXEInstanceH) throws JNIException;
	private native IDataNode GetDataStructureNative(int pXEInstanceL, int pXEInstanceH) throws JNIException;
	private native IAudit GetAuditNative(int pXEInstanceL, int pXEInstanceH) throws JNIException;
	private native String[] GetXDataNative(int pXEInstanceL, int pXEInstanceH) throws JNIException;
	private native void SetSelectorNative(ISelector pSelector, int pXEInstanceL, int pXEInstanceH) throws JNIException;
	private native void SetDataCaseNative(int pCaseL, int pCaseH, int pXEInstanceL, int pXEInstanceH) throws JNIException;	

	private native void SetParamNative(String paramName, String paramValue, int pXEInstanceL, int pXEInstanceH) throws JNIException;
    private native void RegisterClientNative(int pCaseL, int pCaseH, int pXEInstanceL, int pXEInstanceH) throws JNIException;
    private native void UnregisterClientNative(int pCaseL, int pCaseH, int pXEInstanceL, int pXEInstanceH) throws JNIException;


	private boolean theUseJavaSelector;
	private ISelector theSelector;






	/**
	 * When a Java selector is required and none is set, this throws NullPointerException before
	 * any native work starts; new INativeToXData(false) skips the check.
	 */
	public final void Execute() throws JNIException {
		if (theUseJavaSelector && theSelector == null) {
			throw new NullPointerException("Selector not set!");
		}
		ExecuteNative(m_pXEInstanceL, m_pXEInstanceH);
	}
	public final void SetData(char[] pData) throws JNIException  { SetDataNative(pData, m_pXEInstanceL, m_pXEInstanceH); }
	public final void SetData(byte[] pData) throws JNIException  { SetByteDataNative(pData, m_pXEInstanceL, m_pXEInstanceH); }
	/**
	 * Strings go through the char[] path, not the byte[] path, so Java does no charset conversion
	 * here; a null string throws NullPointerException.
	 */
	public final void SetData(String pData) throws JNIException  { SetData(pData.toCharArray()); }
	public final void SetDataFile(String pFileName)throws JNIException {  SetDataFileNative(pFileName, m_pXEInstanceL, m_pXEInstanceH); }
	/**
	 * Passes another wrapped object's handle pair as the input instead of raw data.
	 */
	public final void SetData(IXEUnknown pUnknown) throws JNIException  { SetDataCaseNative(
		pUnknown.m_pXEInstanceL, pUnknown.m_pXEInstanceH, m_pXEInstanceL, m_pXEInstanceH); 
	}
	public final void SetMode(int pMode) throws JNIException { SetModeNative(pMode, m_pXEInstanceL, m_pXEInstanceH); }

	public final IDataNode GetDataStructure() throws JNIException { return GetDataStructureNative(m_pXEInstanceL, m_pXEInstanceH); }

	public final IAudit GetAudit() throws JNIException { return GetAuditNative(m_pXEInstanceL, m_pXEInstanceH); }
	/**
	 * Pairs the entries two at a time: a native result of {k1, v1, k2, v2} becomes the map k1=v1,
	 * k2=v2. A repeated key keeps its last value because HashMap.put overwrites.
	 */
	public final Map GetXData() throws JNIException { 
		String pXStringArray[] = GetXDataNative(m_pXEInstanceL, m_pXEInstanceH);
		Map result = new HashMap();
		// the native side returns alternating key/value entries
		for (int i = 0; i< pXStringArray.length; i+=2) {
			result.put(pXStringArray[i],pXStringArray[i+1]);
		}
		return result;
	}

	/**
	 * Keeps the selector in a Java field and also passes it to native code. Returns the selector
	 * it replaces, or null on the first call. Passing null clears the field, so a later Execute
	 * that requires a Java selector will throw.
	 */
	public final ISelector SetSelector(ISelector pSelector) throws JNIException { 
		ISelector temp = theSelector; 
		theSelector = pSelector; 
		SetSelectorNative(pSelector, m_pXEInstanceL, m_pXEInstanceH); 
		return temp;
	}
	public final void SetParam(String paramName, String paramValue) throws JNIException { 
		SetParamNative(paramName, paramValue, m_pXEInstanceL, m_pXEInstanceH);
	}

    public void RegisterClient(com.alrelix.shared.jni.xdata.IXEUnknown client) throws com.alrelix.shared.jni.JNIException {
	    RegisterClientNative(client.m_pXEInstanceL, client.m_pXEInstanceH, m_pXEInstanceL, m_pXEInstanceH);
	}

    public void UnregisterClient(com.alrelix.shared.jni.xdata.IXEUnknown client) throws com.alrelix.shared.jni.JNIException {
	    UnregisterClientNative(client.m_pXEInstanceL, client.m_pXEInstanceH, m_pXEInstanceL, m_pXEInstanceH);
	}

    private final ISelector GetSelector() { return theSelector; }

}

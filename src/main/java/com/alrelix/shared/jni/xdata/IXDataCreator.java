/*
 * Wraps a native creator object made by ConstructorNative when the Java object is constructed.
 * Every method forwards to a native call with the inherited handle pair: a count, index-based
 * access to XData strings and their keys, PopFrontXData returning a string, and a switch that
 * suppresses envelope handling. No state is kept in Java.
 */
package com.alrelix.shared.jni.xdata;

import com.alrelix.shared.jni.JNIException;

public class IXDataCreator extends IXEUnknown {

	/**
	 * The inherited Constructor hook is empty, so the native object is created here by
	 * ConstructorNative.
	 */
	public IXDataCreator() throws JNIException {
		ConstructorNative();
	}

	private native void ConstructorNative() throws JNIException;
	protected native void Destructor(int pXEInstanceL, int pXEInstanceH) throws JNIException;

	private native int GetXDataCountNative(int pXEInstanceL, int pXEInstanceH) throws JNIException;
	private native String GetXDataNative(int index, int pXEInstanceL, int pXEInstanceH) throws JNIException;
	private native String GetKeyNative(int index, int pXEInstanceL, int pXEInstanceH) throws JNIException;
	private native String PopFrontXDataNative(int pXEInstanceL, int pXEInstanceH) throws JNIException;
	private native void SuppressEnvelopeHandlingNative(int pXEInstanceL, int pXEInstanceH) throws JNIException;

	public int GetXDataCount() throws JNIException { return GetXDataCountNative(m_pXEInstanceL, m_pXEInstanceH); }
	public String GetXData(int index) throws JNIException {  return GetXDataNative(index, m_pXEInstanceL, m_pXEInstanceH);  }
	public String GetKey(int index) throws JNIException {  return GetKeyNative(index, m_pXEInstanceL, m_pXEInstanceH);	}
	public String PopFrontXData() throws JNIException { return PopFrontXDataNative(m_pXEInstanceL, m_pXEInstanceH);  }
	public void SuppressEnvelopeHandling() throws JNIException {  SuppressEnvelopeHandlingNative(m_pXEInstanceL, m_pXEInstanceH); }
}

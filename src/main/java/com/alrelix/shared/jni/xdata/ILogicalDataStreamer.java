/*
 * Wraps a native streamer built with an inbound flag, exposes its report string and links it to a
 * next handler. The field mHandler mirrors the linked handler, so getNextHandler answers without a
 * native call.
 */
package com.alrelix.shared.jni.xdata;

import com.alrelix.shared.jni.JNIException;

class ILogicalDataStreamer extends IXEUnknown {

	private native void ConstructorNative(boolean isInbound) throws JNIException;

	protected native void Destructor(int pXEInstanceL, int pXEInstanceH) throws JNIException;

	private native String getReportNative(int pXEInstanceL, int pXEInstanceH) throws JNIException;

	private native void setNextHandlerNative(int pHandlerL, int pHandlerH, int pXEInstanceL, int pXEInstanceH) throws JNIException;
    private native void removeNextHandlerNative(int pXEInstanceL, int pXEInstanceH) throws JNIException;

	ILogicalDataStreamer(boolean isInbound) throws JNIException {
		ConstructorNative(isInbound);
	}

	/**
	 * Defaults to outbound, with isInbound false.
	 */
	ILogicalDataStreamer() throws JNIException {
		this(false);
	}

	String getReport() throws JNIException {
		return getReportNative(m_pXEInstanceL, m_pXEInstanceH);
	}

    private IXEUnknown mHandler = null;

	/**
	 * pHandler is dereferenced, so it must be non-null; use removeNextHandler to unlink instead.
	 */
	void setNextHandler(IXEUnknown pHandler) throws JNIException {
		mHandler = pHandler;
		setNextHandlerNative(pHandler.m_pXEInstanceL, pHandler.m_pXEInstanceH, m_pXEInstanceL, m_pXEInstanceH);
	}

    void removeNextHandler() throws JNIException {
    	removeNextHandlerNative(m_pXEInstanceL, m_pXEInstanceH);
    	mHandler = null;
	}

    /**
     * Returns the last handler set here, or null before any set or after removeNextHandler.
     */
    IXEUnknown getNextHandler() throws JNIException {
            return mHandler;
	}
}

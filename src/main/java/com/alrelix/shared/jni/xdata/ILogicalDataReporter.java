/*
 * Wraps a native reporter object created by ConstructorNative and drives a traversal over it.
 * traverse turns its optional splitter and streamer arguments into handle pairs and passes them,
 * with the two output streams, to native code. setHandler and removeHandler attach and detach a
 * handler on the native side, and the Java side holds a reference to that handler in between.
 */
package com.alrelix.shared.jni.xdata;

import com.alrelix.shared.jni.JNIException;

import java.io.OutputStream;

class ILogicalDataReporter extends IXEUnknown {

	private native void ConstructorNative() throws JNIException;

	protected native void Destructor(int pXEInstanceL, int pXEInstanceH) throws JNIException;

	private native void traverseNative(
		int splitterl, int splitterh,
		OutputStream specialData,
		int xlatel, int xlateh,
		OutputStream storeDataStream,
		int pXEInstanceL, int pXEInstanceH
	) throws JNIException;

	private native void setHandlerNative(int pHandlerL, int pHandlerH, int pXEInstanceL, int pXEInstanceH) throws JNIException;
    private native void removeHandlerNative(int pXEInstanceL, int pXEInstanceH) throws JNIException;

	ILogicalDataReporter() throws JNIException {
		ConstructorNative();
	}

	void traverse(
		IDataSplitter splitter, 
		OutputStream specialData, 
		ILogicalDataStreamer xlate, 
		OutputStream storeDataStream
	) throws JNIException {
		// A null splitter or streamer is sent to native code as the pair 0, 0.
		int splitterl = 0, splitterh =0;
		if (splitter != null)
			{ splitterl = splitter.m_pXEInstanceL;
			  splitterh = splitter.m_pXEInstanceH;
			}
		int xlatel = 0, xlateh =0;
		if (xlate != null)
			{ xlatel = xlate.m_pXEInstanceL;
			  xlateh = xlate.m_pXEInstanceH;
			}
		traverseNative(
			splitterl, splitterh,
			specialData,
			xlatel, xlateh,
			storeDataStream,
			m_pXEInstanceL, m_pXEInstanceH
		);
	}

    private IXEUnknown mHandler = null;
    void setHandler(IXEUnknown pHandler) throws JNIException {
    	mHandler = pHandler; // we just need it to hang around to prevent garbage collection
        int pHandlerL = 0, pHandlerH = 0;
        if (pHandler != null) {
           pHandlerL = pHandler.m_pXEInstanceL;
           pHandlerH = pHandler.m_pXEInstanceH;
        }
        setHandlerNative(pHandlerL, pHandlerH, m_pXEInstanceL, m_pXEInstanceH);
    }

    /**
     * The native detach runs before mHandler is cleared, so the handler stays reachable until the
     * native side has let go of it.
     */
    void removeHandler() throws JNIException {
    	removeHandlerNative(m_pXEInstanceL, m_pXEInstanceH);
    	mHandler = null;
	}
}

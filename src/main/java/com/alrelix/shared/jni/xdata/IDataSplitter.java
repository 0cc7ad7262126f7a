/*
 * Package-private wrapper for a native splitter whose results are read by index or by name, with
 * an OutputStream passed along to native code. The constructor creates the native instance through
 * ConstructorNative, and setParam configures it. setNextHandler links another IXEUnknown to it on
 * the native side, while mHandler keeps a Java-side copy of that link for getNextHandler.
 */
package com.alrelix.shared.jni.xdata;

import com.alrelix.shared.jni.JNIException;

import java.io.OutputStream;

/**
 * The class is used to split incoming data into segments. Each getResult call returns a complete
 * segment in a form of absolute path within the data structure. For instance "Received/St" indicates
 * the "St" segment.
 */

class IDataSplitter extends IXEUnknown
{
    /**
     * Mirrors the handler last passed to setNextHandler; getNextHandler returns this field without
     * asking native code.
     */
    private IXEUnknown mHandler = null;

    IDataSplitter() throws JNIException
    {
        ConstructorNative();
    }

    protected native void Destructor(int l,int h) throws JNIException;
    private native void ConstructorNative() throws JNIException;
    private native byte[] getDataNative(int pXEInstanceL, int pXEInstanceH) throws JNIException;
    private native void setParamNative (String pParamName, String pParamValue, int pXEInstanceL, int pXEInstanceH) throws JNIException;
    private native void setNextHandlerNative(int pHandlerL, int pHandlerH, int pXEInstanceL, 
        int pXEInstanceH) throws JNIException;
    private native void removeNextHandlerNative(int pXEInstanceL, int pXEInstanceH) throws JNIException;

    byte[] getData() throws JNIException
    {
        return getDataNative(m_pXEInstanceL, m_pXEInstanceH);
    }

    void setParam(String pParamName, String pParamValue) throws JNIException
    {
        setParamNative(pParamName, pParamValue, m_pXEInstanceL, m_pXEInstanceH);
    }
    
    void setNextHandler(IXEUnknown handler) throws JNIException
    {
        // mHandler is assigned before the handle pair is read, so a null handler is stored and
        // then a NullPointerException is thrown before the native call.
        mHandler = handler;
        setNextHandlerNative( handler.m_pXEInstanceL, handler.m_pXEInstanceH, m_pXEInstanceL, m_pXEInstanceH  );
    }
    
    void removeNextHandler() throws JNIException
    {
        // The field is cleared only after the native call returns, so if that call throws,
        // getNextHandler still reports the old handler.
        removeNextHandlerNative ( m_pXEInstanceL, m_pXEInstanceH  );
        mHandler = null;
    }

    IXEUnknown getNextHandler() throws JNIException
    {
        return mHandler;
    }
    private native int getResultCountNative (int pXEInstanceL, int pXEInstanceH) throws JNIException;
    private native String getGetResultNative (int Index, OutputStream pOut,int pXEInstanceL, int pXEInstanceH) throws JNIException;
    private native boolean getGetResultNative (String resultName,  OutputStream pOut,
        int pXEInstanceL, int pXEInstanceH) throws JNIException;
    private native boolean getGetComplexResultNative (String ResultName, int Index,  OutputStream pOut,
        int pXEInstanceL, int pXEInstanceH) throws JNIException;

    int getResultCount() throws JNIException
    {
        return getResultCountNative(m_pXEInstanceL, m_pXEInstanceH);
    }
    
    /**
     * The index form returns a String from native code while the two name forms return a boolean;
     * all three pass pOut to native code.
     */
    String getResult(int Index,  OutputStream pOut) throws JNIException
    {
        return  getGetResultNative ( Index ,  pOut, m_pXEInstanceL, m_pXEInstanceH);
    }

    boolean getResult(String ResultName, OutputStream pOut) throws JNIException
    {
        return  getGetResultNative(ResultName, pOut, m_pXEInstanceL, m_pXEInstanceH);
    }

    boolean getComplexResult(String ResultName, int Index, OutputStream pOut) throws JNIException
    {
        return  getGetComplexResultNative(ResultName, Index, pOut, m_pXEInstanceL, m_pXEInstanceH);
    }

}

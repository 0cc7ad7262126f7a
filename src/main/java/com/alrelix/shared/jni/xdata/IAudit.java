package com.alrelix.shared.jni.xdata;

import com.alrelix.shared.jni.JNIException;

import java.io.OutputStream;

/**
 * Class: IAudit
 *
 * Description: The class is used to represent an auditor object
 *
 */
public class IAudit extends JniXdataLibrary
{
    //Detailed information for the whole error
    public static final int err_details = 0;
    //AckNode that triggered this error
    public static final int err_data = 1;
    //AckNode and its Loop and its parent if it has one
    public static final int err_record_data = 2;
    //errElm's _Context child node
    public static final int gdl_context = 3;
    //similar to IErrorReport(errType.excpInfo)
    public static final int gdl_info = 4;
    //errElm.Params element's subtree
    public static final int err_params = 5;


    /**
     * Private: this wraps an existing native instance pair and does no native construction. In the
     * shown code, instances come back from IECXEngine.GetAudit.
     */
    private IAudit(int instanceL, int instanceH) throws JNIException {
        m_pXEInstanceL = instanceL;
        m_pXEInstanceH = instanceH;
    }

    /**
     * Nothing to build natively, because the private constructor already assigned the instance
     * pair.
     */
    protected void Constructor() throws JNIException {
        return ;
    }

    protected native void Destructor(int l, int h) throws JNIException;

    private native String GetReportNative(int pXEInstanceL, int pXEInstanceH) throws JNIException;

    private native void GetReportNative(OutputStream out, int pXEInstanceL, int pXEInstanceH) throws JNIException;

    private native int GetErrorCountNative(int pXEInstanceL, int pXEInstanceH) throws JNIException;

    private native String GetGUIDNative(int pXEInstanceL, int pXEInstanceH) throws JNIException;

    private native int GetErrorObjCountNative(int instanceL, int instanceH) throws JNIException;

    private native IECActionError GetErrorObjNative(int errObjIdx, int instanceL, int instanceH) throws JNIException;

    /**
     * subObjId takes one of the err_* / gdl_* constants above, 0 to 5.
     */
    private native String GetErrObjStrNative(int errObjIdx, int subObjId, int instanceL, int instanceH) throws JNIException;

    
    public final String GetReport() throws JNIException
    {
        return GetReportNative(m_pXEInstanceL, m_pXEInstanceH);
    }

    /**
     * Streams the same report into out instead of returning it as a String.
     */
    public final void GetReport(OutputStream out) throws JNIException
    {
        GetReportNative(out,m_pXEInstanceL, m_pXEInstanceH);
    }

    public final int GetErrorCount() throws JNIException
    {
        return GetErrorCountNative(m_pXEInstanceL, m_pXEInstanceH);
    }
    public final String GetGUID() throws JNIException
    {
        return GetGUIDNative(m_pXEInstanceL, m_pXEInstanceH);
    }

    // Returns the number of error objects
    public final int GetErrorObjCount() throws JNIException
    {
        return GetErrorObjCountNative(m_pXEInstanceL, m_pXEInstanceH);
    }

    // Returns the error object at the given index
    public final IECActionError GetErrorObj(int idx) throws JNIException
    {
        // idx goes to native code unchecked. GetErrorObjCount gives the number of error objects.
        return GetErrorObjNative(idx, m_pXEInstanceL, m_pXEInstanceH);
    }

    //Returns a piece of the multi-part text string that comprises single record (idx) report
    public final String GetErrObjStr(int idx, int subObjId) throws JNIException
    {
        // subObjId picks the piece, for example err_params (5) for the Params subtree of record
        // idx.
        return GetErrObjStrNative(idx, subObjId, m_pXEInstanceL, m_pXEInstanceH);
    }

}

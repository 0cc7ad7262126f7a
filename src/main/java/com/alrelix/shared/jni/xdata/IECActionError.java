/*
 * Wraps one native error record, as returned by IAudit.GetErrorObj, and exposes read-only
 * accessors for it. Each public final getter forwards to a protected native method with the
 * inherited instance pair. No value is cached, so every call reaches native code. The getters
 * cover the error's identity and descriptions, its indexed parameters, its related guideline node,
 * its data in several forms, and its severity.
 */
package com.alrelix.shared.jni.xdata;

import com.alrelix.shared.jni.JNIException;

/**
 * Class: IECActionError
 *
 * Description: The class is used to represent an error object
 *
 */
public class IECActionError extends JniXdataLibrary
{


    /**
     * Private, so wrappers come only from this class or from native code such as
     * IAudit.GetErrorObjNative; it adopts an existing instance pair.
     */
    private IECActionError(int pXEInstanceL, int pXEInstanceH) throws JNIException {
        m_pXEInstanceL = pXEInstanceL;
        m_pXEInstanceH = pXEInstanceH;
    }

    /**
     * Left empty since this wrapper adopts an existing native object instead of creating one.
     */
    protected void Constructor() throws JNIException {}

    protected native void Destructor(int l, int h) throws JNIException;

    /**
     * The native methods are protected, so a subclass can reach them, while the public getters are
     * final and cannot be overridden.
     */
    protected native String get_ErrorGUIDNative(int pXEInstanceL, int pXEInstanceH) throws JNIException;
    protected native String get_DescriptionNative(int pXEInstanceL, int pXEInstanceH) throws JNIException;
    protected native String get_BriefDescriptionNative(int pXEInstanceL, int pXEInstanceH) throws JNIException;
    protected native int get_ParamCountNative(int pXEInstanceL, int pXEInstanceH) throws JNIException;
    protected native String get_ParamNameNative(int i, int pXEInstanceL, int pXEInstanceH) throws JNIException;
    protected native String get_ParamValNative(int i, int pXEInstanceL, int pXEInstanceH) throws JNIException;
    protected native IGdlBase get_GuidelineNodeNative(int pXEInstanceL, int pXEInstanceH) throws JNIException;
    protected native String get_DataNative(int pXEInstanceL, int pXEInstanceH) throws JNIException;
    protected native ISimpleRawData get_DataObjNative(int pXEInstanceL, int pXEInstanceH) throws JNIException;
    protected native CRawData GetRawDataDetailedNative(int pXEInstanceL, int pXEInstanceH) throws JNIException;
    protected native String GetSeverityNameNative(int pXEInstanceL, int pXEInstanceH) throws JNIException;
    protected native String GetSeverityCategoryNameNative(int pXEInstanceL, int pXEInstanceH) throws JNIException;
    protected native int GetSeverityCategoryNative(int pXEInstanceL, int pXEInstanceH) throws JNIException;


    public final String GetErrorGUID() throws JNIException
    {
        return get_ErrorGUIDNative(m_pXEInstanceL, m_pXEInstanceH);
    }
    public final String GetDescription() throws JNIException
    {
        return get_DescriptionNative(m_pXEInstanceL, m_pXEInstanceH);
    }
    public final String GetBriefDescription() throws JNIException
    {
        return get_BriefDescriptionNative(m_pXEInstanceL, m_pXEInstanceH);
    }
    public final int GetParamCount() throws JNIException
    {
        return get_ParamCountNative(m_pXEInstanceL, m_pXEInstanceH);
    }
    /**
     * Index i is forwarded unchanged, with no range check in Java; GetParamCount returns the count
     * for the same record.
     */
    public final String GetParamName(int i) throws JNIException
    {
        return get_ParamNameNative(i, m_pXEInstanceL, m_pXEInstanceH);
    }
    public final String GetParamVal(int i) throws JNIException
    {
        return get_ParamValNative(i, m_pXEInstanceL, m_pXEInstanceH);
    }
    public final IGdlBase GetGdlNode() throws JNIException
    {
        return get_GuidelineNodeNative(m_pXEInstanceL, m_pXEInstanceH);
    }
    /**
     * GetData returns the data as a String, GetDataObj as an ISimpleRawData object and
     * GetRawDataDetailed as a CRawData, each from its own native call.
     */
    public final String GetData() throws JNIException
    {
        return get_DataNative(m_pXEInstanceL, m_pXEInstanceH);
    }
    public final ISimpleRawData GetDataObj() throws JNIException
    {
        return get_DataObjNative(m_pXEInstanceL, m_pXEInstanceH);
    }
    public final CRawData GetRawDataDetailed() throws JNIException
    {
        return GetRawDataDetailedNative(m_pXEInstanceL, m_pXEInstanceH);
    }
    /**
     * Severity comes in three forms, a name, a category name and an int category, each fetched by
     * a separate native call.
     */
    public final String GetSeverityName() throws JNIException
    {
        return GetSeverityNameNative(m_pXEInstanceL, m_pXEInstanceH);
    }
    public final String GetSeverityCategoryName() throws JNIException
    {
        return GetSeverityCategoryNameNative(m_pXEInstanceL, m_pXEInstanceH);
    }
    public final int GetSeverityCategory() throws JNIException
    {
        return GetSeverityCategoryNative(m_pXEInstanceL, m_pXEInstanceH);
    }
}

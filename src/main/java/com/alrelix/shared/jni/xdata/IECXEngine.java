/*
 * Wraps a native engine that receives data and a guideline, runs, and exposes its results through
 * GetDataStructure and GetAudit. Setters hand over the handle pairs of other wrappers, a Java
 * ISelector, a mode and named parameters. Both Execute overloads refuse to start when the Java
 * selector flag is true and no selector is set. Clients can also be registered with and removed
 * from the engine.
 */
package com.alrelix.shared.jni.xdata;

import com.alrelix.shared.jni.JNIException;

/**
 * Class: IECXEngine
 *
 * Description: The class is used to parse data according to the given rules
 *
 */
public class IECXEngine extends JniXdataLibrary
{

    /**
     * Set once in the constructor; when true, both Execute overloads require a non-null
     * theSelector. The no-argument constructor passes true.
     */
    private boolean     theUseJavaSelector;
    private ISelector   theSelector;

    public IECXEngine(boolean useJavaSelector) throws JNIException
    {
        theUseJavaSelector = useJavaSelector;
        Constructor();
    }

    public IECXEngine() throws JNIException {
        this(true);
    }

    protected native void Constructor() throws JNIException;

    protected native void Destructor(int l, int h) throws JNIException;

    private native void SetDataNative(int xeLow, int xeHi,
                                      int pXEInstanceL, int pXEInstanceH) throws JNIException;

    private native void SetGuidelineNative(int xeLow, int xeHi,
				      int pXEInstanceL, int pXEInstanceH) throws JNIException;

    private native void SetModeNative(int mode,
				      int pXEInstanceL, int pXEInstanceH) throws JNIException;

    private native void SetSelectorNative(ISelector pSelector, int pXEInstanceL,
                                          int pXEInstanceH) throws JNIException;

    private native void ExecuteNative(int pXEInstanceL, int pXEInstanceH) throws JNIException;

    private native void ExecuteNative(int xeLow, int xeHi,
                                      int pXEInstanceL, int pXEInstanceH) throws JNIException;
    private native IDataNode GetDataStructureNative(int pXEInstanceL, int pXEInstanceH) throws JNIException;

    private native IAudit GetAuditNative(int pXEInstanceL, int pXEInstanceH) throws JNIException;

    private native void SetParamNative(String paramName, String paramValue,
                                              int pXEInstanceL, int pXEInstanceH) throws JNIException;


    public final void Execute() throws JNIException
    {
        // Example: new IECXEngine() then Execute() without SetSelector throws NullPointerException
        // and no native code runs, while new IECXEngine(false) goes straight to ExecuteNative.
        if (theUseJavaSelector && (theSelector == null))
        {
            throw new NullPointerException ("Selector not set!");
        }
        ExecuteNative(m_pXEInstanceL, m_pXEInstanceH);
    }

    public final void Execute(IDataNode node) throws JNIException
    {
        if (theUseJavaSelector && (theSelector == null))
        {
            throw new NullPointerException ("Selector not set!");
        }
        // The node's pair precedes the engine's pair, the same order SetData and SetGuideline use
        // for their argument.
        ExecuteNative(node.m_pXEInstanceL, node.m_pXEInstanceH, m_pXEInstanceL, m_pXEInstanceH);
    }

    public final void SetData(IXEUnknown pData) throws JNIException
    {
        // Accepts any IXEUnknown and forwards only its instance pair; this class does not keep the
        // Java object.
        SetDataNative(pData.m_pXEInstanceL, pData.m_pXEInstanceH, m_pXEInstanceL, m_pXEInstanceH);
    }

    public final void SetGuideline(IXEUnknown pGdl) throws JNIException
    {
        SetGuidelineNative(pGdl.m_pXEInstanceL, pGdl.m_pXEInstanceH, m_pXEInstanceL, m_pXEInstanceH);
    }

    public final void SetMode(int mode) throws JNIException
    {
        // mode is passed through unchecked, and no mode constants are defined in this class.
        SetModeNative(mode, m_pXEInstanceL, m_pXEInstanceH);
    }

    public final IDataNode GetDataStructure() throws JNIException
    {
        return GetDataStructureNative(m_pXEInstanceL, m_pXEInstanceH);
    }

    public final IAudit GetAudit() throws JNIException
    {
        return GetAuditNative(m_pXEInstanceL, m_pXEInstanceH);
    }

    public final ISelector SetSelector(ISelector pSelector) throws JNIException
    {
        // Returns the previous selector. theSelector changes before SetSelectorNative runs, so it
        // keeps the new value even if that call throws.
        ISelector pTmp = theSelector;
        theSelector = pSelector;
        SetSelectorNative(pSelector, m_pXEInstanceL, m_pXEInstanceH);
        return pTmp;
    }

    public final void SetParam(String param, String val) throws JNIException
    {
        SetParamNative(param, val, m_pXEInstanceL, m_pXEInstanceH);
    }

    private final ISelector GetSelector()
    {
        return theSelector;
    }

    /**
     * Unlike the other public methods, RegisterClient and UnregisterClient are not final, and they
     * skip the selector check.
     */
    public void RegisterClient(IXEUnknown pObject) throws JNIException {
        RegisterClientNative(pObject.m_pXEInstanceL, pObject.m_pXEInstanceH, m_pXEInstanceL, m_pXEInstanceH);
    }

    public void UnregisterClient(IXEUnknown pObject) throws JNIException{
        UnregisterClientNative(pObject.m_pXEInstanceL, pObject.m_pXEInstanceH, m_pXEInstanceL, m_pXEInstanceH);
    }


    private native void UnregisterClientNative(int pXEInstanceL, int pXEInstanceH, int pXEInstanceL1, int pXEInstanceH1) throws JNIException;

    private native void RegisterClientNative(int pXEInstanceL, int pXEInstanceH, int pXEInstanceL1, int pXEInstanceH1) throws JNIException;
}

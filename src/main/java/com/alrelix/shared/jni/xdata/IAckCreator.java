/*
 * Wraps a native acknowledgement-creation instance. The constructor records whether a Java
 * ISelector is required and then calls the native Constructor. The setters hand an audit, a
 * selector and named parameters to that instance, Execute runs it, and GetAckXData returns the
 * strings it produces. Every native call receives the inherited m_pXEInstanceL/m_pXEInstanceH pair
 * to identify the instance.
 */
package com.alrelix.shared.jni.xdata;

import com.alrelix.shared.jni.JNIException;

/**
 * Class: IAckCreator
 *
 * Description: The class is used to execute acknowledgement creator engine

 */
public class IAckCreator extends JniXdataLibrary
{

    /**
     * When true, Execute demands a non-null theSelector; the no-argument constructor sets it to
     * true.
     */
    private boolean     theUseJavaSelector;
    private ISelector   theSelector;

    public IAckCreator(boolean useJavaSelector) throws JNIException
    {
        theUseJavaSelector = useJavaSelector;
        Constructor();
    }

    public IAckCreator() throws JNIException {
        this(true);
    }

    protected native void Constructor() throws JNIException;

    protected native void Destructor(int l, int h) throws JNIException;

    private native void SetSelectorNative(ISelector pSelector,
                                 int pXEInstanceL, int pXEInstanceH) throws JNIException;

    private native void SetAuditNative(int xeLow, int xeHi,
				      int pXEInstanceL, int pXEInstanceH) throws JNIException;

    private native void ExecuteNative(int pXEInstanceL, int pXEInstanceH) throws JNIException;

    private native String[] GetAckXDataNative(int pXEInstanceL, int pXEInstanceH) throws JNIException;

    private native void SetParamNative(String paramName, String paramValue, 
        int pXEInstanceL, int pXEInstanceH) ;

    public final void Execute() throws JNIException
    {
        // Example: new IAckCreator() followed by Execute() with no SetSelector throws
        // NullPointerException before any native call, while new IAckCreator(false) skips this
        // check.
        if (theUseJavaSelector && (theSelector == null))
        {
            throw new NullPointerException ("Selector not set!");
        }
        ExecuteNative(m_pXEInstanceL, m_pXEInstanceH);
    }

    public final void SetAudit(IAudit pAudit) throws JNIException
    {
        SetAuditNative(pAudit.m_pXEInstanceL, pAudit.m_pXEInstanceH, 
                           m_pXEInstanceL, m_pXEInstanceH);
    }

    public final String[] GetAckXData() throws JNIException
    {
        return GetAckXDataNative(m_pXEInstanceL, m_pXEInstanceH);
    }

    public final ISelector SetSelector(ISelector pSelector) throws JNIException
    {
        // The Java field changes before the native call, so if SetSelectorNative throws,
        // theSelector already holds the new value. Passing null clears it and makes a later
        // Execute throw when the flag is true.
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

}

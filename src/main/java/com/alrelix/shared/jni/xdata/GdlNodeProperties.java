/*
 * Exposes read-only properties of a native guideline node through the two-int handle in
 * m_pXEInstanceL and m_pXEInstanceH. Each public getter is final and passes that pair to a private
 * native counterpart whose name ends in Native. Every value is therefore fetched fresh from the
 * native object on each call, and nothing is cached in Java.
 */
package com.alrelix.shared.jni.xdata;

import com.alrelix.shared.jni.JNIException;

public class GdlNodeProperties extends JniXdataLibrary {

    /**
     * Uses this class to communicate object address.
     * May be called and overriden by actual engine component.
     * @exception 	JNIException
     */
    protected void Constructor() throws JNIException {
    }

    /**
     * Needed for disconnecting java from native engine part.
     * @param	m_pXEInstanceL low 32 bits of the address of the component
     * @param	m_pXEInstanceH high 32 bits of the address of the component
     * @exception JNIException
     */
    protected native void Destructor( int m_pXEInstanceL, int m_pXEInstanceH ) throws JNIException;

    
    
	/**
	 * Only sets the handle pair and calls no native method; being private, it cannot be called
	 * from other classes in ordinary Java code.
	 */
	private GdlNodeProperties(int _l, int _h) throws JNIException {
		m_pXEInstanceL = _l;
		m_pXEInstanceH = _h;
	}
    
  
    
	/**
	 * These natives are private, so the final getters below are the only way to reach them from
	 * Java.
	 */
	private native String get_NameNative (int m_pXEInstanceL, int m_pXEInstanceH) throws JNIException;
    
	private native String get_SequenceNative (int m_pXEInstanceL, int m_pXEInstanceH) throws JNIException;
    
	private native int get_RequirementNative (int m_pXEInstanceL, int m_pXEInstanceH) throws JNIException;
    private native int get_UserRequirementNative (int m_pXEInstanceL, int m_pXEInstanceH) throws JNIException;
    
	private native int get_MaxUseNative (int m_pXEInstanceL, int m_pXEInstanceH) throws JNIException;

	private native boolean IsExcludedNative (int m_pXEInstanceL, int m_pXEInstanceH) throws JNIException;
	private native boolean IsMandatoryNative (int m_pXEInstanceL, int m_pXEInstanceH) throws JNIException;
	private native boolean IsOptionalNative (int m_pXEInstanceL, int m_pXEInstanceH) throws JNIException;
	private native boolean IsFloatNative (int m_pXEInstanceL, int m_pXEInstanceH) throws JNIException;
    

	public final String GetName() throws JNIException {
		return get_NameNative(m_pXEInstanceL, m_pXEInstanceH);
	}
	public final String GetSequence() throws JNIException {
		return get_SequenceNative(m_pXEInstanceL, m_pXEInstanceH);
	}
	/**
	 * GetRequirement and GetUserRequirement each make a separate native call and return the int
	 * code unchanged.
	 */
	public final int GetRequirement() throws JNIException {
		return get_RequirementNative(m_pXEInstanceL, m_pXEInstanceH);
	}
	public final int GetUserRequirement() throws JNIException {
		return get_UserRequirementNative(m_pXEInstanceL, m_pXEInstanceH);
	}
	public final int GetMaxUse() throws JNIException {
		return get_MaxUseNative(m_pXEInstanceL, m_pXEInstanceH);
	}
	/**
	 * Each Is method makes its own native call, and none of them is derived in Java from
	 * GetRequirement.
	 */
	public final boolean IsExcluded() throws JNIException {
		return IsExcludedNative(m_pXEInstanceL, m_pXEInstanceH);
	}
	public final boolean IsMandatory() throws JNIException {
		return IsMandatoryNative(m_pXEInstanceL, m_pXEInstanceH);
	}
	public final boolean IsOptional() throws JNIException {
		return IsOptionalNative(m_pXEInstanceL, m_pXEInstanceH);
	}
	public final boolean IsFloat() throws JNIException {
		return IsFloatNative(m_pXEInstanceL, m_pXEInstanceH);
	}
}

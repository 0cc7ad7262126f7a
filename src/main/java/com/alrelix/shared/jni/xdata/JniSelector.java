package com.alrelix.shared.jni.xdata;

import com.alrelix.shared.jni.JNIException;

import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

/**
 * @brief ISelector implementation for JNI
 *
 * This class implements the ISelector interface on top of a native selector instance,
 * addressed by the low and high DWORDs of the instance handle.
 *
 *@see com.alrelix.shared.jni.xdata.ISelector
 *
 */
public class JniSelector extends JniXdataLibrary implements ISelector {

    /**
     * @brief Default constructor of JniSelector class
     */
    public JniSelector() throws JNIException {
        // The implicit superclass constructor has already given this object its hash code and
        // registered it for DestroyAllNativeObjects before the native instance is created.
        Constructor();
    }

    // Creates the native selector instance
    protected native void Constructor() throws JNIException;

    // Destroys the native selector instance
    protected native void Destructor(int m_pXEInstanceL, int m_pXEInstanceH) throws JNIException;

    /**
     * @brief Constructor of Selector class
     * @param l - Low DWORD of selector instance
     * @param h - High DWORD of selector instance
     *
     */
    private JniSelector(int l, int h) throws JNIException {
        // This constructor takes over an existing native instance given as two 32-bit halves.
        // Constructor() is not called, so no new native instance is created here. The implicit
        // superclass constructor still registers this object, so DestroyAllNativeObjects and
        // finalize reach the wrapped instance too.
        m_pXEInstanceH = h;
        m_pXEInstanceL = l;
    }

    /**
     * @brief Performs the lookup for the given components and values.
     * @param keys  - the names of components to look up
     * @param values - the string values of components, corresponding to keys
     * @return true, if the lookup succeeded
     * @throws JNIException  - indicating errors/exceptions, occurred during the execution of method
     *
     */
    private native boolean DoLookupNative(String[] keys, String[] values, int l, int h) throws JNIException;

    // Take the key-value pair and call DoLookupNative
	/* (non-Javadoc)
     * @see com.alrelix.shared.jni.xdata.ISelector#doLookup(java.util.Map)
	 */
    public boolean doLookup(Map map) throws JNIException {
        debug("doLookup(" + map + ")");
        // A null map is answered with false without reaching native code. An empty map, unlike in
        // doCommit, still goes to the native lookup with zero-length arrays.
        if (map == null) {
            debug("doLookup returns: false");
            return false;
        }

        try {

            // keys[i] and values[i] form one pair, in the map's iteration order. Keys and values
            // must both be Strings; otherwise the cast throws ClassCastException, which the catch
            // below does not handle. A key mapped to null gives a null entry in values.
            int size = map.size();
            String keys[] = new String[size];
            String values[] = new String[size];

            Iterator ite = map.keySet().iterator();

            for (int i = 0; ite.hasNext(); i++) {
                keys[i] = (String) ite.next();
                values[i] = (String) map.get(keys[i]);
            }

            // Every native call takes both halves of the instance handle. After Destroy, both
            // halves are 0.
            boolean nRet = DoLookupNative(keys, values, m_pXEInstanceL, m_pXEInstanceH);
            debug("doLookup returns: " + nRet);
            return nRet;

        } catch (JNIException e) {
            // Only JNIException is caught, and it is rethrown unchanged, so callers see exactly
            // what the native side threw.
            throw e;
        }
    }

    /**
     * @brief Retrieves the value of key from the internal representation.
     * @param key  - the name of component to be retrieved
     * @return value - the string value of key
     * @throws JNIException  - indicating errors/exceptions, occurred during the execution of method
     *
     */
    private native String GetValueNative(String key, int l, int h) throws JNIException;

	/* (non-Javadoc)
     * @see com.alrelix.shared.jni.xdata.ISelector#getValue(java.lang.String)
	 */
    public String getValue(String key) throws JNIException {

        try {

            debug("getValue(" + key + ")");

            // key is handed to native code as is, null included. The returned string is logged and
            // returned without checks.
            String strVal = GetValueNative(key, m_pXEInstanceL, m_pXEInstanceH);

            debug("getValue returns: " + strVal);

            return strVal;

        } catch (JNIException e) {
            throw e;
        }
    }

    /**
     * @brief Retrieves the BLOB value of key from the internal representation.
     * @param key  - the name of component to be retrieved
     * @return value - the bytes of the value of key
     * @throws JNIException  - indicating errors/exceptions, occurred during the execution of method
     *
     */
    private native byte[] GetValueBlobNative(String key, int l, int h) throws JNIException;

	/* (non-Javadoc)
     * @see com.alrelix.shared.jni.xdata.ISelector#getValueBlob(java.lang.String)
	 */
    public byte[] getValueBlob(String key) throws JNIException {

        try {

            debug("getValueBlob(" + key + ")");

            // Unlike getValue, the returned bytes are not logged.
            return GetValueBlobNative(key, m_pXEInstanceL, m_pXEInstanceH);

        } catch (JNIException e) {
            throw e;
        }
    }

    /**
     * @brief This method commits the given components and values.
     * @param keys  - the names of components to be committed to
     * @param values - the string values of components, corresponding to keys
     * @throws JNIException  - indicating errors/exceptions, occurred during the execution of method
     *
     */
    private native void DoCommitNative(String[] keys, String[] values, int l, int h) throws JNIException;

    // Take the key-value pair and call DoCommitNative
	/* (non-Javadoc)
     * @see com.alrelix.shared.jni.xdata.ISelector#doCommit(java.util.Map)
	 */
    public void doCommit(Map arg) throws JNIException {

        debug("doCommit(" + arg + ")");

        // Null and empty maps return quietly, without a native commit.
        if (arg == null)
            return;

        try {

            int size = arg.size();

            if (size == 0)
                return;

            String keys[] = new String[size];

            String values[] = new String[size];

            Iterator ite = arg.keySet().iterator();

            for (int i = 0; ite.hasNext(); i++) {
                keys[i] = (String) ite.next();
                values[i] = (String) arg.get(keys[i]);
            }

            DoCommitNative(keys, values, m_pXEInstanceL, m_pXEInstanceH);

        } catch (JNIException e) {
            throw e;
        }
    }

    /**
     * @brief Resets the state of selector.
     *
     * @throws JNIException indicating errors/exceptions occurred during the execution of request
     *
     */
    private native void ResetNative(int l, int h) throws JNIException;

	/* (non-Javadoc)
     * @see com.alrelix.shared.jni.xdata.ISelector#reset()
	 */
    public void reset() throws JNIException {

        try {
            debug("reset()");
            ResetNative(m_pXEInstanceL, m_pXEInstanceH);

        } catch (JNIException e) {
            throw e;
        }
    }

    /**
     * @brief Creates clone of this selector
     *
     */
    private native ISelector CloneNative(int l, int h) throws JNIException;

	/* (non-Javadoc)
     * @see com.alrelix.shared.jni.xdata.ISelector#cloneSelector()
	 */
    public ISelector cloneSelector() throws JNIException {
        try {
            debug("clone JNISelector()");
            // The returned selector comes from native code as is.
            return CloneNative(m_pXEInstanceL, m_pXEInstanceH);
        } catch (JNIException e) {
            throw e;
        }
    }

    /**
     * @brief Returns the native outputstream for the given key
     *
     */
    private native OutputStream GetStreamNative(String key, int l, int h) throws JNIException;

	/* (non-Javadoc)
     * @see com.alrelix.shared.jni.xdata.ISelector#getStream(java.lang.String)
	 */
    public OutputStream getStream(String key) throws JNIException {
        try {
            debug("getOutputStream");
            return GetStreamNative(key, m_pXEInstanceL, m_pXEInstanceH);
        } catch (JNIException e) {
            throw e;
        }
    }

    /**
     * @brief Sets current control number.
     * @param key  - the name to which certain value is being applied
     * @param value - the control number value
     * @return true, if the control number was set
     * @throws JNIException  - indicating errors/exceptions, occurred during the execution of method
     *
     */
    private native boolean SetControlNumberNative(String key, String value, int l, int h) throws JNIException;

	/* (non-Javadoc)
     * @see com.alrelix.shared.jni.xdata.ISelector#setControlNumber(java.lang.String, java.lang.String)
	 */
    public boolean setControlNumber(String key, String value) throws JNIException {
        try {
            debug("setControlNumber(" + key + "," + value + ")");
            boolean bRet = SetControlNumberNative(key, value, m_pXEInstanceL, m_pXEInstanceH);
            debug("setControlNumber returns: " + bRet);
            return bRet;
        } catch (JNIException e) {
            throw e;
        }
    }

    /**
     * @brief Gets next available control number.
     * @param key  - the name to which certain value is being applied
     * @return value - the next control number
     * @throws JNIException  - indicating errors/exceptions, occurred during the execution of method
     *
     */
    private native String GetNextControlNumberNative(String key, int l, int h) throws JNIException;

	/* (non-Javadoc)
     * @see com.alrelix.shared.jni.xdata.ISelector#getNextControlNumber(java.lang.String)
	 */
    public String getNextControlNumber(String key) throws JNIException {
        try {
            debug("GetNextControlNumber(" + key + ")");
            String strVal = GetNextControlNumberNative(key, m_pXEInstanceL, m_pXEInstanceH);
            debug("GetNextControlNumber returns: " + strVal);
            return strVal;
        } catch (JNIException e) {
            throw e;
        }
    }

    /**
     * All debug output goes to standard output unconditionally, including map contents, keys,
     * values and results.
     */
    private static void debug(String s) {
        System.out.println(s);
    }

}

package com.alrelix.shared.jni.xdata;

import com.alrelix.shared.jni.JNIException;

/**
 * @brief XE system interface
 *
 *@note
 * This class defines methods that start and terminate the XE engine,
 * clear its internal state and set some parameters to the engine.
 */
public class XESystem extends JniXdataLibrary {

    /**
     * XESystem has no native instance. Both handle halves stay 0, so Destroy on it never calls the
     * native destructor.
     */
    protected void Constructor() throws JNIException {
    }

    protected void Destructor(int m_pXEInstanceL, int m_pXEInstanceH) throws JNIException {
    }

    /**
     * @brief Starts XE Engine
     */
    public static native void XEStart() throws JNIException;

    private static native void XETerminateNative() throws JNIException;

    /**
     * @brief Stops XE Engine
     *
     * @note
     * @Logic Destroys all registered native objects before terminating the engine
     */
    public static void XETerminate() throws JNIException {
        // Registered native objects are destroyed first, so their destructors run while the engine
        // is still running. Afterwards every registered wrapper holds zero handles.
        DestroyAllNativeObjects();
        XETerminateNative();
    }

    /**
     * @brief Sets the path to the registry
     * @param path a string as path to the registry
     */
    public static native void SetRegistryPath(String path) throws JNIException;

    /**
     * @brief Sets the values of registry variables
     *
     */
    public static native void SetRegistryVar(String name, String value) throws JNIException;

    /**
     * @brief Sets the allowed error limit
     *
     * @param limit an integer as the error limit
     *
     */
    public static native void SetErrorLimit(int limit);

    /**
     * @brief Refresh cache
     */
    public static native void Refresh() throws JNIException;

    private static native void ClearNative() throws JNIException;

    /**
     * @brief Clears internal cache, destroying all registered native objects first
     */
    public static void Clear() throws JNIException {
        // Same order as in XETerminate: native objects are destroyed before the cache is cleared,
        // leaving every registered wrapper with zero handles.
        DestroyAllNativeObjects();
        ClearNative();
    }

    /**
     * Sets an engine parameter.
     *
     * @param name the name of the parameter
     * @param value the value of the parameter
     *
     */
    public static native void SetParam(String name, String value) throws JNIException;

    /**
     * Sets the root path of the engine
     * @param ecrootpath the root path
     */
    public static native void SetECRootPath(String ecrootpath);

    /**
     * Gets the root path of the engine
     * @return the root path
     */
    public static native String GetECRootPath();

    /**
     * Sets the path for standards
     * @param stdName the name of standard
     * @param stdpath the path of the standard
     */
    public static native void SetStandardPath(String stdName, String stdpath);

    /**
     * Gets the path of specific standard.
     * @param stdName the name of standard
     * @return the path of the standard
     */
    public static native String GetStandardPath(String stdName);
}

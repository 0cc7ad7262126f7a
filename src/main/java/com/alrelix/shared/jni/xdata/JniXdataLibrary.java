package com.alrelix.shared.jni.xdata;

import com.alrelix.shared.jni.JNIException;

import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * Common base class of all JNI classes.
 *
 * Loads main library, has hash code functionality
 */
public abstract class JniXdataLibrary {

    /**
     * A low half of 0 means there is no live native instance; Destroy checks only this half.
     */
    protected int m_pXEInstanceL = 0; // the low DWORD of the native instance
    protected int m_pXEInstanceH = 0; // the high DWORD of the native instance

    protected abstract void Constructor() throws JNIException;

    protected abstract void Destructor(int m_pXEInstanceL, int m_pXEInstanceH) throws JNIException;


    /**
     * The keys are weak, so registration does not keep an object alive, and collected objects drop
     * out of the map. Because hashCode is final and unique and equals is Object identity, each
     * instance is its own entry.
     */
    private static WeakHashMap mapXEObj;
    private static int theNextHashCode;
    private int theHashCode;

    static {
        try {
            // UnsatisfiedLinkError is an Error, so it leaves class initialization unwrapped. Later
            // use of this class or any subclass then fails with NoClassDefFoundError.
            System.loadLibrary("ecxenginejni");
        } catch (UnsatisfiedLinkError e) {
            throw e;
        }
        mapXEObj = new WeakHashMap();
        theNextHashCode = 0;
    }

    /**
     * Synchronized, so no two concurrently created objects get the same code. The int wraps:
     * 2147483647 is followed by -2147483648.
     */
    private static synchronized int getNextHashCode() {
        int current = theNextHashCode;
        theNextHashCode++;
        return current;
    }

    private void setHashCode(int hCode) {
        theHashCode = hCode;
    }

    private static synchronized void registerObject(JniXdataLibrary obj) {
        mapXEObj.put(obj, "");
    }

    protected JniXdataLibrary() {
        setHashCode(getNextHashCode());
        registerObject(this);
    }

    /**
     * this() registers the object first; the handle halves are set afterwards.
     */
    protected JniXdataLibrary(int l, int h) {
        this();
        m_pXEInstanceL = l;
        m_pXEInstanceH = h;
    }

    public final int hashCode() {
        return theHashCode;
    }

    /**
     * Destroy does nothing for objects whose low half is already 0, so repeated calls skip them.
     */
    protected synchronized static void DestroyAllNativeObjects() throws JNIException {
        Iterator ite = mapXEObj.keySet().iterator();
        while (ite.hasNext())
            ((JniXdataLibrary) ite.next()).Destroy();
    }

    /**
     * An instance that was never destroyed explicitly has its native object freed when the
     * collector finalizes it.
     */
    protected void finalize() throws Throwable {
        Destroy();
    }

    public void Destroy() throws JNIException {
        if (0 != m_pXEInstanceL) { // the native object has not been destroyed yet
            Destructor(m_pXEInstanceL, m_pXEInstanceH); // destroy the native object
            // Zeroing both halves makes a second Destroy, including the one from finalize, skip
            // the native destructor.
            m_pXEInstanceL = 0; // set the DWords to reset
            m_pXEInstanceH = 0;
        }
    }
}

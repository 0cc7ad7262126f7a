package com.alrelix.shared.jni.xdata;

import com.alrelix.shared.jni.JNIException;
import com.alrelix.shared.jni.XETools.StreamUnicodeToAnsi;

import java.io.IOException;
import java.io.OutputStream;

/**
 * @brief Logical Data Helper - performs traversals with a reporter chained to a splitter
 *
 * Results are retrieved from the splitter after execute has been called.
 *
 * @see com.alrelix.shared.jni.xdata.LogicalDataHelper
 */
public class LogicalDataHelper2 {

    public static final String ANSI = "ISO8859_1";
    public static final String UNICODE = "UNICODE";

    private ILogicalDataReporter m_DataReport = null;
    private IDataSplitter m_Splitter = null;
    private ILogicalDataStreamer m_DataStreamer = null;
    private OutputStream m_strmLDNSReport = null;

    private String m_sEncoding = UNICODE;

    /**
     * A null or empty encoding falls back to UNICODE. Only the exact ANSI name turns on
     * conversion.
     */
    public LogicalDataHelper2(String encoding) throws JNIException {
        if (null != encoding && !encoding.equals(""))
            m_sEncoding = encoding;
        else
            m_sEncoding = UNICODE;
        // The splitter is attached once here and stays attached for the helper's lifetime; all
        // results are read from it.
        m_DataReport = new ILogicalDataReporter();
        m_Splitter = new IDataSplitter();
        m_DataReport.setHandler(m_Splitter);
    }

    public void Destroy() throws JNIException {
        if (m_DataReport != null) m_DataReport.Destroy();
        if (m_Splitter != null) m_Splitter.Destroy();
    }

    public IXEUnknown getListener() {
        return m_DataReport;
    }

    /**
     * Runs the traversal of the reporter with the current streamer and report stream.
     * Results can then be retrieved from the splitter.
     *
     * @see #getResultCount() , #getResult(int, java.io.OutputStream)
     */
    public void execute() throws JNIException {
        // No splitter and no data stream are passed. The streamer and report stream are the ones
        // set by the last execute(OutputStream), or null if that was never called.
        m_DataReport.traverse(null, null, m_DataStreamer, m_strmLDNSReport);
    }

    /**
     * Attaches a new streamer after the splitter and runs the traversal, writing the report to the given stream.
     *
     * @param stmData - the target output stream
     */
    public void execute(OutputStream stmData) throws JNIException, IOException {
        // The given stream becomes the report stream passed to traverse, wrapped for ANSI if
        // needed. It is kept for later calls to execute().
        m_strmLDNSReport = checkEncoding(stmData);
        // Each call creates a new streamer and attaches it after the splitter in place of the
        // previous one.
        m_DataStreamer = new ILogicalDataStreamer(true);
        m_Splitter.setNextHandler(m_DataStreamer);

        execute();

        // Only a StreamUnicodeToAnsi is flushed; a plain caller stream is left to the caller.
        if (m_strmLDNSReport instanceof StreamUnicodeToAnsi)
            m_strmLDNSReport.flush();
    }

    /**
     * Retrieves number of results from the splitter.
     *
     * @return an integer as the result count
     * @see #execute()
     */
    public int getResultCount() throws JNIException {
        return m_Splitter.getResultCount();
    }

    /**
     * Retrieves the result with the given index from the splitter.
     * The output stream is encoded with the encoding set at construction time.
     * @param nIdx - the index of the result
     * @param stmRes - the output stream that receives the result
     * @return the result returned by the splitter
     * @see #getResultCount()
     */
    public String getResult(int nIdx, OutputStream stmRes) throws JNIException, IOException {
        // Each call wraps the caller's stream anew for ANSI, and that wrapper is flushed before
        // returning.
        OutputStream outStream = checkEncoding(stmRes);
        String sPath = m_Splitter.getResult(nIdx, outStream);
        if (outStream instanceof StreamUnicodeToAnsi)
            outStream.flush();
        return sPath;
    }

    /**
     * Retrieves the result with the given name from the splitter.
     * The output stream is encoded with the encoding set at construction time.
     * @param sPath - the name of the result
     * @param stmRes - the output stream that receives the result
     * @return true if the result is found
     */
    public boolean getResult(String sPath, OutputStream stmRes) throws JNIException, IOException {
        OutputStream outStream = checkEncoding(stmRes);
        boolean res = m_Splitter.getResult(sPath, outStream);
        if (outStream instanceof StreamUnicodeToAnsi)
            outStream.flush();
        return res;
    }

    /**
     * Retrieves a complex result from the splitter by name and index.
     * The output stream is encoded with the encoding set at construction time.
     * @param splitterName - the name of the complex result
     * @param nIndex - the index of the complex result
     * @param stmRes - the output stream that receives the result
     * @return true if the complex result is found
     * @see #getResultCount()
     */
    public boolean getComplexResult(String splitterName, int nIndex, OutputStream stmRes) throws JNIException, IOException {
        OutputStream outStream = checkEncoding(stmRes);
        boolean res = m_Splitter.getComplexResult(splitterName, nIndex, outStream);
        if (outStream instanceof StreamUnicodeToAnsi)
            outStream.flush();
        return res;
    }

    /**
     * Wraps the stream in a StreamUnicodeToAnsi when the ANSI encoding is selected.
     * @param stmRes - the stream to wrap
     * @return the stream to write to
     */
    private OutputStream checkEncoding(OutputStream stmRes) {
        // A stream that is already a StreamUnicodeToAnsi is returned unchanged, so it is never
        // wrapped twice.
        if (m_sEncoding.equals(ANSI) && !(stmRes instanceof StreamUnicodeToAnsi))
            return new StreamUnicodeToAnsi(stmRes);
        return stmRes;
    }

    /**
     * Same as getResult(int, java.io.OutputStream).
     *
     * @param nIdx the index of the result
     * @param stmRes the stream that receives the output
     * @return the result returned by the splitter
     * @see #getResult(int, java.io.OutputStream)
     */
    public String getGetResult(int nIdx, OutputStream stmRes) throws JNIException, IOException {
        return getResult(nIdx, stmRes);
    }

    /**
     * Same as getResult(String, java.io.OutputStream).
     *
     * @param sPath the name of the result
     * @param stmRes the stream that receives the output
     * @return true if the result is found
     * @see #getResult(String, java.io.OutputStream)
     */
    public boolean getGetResult(String sPath, OutputStream stmRes) throws JNIException, IOException {
        return getResult(sPath, stmRes);
    }

    /**
     * Same as getComplexResult(java.lang.String, int, java.io.OutputStream).
     *
     * @param splitterName the name of the complex result
     * @param idx the index of the complex result
     * @param stmRes the stream that receives the output
     * @return true if the complex result is found
     * @see #getComplexResult(String, int, java.io.OutputStream)
     */
    public boolean getGetComplexResult(String splitterName, int idx, OutputStream stmRes) throws JNIException, IOException {
        return getComplexResult(splitterName, idx, stmRes);
    }


}

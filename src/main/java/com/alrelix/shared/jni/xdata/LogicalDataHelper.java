package com.alrelix.shared.jni.xdata;

import com.alrelix.shared.jni.JNIException;
import com.alrelix.shared.jni.XETools.StreamUnicodeToAnsi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * @brief Logical Data Helper - performs traversals with a set of listeners (reporter, splitter, streamer) that are combined according to the selected mode.
 *
 * The mode decides how the handlers are chained; the results are obtained through getCleanData, getReport or getResults.
 *
 * @see com.alrelix.shared.jni.xdata.LogicalDataHelper2
 */
public class LogicalDataHelper {

    /**
     * @brief reporter only, no further handlers are attached
     *
     */
    public static final int LDRM_LOGICALSTRUCTURE = 1;

    /**
     * @brief reporter -> splitter
     *
     */
    public static final int LDRM_SPLITDATA_NOREPORT = 2;

    /**
     * @brief reporter -> splitter -> streamer, data and report are both produced
     *
     */
    public static final int LDRM_SPLITDATA_REPORT = 3;

    /**
     * @brief reporter -> splitter -> streamer, report only
     *
     */
    public static final int LDRM_REPORT_STATUS_NODATA = 4;

    /**
     * @brief reporter -> streamer, report only
     *
     */
    public static final int LDRM_REPORT_NOSTATUS_NODATA = 5;

    /**
     * Only this exact name turns on StreamUnicodeToAnsi wrapping and ISO8859_1 decoding of the
     * report. Any other encoding string behaves like UNICODE.
     */
    public static final String ANSI = "ISO8859_1";
    public static final String UNICODE = "UNICODE";

    private ILogicalDataReporter mDataReport = null;

    private IDataSplitter mSplitter = null;

    private ILogicalDataStreamer mDataStreamer = null;

    private ByteArrayOutputStream mStrmCleanData = null;
    private ByteArrayOutputStream mStrmLDNSReport = null;

    private String m_sEncoding = UNICODE;

    private boolean isTraversed = false;
    private int m_nMode;

    /**
     * A null or empty encoding falls back to UNICODE.
     */
    public LogicalDataHelper(int mode, String encoding) throws JNIException {
        if (null != encoding && !encoding.equals(""))
            m_sEncoding = encoding;
        else
            m_sEncoding = UNICODE;
        // The reporter has to exist before setMode runs, because reset() calls removeHandler on
        // it. The same reporter is kept across all mode changes.
        mDataReport = new ILogicalDataReporter();
        setMode(mode);
    }

    public void Destroy() throws JNIException {
        if (mDataReport != null) mDataReport.Destroy();
        if (mSplitter != null) mSplitter.Destroy();
        if (mDataStreamer != null) mDataStreamer.Destroy();
    }

    public LogicalDataHelper(int mode) throws JNIException {
        this(mode, UNICODE);
    }

    /**
     * Selects helper mode.
     * By changing the mode, reinitializes the data mapping
     *
     */
    public void setMode(int m) throws JNIException {
        // reset() detaches and destroys the previous splitter and streamer and drops cached
        // output, so a fresh traversal can run in the new mode.
        reset();

        m_nMode = m;

        //set up handler relations
        switch (m_nMode) {
            // Mode 1 leaves mSplitter and mDataStreamer null, so traverse receives null for both.
            case LDRM_LOGICALSTRUCTURE:
                break;
            case LDRM_SPLITDATA_NOREPORT:
                mSplitter = new IDataSplitter();
                mDataReport.setHandler(mSplitter);
                break;
            case LDRM_SPLITDATA_REPORT:
                mSplitter = new IDataSplitter();
                mDataStreamer = new ILogicalDataStreamer(true);
                mSplitter.setNextHandler(mDataStreamer);
                mDataReport.setHandler(mSplitter);

                break;
            // This builds the same chain as LDRM_SPLITDATA_REPORT. The two modes differ only in
            // which of getCleanData and getReport may start a traversal.
            case LDRM_REPORT_STATUS_NODATA:
                mSplitter = new IDataSplitter();
                mDataReport.setHandler(mSplitter);
                mDataStreamer = new ILogicalDataStreamer(true);
                mSplitter.setNextHandler(mDataStreamer);

                break;
            case LDRM_REPORT_NOSTATUS_NODATA:
                // Unlike modes 3 and 4, the streamer is built with the no-argument constructor and
                // is fed directly by the reporter.
                mDataStreamer = new ILogicalDataStreamer();
                mDataReport.setHandler(mDataStreamer);
                break;
            default:
                // By this point reset() has already cleared the previous chain, and m_nMode holds
                // the rejected value.
                throw new JNIException("unsuported mode");
        }
    }

    /**
     * Retrieves output of traverse operation.
     * @return the data produced by the traversal.
     */
    public byte[] getCleanData() throws JNIException, IOException {
        // Data cached by an earlier getReport traversal is handed out once. Later calls fall
        // through and, since the traversal has already run, return an empty array.
        if (isTraversed && null != mStrmCleanData) {
            byte[] res = mStrmCleanData.toByteArray();
            mStrmCleanData.reset();
            mStrmCleanData = null;
            return res;
        }
        ByteArrayOutputStream oss = new ByteArrayOutputStream();
        getCleanData(oss);

        return oss.toByteArray();
    }

    /**
     * Retrieves output of traverse operation.
     * @param stmData stream that will contain the data.
     */
    public void getCleanData(OutputStream stmData) throws JNIException, IOException {
        if (isTraversed && null != mStrmCleanData) {
            mStrmCleanData.writeTo(stmData);
            mStrmCleanData.reset();
            mStrmCleanData = null;
        }
        // Only modes 2 and 3 traverse from here. In mode 3 the report is kept in mStrmLDNSReport
        // for a later getReport; in mode 2 no report stream is passed.
        if (!isTraversed && (m_nMode == LDRM_SPLITDATA_NOREPORT || m_nMode == LDRM_SPLITDATA_REPORT)) {
            if (m_nMode == LDRM_SPLITDATA_REPORT)
                mStrmLDNSReport = new ByteArrayOutputStream();
            getResults(stmData, mStrmLDNSReport);
        }
    }

    /**
     * Retrieves the report of the traversal process.
     * @return the report, decoded as UNICODE
     */
    public String getReport() throws JNIException, IOException {
        if (isTraversed && null != mStrmLDNSReport) {
            // The report is decoded with ISO8859_1 only when the encoding is ANSI; otherwise it is
            // decoded as UNICODE.
            String res = mStrmLDNSReport.toString(m_sEncoding.equals(ANSI) ? ANSI : UNICODE);
            mStrmLDNSReport.reset();
            mStrmLDNSReport = null;
            return res;
        }
        ByteArrayOutputStream oss = new ByteArrayOutputStream();

        getReport(oss);

        return oss.toString(m_sEncoding.equals(ANSI) ? ANSI : UNICODE);
    }

    /**
     * Retrieves the report of the traversal process.
     * @param stmStatus stream that will contain the report
     */
    public void getReport(OutputStream stmStatus) throws JNIException, IOException {
        // A report cached by an earlier getCleanData traversal in mode 3 is written out once and
        // then dropped.
        if (isTraversed && null != mStrmLDNSReport) {
            mStrmLDNSReport.writeTo(stmStatus);
            mStrmLDNSReport.reset();
            mStrmLDNSReport = null;
        }
        // Modes 3, 4 and 5 traverse from here. Only mode 3 keeps the data for getCleanData. In
        // modes 4 and 5 mStrmCleanData is null, so getResults substitutes a JavaStream.
        if (!isTraversed && (m_nMode == LDRM_REPORT_STATUS_NODATA ||
                m_nMode == LDRM_SPLITDATA_REPORT ||
                m_nMode == LDRM_REPORT_NOSTATUS_NODATA)) {
            if (m_nMode == LDRM_SPLITDATA_REPORT)
                mStrmCleanData = new ByteArrayOutputStream();
            getResults(mStrmCleanData, stmStatus);
        }
    }

    /**
     * Runs the traversal once, writing data and report to the given streams.
     * @param stmData stream that will contain the data.
     * @param stmStatus stream that will contain the report
     */
    public void getResults(OutputStream stmData, OutputStream stmStatus) throws JNIException, IOException {
        // The traversal runs at most once per mode setting. After that, only the cached streams
        // serve results until setMode resets the flag.
        if (isTraversed) return;

        OutputStream outData = stmData;
        OutputStream outReport = stmStatus;

        // Without a data stream, the output goes to a JavaStream, which is never wrapped for ANSI.
        if (null == outData) {
            // no data stream given: use a JavaStream as target
            try {
                outData = new JavaStream();
            } catch (Exception e) {
            }
        } else if (m_sEncoding.equals(ANSI) && !(outData instanceof StreamUnicodeToAnsi))
            outData = new StreamUnicodeToAnsi(stmData);

        // The report stream is wrapped for ANSI unless it is null or is already a
        // StreamUnicodeToAnsi.
        if (null != outReport && m_sEncoding.equals(ANSI) && !(stmStatus instanceof StreamUnicodeToAnsi))
            outReport = new StreamUnicodeToAnsi(stmStatus);

        // mSplitter and mDataStreamer are null in the modes that do not create them.
        mDataReport.traverse(mSplitter, outData, mDataStreamer, outReport);

        // Only StreamUnicodeToAnsi targets are flushed here; other streams are left to the caller.
        if (outData instanceof StreamUnicodeToAnsi) outData.flush();
        if (outReport instanceof StreamUnicodeToAnsi) outReport.flush();

        // The flag is set only after traverse returns. If traverse throws, the flag stays false
        // and the next call traverses again.
        isTraversed = true;
    }

    /**
     * Returns the listener that receives the incoming data.
     * @return the reporter object as instance of IXEUnknown
     */
    public IXEUnknown getListener() {
        return mDataReport;
    }

    private void reset() throws JNIException {
        isTraversed = false;
        // Handlers are detached before the splitter and streamer are destroyed; the reporter
        // itself is kept.
        mDataReport.removeHandler();
        if (null != mSplitter) mSplitter.removeNextHandler();
        if (null != mDataStreamer) mDataStreamer.Destroy();
        if (null != mSplitter) mSplitter.Destroy();
        mDataStreamer = null;
        mSplitter = null;
        mStrmCleanData = null;
        mStrmLDNSReport = null;
    }
}

/*
 * Runs one X12 file through three native engine stages in turn: an IECXEngine validates it against
 * a guideline and prints the audit's finding count and report, an INativeToXData converts it into
 * XData documents, and an IXDataToNative turns those documents back into X12. The last line
 * compares the regenerated X12 with the input file, so it prints true only for an exact round
 * trip.
 */
import com.alrelix.shared.jni.xdata.DataHelper;
import com.alrelix.shared.jni.xdata.GuidelineHelper;
import com.alrelix.shared.jni.xdata.IAudit;
import com.alrelix.shared.jni.xdata.IECXEngine;
import com.alrelix.shared.jni.xdata.INativeToXData;
import com.alrelix.shared.jni.xdata.IXDataToNative;
import com.alrelix.shared.jni.xdata.XEMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/**
 * Validates X12 data against a guideline, turns it into XData and back into X12.
 * Usage: java -Djava.library.path=target/native -cp "target/classes:target/lib/*" examples/RoundTrip.java <data> <guideline>
 */
public class RoundTrip {
    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("Usage: RoundTrip <data file> <guideline file>");
            System.exit(1);
        }
        String data = args[0], guideline = args[1];

        IECXEngine engine = new IECXEngine(false);
        engine.SetGuideline(GuidelineHelper.CreateFileGdlSrc(guideline));
        engine.SetData(DataHelper.CreateFileDataCase(data));
        engine.Execute();
        // The audit is read only after Execute has run on the guideline and data set above.
        IAudit audit = engine.GetAudit();
        System.out.println("== Validation: " + audit.GetErrorCount() + " finding(s)");
        System.out.println(audit.GetReport());

        INativeToXData toXData = new INativeToXData(false);
        toXData.SetDataFile(data);
        toXData.SetMode(XEMode.ACTIONS_PLX);
        toXData.Execute();
        IXDataToNative toNative = IXDataToNative.CreateXDataToNative(false, false);
        Map<?, ?> xdata = toXData.GetXData();
        // Only the map's values, the XData documents, are kept; the keys are the interchange
        // control numbers, such as 000024588 for the sample.
        String[] docs = xdata.values().toArray(new String[0]);
        for (String doc : docs) {
            System.out.println("== XData");
            System.out.println(doc);
        }
        toNative.SetXDataBatch(docs);

        toNative.SetMode(XEMode.ACTION_NATIVE);
        toNative.Execute();
        // GetNative gives one X12 string per document; joining them with no separator rebuilds one
        // stream to compare with the input.
        String x12 = String.join("", toNative.GetNative());
        System.out.println("== X12");
        System.out.println(x12);
        // ISO-8859-1 maps every byte to one char, so the comparison is byte for byte.
        String input = new String(Files.readAllBytes(Path.of(data)), StandardCharsets.ISO_8859_1);
        System.out.println("== Equals the input: " + x12.equals(input));
    }
}

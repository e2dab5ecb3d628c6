import com.torterex.logstach.ThrowableLog;
import com.torterex.logstach.impl.file.LogFile;
import com.torterex.logstach.impl.file.LogProcessFile;
import com.torterex.logstach.interfaces.LogInterface;

import java.io.File;
import java.nio.file.Files;

/**
 * Plays a caller of logstach: logs two tags into the folder given as the argument, then prints the
 * path of the file written.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        LogFile logFile = LogFile.load((process, e) -> System.err.println("log error on " + process.getTag() + ": " + e),
                args[0], "example", "1.0");
        logFile.setMode(LogInterface.Mode.MODE_INFO);

        LogProcessFile orders = logFile.get("orders");
        orders.getTimer().pointStart("load");
        orders.info("loading orders", "3 found");
        orders.getTimer().pointFinish("load");
        orders.error("order 2 has no customer");
        orders.close();

        LogProcessFile payments = logFile.get("payments");
        payments.info("paying order 1");
        payments.log(LogInterface.Mode.MODE_ERROR, ThrowableLog.valueOf(new IllegalStateException("card refused")));
        payments.close();

        // The closes are written on the log's own thread: wait, 10 s at most, until both are in the file.
        File file = null;
        for (int i = 0; i < 100 && (file == null || new String(Files.readAllBytes(file.toPath())).split("-Errors: ").length < 3); i++) {
            Thread.sleep(100);
            File[] files = new File(args[0]).listFiles();
            file = files != null && files.length > 0 ? files[0] : null;
        }
        System.out.println(file);
    }
}

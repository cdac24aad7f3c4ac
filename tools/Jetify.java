// Build step (pom.xml, initialize): converts the AARs built for the old support library to androidx
// with the jetifier's processor, so that tools/aapt-package.sh takes them like the others.
// Usage: java -cp '<jetifier-processor and its closure>/*' tools/Jetify.java <in dir> <out dir>
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

public class Jetify {
    public static void main(String[] args) {
        Set<FileMapping> files = new LinkedHashSet<>();
        for (File aar : new File(args[0]).listFiles((dir, name) -> name.endsWith(".aar"))) {
            files.add(new FileMapping(aar, new File(args[1], aar.getName())));
        }
        Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, false, false,
                true, null, TimestampsPolicy.Companion.getEPOCH()).transform2(files, true, false);
    }
}

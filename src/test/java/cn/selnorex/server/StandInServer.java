package cn.selnorex.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Starts stubs/server/ServerStandIn.java once per test JVM on a free port of 127.0.0.1 and points
 * the app at it through ServerVal.HOST_PROPERTY; the process ends with the JVM (its input closes).
 */
public final class StandInServer {
    private static String sHost;

    private StandInServer() {
    }

    public static synchronized String start() throws Exception {
        if (sHost == null) {
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            Process process = new ProcessBuilder(java, "stubs/server/ServerStandIn.java", "0")
                    .directory(new File(System.getProperty("basedir", ".")))
                    .redirectError(ProcessBuilder.Redirect.INHERIT)
                    .start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            String line = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
            if (line == null || !line.startsWith("listening on ")) {
                throw new IllegalStateException("server stand-in did not start: " + line);
            }
            sHost = "http://127.0.0.1:" + line.substring("listening on ".length()).trim() + "/";
        }
        System.setProperty(ServerVal.HOST_PROPERTY, sHost);
        return sHost;
    }
}

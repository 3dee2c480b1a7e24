// Stand-in for the PlayMe box (not part of the app): the small computer beside a PlayMe display that the
// app's sync (PmAppsSync -> PlayMeHelper.sendFiles2Raspberry) fills over SSH/SFTP and whose web server the
// show's page comes from (http://play.me/, PmApp.getStartPage). Apache MINA SSHD serves SFTP with the
// box's file system kept under a folder (--root: "/" of the box), user playme with the code's own
// password; the two commands the app runs over exec are done here on that folder: the Base64 SHA-1 of a
// file (openssl dgst -sha1 -binary 'F' | base64) and moving the uploaded temp tree into place
// (rsync -a SRC/* DST/ --remove-source-files). Its web server serves /var/www/html/play.me.
//   java -cp <sshd-core, sshd-common, sshd-sftp, slf4j-api jars> stubs/playme/Box.java
//        [--root DIR] [--host 127.0.0.1] [--port 22] [--http-port 80]
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

public class Box {
    static Path root;
    static final Pattern HASH = Pattern.compile("openssl dgst -sha1 -binary '(.*)' \\| base64");
    static final Pattern MOVE = Pattern.compile("rsync -a (\\S+)/\\* (\\S+)/ --remove-source-files");

    public static void main(String[] a) throws Exception {
        String rootArg = "target/playme-box", host = "127.0.0.1";
        int port = 22, httpPort = 80;
        for (int i = 0; i + 1 < a.length; i += 2) {
            switch (a[i]) {
                case "--root": rootArg = a[i + 1]; break;
                case "--host": host = a[i + 1]; break;
                case "--port": port = Integer.parseInt(a[i + 1]); break;
                case "--http-port": httpPort = Integer.parseInt(a[i + 1]); break;
                default: throw new IllegalArgumentException(a[i]);
            }
        }
        root = Paths.get(rootArg).toAbsolutePath().normalize();
        Files.createDirectories(root.resolve("var/www/html/play.me"));
        Files.createDirectories(root.resolve("mnt/play.me"));

        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost(host);
        sshd.setPort(port);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(root.resolveSibling(root.getFileName() + ".hostkey")));
        sshd.setPasswordAuthenticator((user, password, session) -> "playme".equals(user) && "<PASSWORD>".equals(password));
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(root));
        sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        sshd.setCommandFactory((channel, command) -> new Exec(command));
        sshd.start();

        HttpServer http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
        Path site = root.resolve("var/www/html/play.me");
        http.createContext("/", ex -> {
            Path f = site.resolve(ex.getRequestURI().getPath().substring(1)).normalize();
            byte[] body = f.startsWith(site) && Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
            System.out.println("GET " + ex.getRequestURI().getPath() + " -> " + (body == null ? 404 : 200));
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        System.out.println("PlayMe box: sftp/ssh on " + host + ":" + port + ", http on " + host + ":" + httpPort + ", files in " + root);
        Thread.currentThread().join();
    }

    /** A path of the box ("/mnt/play.me/x") in the root folder, or null outside it. */
    static Path box(String p) {
        Path f = root.resolve(p.replaceFirst("^/+", "")).normalize();
        return f.startsWith(root) ? f : null;
    }

    /** One command run over exec. */
    static class Exec implements Command {
        final String command;
        OutputStream out, err;
        ExitCallback exit;

        Exec(String command) {
            this.command = command;
        }

        public void setInputStream(InputStream in) {}
        public void setOutputStream(OutputStream out) { this.out = out; }
        public void setErrorStream(OutputStream err) { this.err = err; }
        public void setExitCallback(ExitCallback exit) { this.exit = exit; }
        public void destroy(ChannelSession channel) {}

        public void start(ChannelSession channel, Environment env) throws IOException {
            int code = 0;
            String said;
            Matcher h = HASH.matcher(command), m = MOVE.matcher(command);
            try {
                if (h.matches()) {
                    Path f = box(h.group(1).replace("'\\''", "'"));
                    if (f == null || !Files.isRegularFile(f)) {
                        said = "";
                        code = 1;
                        err.write(("openssl: " + h.group(1) + ": No such file or directory\n").getBytes(StandardCharsets.UTF_8));
                    } else {
                        said = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(f)));
                        out.write((said + "\n").getBytes(StandardCharsets.UTF_8));
                    }
                } else if (m.matches()) {
                    Path src = box(m.group(1)), dst = box(m.group(2));
                    int n = 0;
                    if (src != null && dst != null && Files.isDirectory(src)) {
                        List<Path> all;
                        try (Stream<Path> s = Files.walk(src)) {
                            all = s.filter(f -> !f.equals(src)).toList();
                        }
                        for (Path f : all) { // folders are copied (empty ones too), files moved
                            Path to = dst.resolve(src.relativize(f).toString());
                            if (Files.isDirectory(f)) {
                                Files.createDirectories(to);
                                continue;
                            }
                            Files.createDirectories(to.getParent());
                            Files.move(f, to, StandardCopyOption.REPLACE_EXISTING);
                            n++;
                        }
                    }
                    said = n + " files moved into " + m.group(2);
                } else {
                    said = "not found";
                    code = 127;
                    err.write(("sh: " + command.split(" ")[0] + ": not found\n").getBytes(StandardCharsets.UTF_8));
                }
                out.flush();
                err.flush();
            } catch (Exception e) {
                said = e.toString();
                code = 1;
            }
            System.out.println("exec " + command + " -> " + said);
            exit.onExit(code);
        }
    }
}

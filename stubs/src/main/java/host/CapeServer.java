/*
 * Stand-in for the cape services: an HTTP proxy on 127.0.0.1 serving FOLDER/<host>/<path>, else 404; https comes as
 * CONNECT, answered with TLS from FOLDER.jks, made at start for the hosts stored. Arguments: FOLDER PORT
 */
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class CapeServer {
    public static void main(String[] args) throws Exception {
        Path folder = Path.of(args[0]), keystore = Path.of(args[0] + ".jks");
        Files.deleteIfExists(keystore);
        try (Stream<Path> hosts = Files.list(folder)) {
            // keytool makes a self-signed certificate naming localhost and each host folder
            // present at start; the real services present certificates issued by public
            // authorities.
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", keystore.toString(),
                    "-storepass", "changeit", "-keyalg", "RSA", "-dname", "CN=capes",
                    "-ext", "SAN=dns:localhost" + hosts.map(host -> ",dns:" + host.getFileName()).collect(Collectors.joining()))
                    .inheritIO().start().waitFor();
        }
        System.setProperty("javax.net.ssl.keyStore", keystore.toString());
        System.setProperty("javax.net.ssl.keyStorePassword", "changeit");
        ServerSocket server = new ServerSocket(Integer.parseInt(args[1]), 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket, folder)).start();
                }
            } catch (IOException e) {
                System.err.println("Cape server: " + e);
            }
        }).start();
        System.out.println("Serving " + args[0] + " on 127.0.0.1:" + args[1]);
    }

    private static void serve(Socket socket, Path folder) {
        try (socket) {
            String[] request = readRequest(socket);
            if (request[0].equals("CONNECT")) {
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes());
                SSLSocket secure = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, null, socket.getPort(), false);
                secure.setUseClientMode(false);
                reply(secure, folder.resolve(request[1].replaceFirst(":\\d+$", "") + readRequest(secure)[1]));
            } else {
                reply(socket, folder.resolve(request[1].replaceFirst("^http://", "")));
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("Cape server: " + e);
        }
    }

    /** Gives the words of a request's line, its headers read. */
    private static String[] readRequest(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        String[] request = in.readLine().split(" ");
        while (!in.readLine().isEmpty()) { }
        return request;
    }

    private static void reply(Socket socket, Path file) throws IOException {
        boolean found = Files.isRegularFile(file);
        byte[] body = found ? Files.readAllBytes(file) : new byte[0];
        socket.getOutputStream().write(("HTTP/1.1 " + (found ? "200 OK" : "404 Not Found") + "\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n").getBytes());
        socket.getOutputStream().write(body);
    }
}

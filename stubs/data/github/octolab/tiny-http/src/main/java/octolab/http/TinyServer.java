package octolab.http;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class TinyServer {
    private final int port;

    public TinyServer(int port) {
        this.port = port;
    }

    public void start() throws IOException {
        try (ServerSocket server = new ServerSocket(port)) {
            while (true) {
                Socket client = server.accept();
                new Thread(new RequestHandler(client)).start();
            }
        }
    }

    public static void main(String[] args) throws IOException {
        new TinyServer(8080).start();
    }
}

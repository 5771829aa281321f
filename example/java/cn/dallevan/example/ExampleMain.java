package cn.dallevan.example;

import cn.dallevan.stub.server.StubServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * Starts the example host game: the stand-in server (unless the argument is "noserver"), then ExampleHost (ExampleActivity under
 * Robolectric, reading commands from standard input) through JUnit's runner; stops the server when
 * the commands end ("quit" or end of input).
 */
public class ExampleMain {

    public static void main(String[] args) {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        // "noserver" runs the game with the stand-in server stopped
        StubServer server = args.length > 0 && "noserver".equals(args[0]) ? null : StubServer.start();
        System.out.println(server == null ? "stand-in server stopped" : "stand-in server at " + server.baseUrl());
        Result result;
        try {
            result = JUnitCore.runClasses(ExampleHost.class);
        } finally {
            if (server != null) {
                server.stop();
            }
        }
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

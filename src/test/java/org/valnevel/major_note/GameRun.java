/*
 * Launches a game run in a child JVM on this test's own classpath, feeds it a script of input
 * lines, and splits what it prints into one piece per line. It also writes music files with
 * reproducible random content, and computes the hashes and cache paths the tests compare against.
 */
package org.valnevel.major_note;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.List;
import java.util.Random;

/**
 * Runs the stand-in game in a JVM of its own, as the README starts it, on typed lines.
 */
final class GameRun {
    private GameRun() {
    }

    /**
     * Element 0 is what the start printed, element i what line i printed.
     */
    static List<String> run(Path gameDirectory, String... lines) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "standin.StandInGame", gameDirectory.toString())
                .redirectErrorStream(true).start();
        // Closing standard input after writing ends the script. The output is read to its end
        // before waitFor.
        try (OutputStream input = process.getOutputStream()) {
            input.write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        // Splits at each "> " prompt found at a line start or right after another prompt; -1 keeps
        // empty pieces, so a line that printed nothing gives "". For example, "ok\n> > hi\n" gives
        // "ok\n", "" and "hi\n".
        return List.of(output.split("(?m)(?:^|(?<=> ))> ", -1));
    }

    /**
     * Writes size random bytes as major_note/music/NAME.ogg and returns their SHA-256.
     */
    static String ogg(Path gameDirectory, String name, int size) throws IOException, NoSuchAlgorithmException {
        byte[] bytes = new byte[size];
        // Seeded by the name, so the same name always gives the same bytes and hash.
        new Random(name.hashCode()).nextBytes(bytes);
        Path file = gameDirectory.resolve("major_note").resolve("music").resolve(name + ".ogg");
        Files.createDirectories(file.getParent());
        Files.write(file, bytes);
        return sha256(bytes);
    }

    static String sha256(byte[] bytes) throws NoSuchAlgorithmException {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
    }

    static Path cachedSound(Path gameDirectory, String sha256) {
        return gameDirectory.resolve("resourcepacks/major_note_server_cache/assets/major_note/sounds/music/" + sha256 + ".ogg");
    }
}

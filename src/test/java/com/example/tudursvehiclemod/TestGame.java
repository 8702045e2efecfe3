/*
 * Test helper that makes a throwaway game folder, writes addon files into it and starts a Launcher
 * on that folder. Tests call newGameDir, then write, then start, in that order. I/O failures are
 * rethrown unchecked, so tests need no throws clauses.
 */
package com.example.tudursvehiclemod;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import launcher.Launcher;

/** Boots the mod through the stand-in launcher in a fresh game folder, as the host would. */
public final class TestGame {
    private TestGame() {
    }

    /** A new empty game folder. */
    public static Path newGameDir() {
        try {
            // The folder gets a unique name from the prefix and is not deleted here.
            return Files.createTempDirectory("tvm-game");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes a file under the game folder, creating its folders. */
    public static Path write(Path gameDir, String relative, String content) {
        try {
            Path file = gameDir.resolve(relative);
            // The parent is at least gameDir itself, so it is never null, and any missing folders
            // in between are created.
            Files.createDirectories(file.getParent());
            Files.writeString(file, content);
            return file;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Launcher start(Path gameDir) {
        return Launcher.start(gameDir);
    }
}

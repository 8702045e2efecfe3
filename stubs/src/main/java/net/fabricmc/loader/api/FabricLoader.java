// Stand-in for Fabric Loader: the loader's game and config folders.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    // Until the launcher sets it, the folder the launcher would pick (-Dlauncher.gameDir, default "run").
    private Path gameDir = Path.of(System.getProperty("launcher.gameDir", "run")).toAbsolutePath();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    // Stand-in-own: the launcher points the loader at its game folder.
    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir.toAbsolutePath();
    }
}

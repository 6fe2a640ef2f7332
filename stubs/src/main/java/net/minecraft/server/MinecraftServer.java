// Stand-in for the game's dedicated server: boots the mods, loads data, creates the overworld and runs console commands.
package net.minecraft.server;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;

public class MinecraftServer {
    private final RegistryAccess registries = new RegistryAccess();
    private ServerLevel overworld;

    public RegistryAccess registryAccess() {
        return registries;
    }

    public ServerLevel overworld() {
        return overworld;
    }
}

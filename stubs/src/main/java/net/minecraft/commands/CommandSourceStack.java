// Stand-in for the game's CommandSourceStack: who runs a command, where, and where feedback goes.
package net.minecraft.commands;

import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final ServerLevel level;
    private final Vec3 position;
    private final int permission;
    /** Receives each feedback line and whether it is a failure. */
    private final BiConsumer<Component, Boolean> output;

    public CommandSourceStack(ServerLevel level, Vec3 position, int permission, BiConsumer<Component, Boolean> output) {
        this.level = level;
        this.position = position;
        this.permission = permission;
        this.output = output;
    }

    public boolean hasPermission(int level) {
        return permission >= level;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return position;
    }

    public void sendFailure(Component message) {
        output.accept(message, true);
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        output.accept(message.get(), false);
    }
}

// Stand-in for the loader's level events.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class LevelEvent extends Event {
    private final LevelAccessor level;

    public LevelEvent(LevelAccessor level) {
        this.level = level;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    /** Posted when a new level picks its spawn; cancelled when a listener has set it. */
    public static class CreateSpawnPosition extends LevelEvent implements ICancellableEvent {
        public CreateSpawnPosition(LevelAccessor level) {
            super(level);
        }
    }
}

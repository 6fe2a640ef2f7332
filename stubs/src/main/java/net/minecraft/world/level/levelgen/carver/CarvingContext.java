// Stand-in for the game's CarvingContext: the generated range and generation state a carver works in.
package net.minecraft.world.level.levelgen.carver;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseChunk;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.SurfaceRules;
import net.minecraft.world.level.levelgen.WorldGenerationContext;

public class CarvingContext extends WorldGenerationContext {
    private final RandomState randomState;
    private final SurfaceRules.RuleSource surfaceRule;

    /**
     * The registry access and noise chunk are ignored here, while the game's CarvingContext keeps
     * both for its own lookups.
     */
    public CarvingContext(NoiseBasedChunkGenerator generator, RegistryAccess registryAccess, LevelHeightAccessor level,
            NoiseChunk noiseChunk, RandomState randomState, SurfaceRules.RuleSource surfaceRule) {
        super(generator, level);
        this.randomState = randomState;
        this.surfaceRule = surfaceRule;
    }

    public RandomState randomState() {
        return randomState;
    }

    public SurfaceRules.RuleSource surfaceRule() {
        return surfaceRule;
    }
}

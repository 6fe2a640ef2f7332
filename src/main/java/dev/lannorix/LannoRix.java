/*
 * Bootstraps the mod. It registers the common config file and, on the mod bus, adds two worldgen
 * modifier codecs to the Lithostitched modifier-type registry. On the game bus it adds listeners
 * for commands, the initial spawn choice and a server-start probe, then logs the dimension layout.
 * The command code uses MIN_Y and HEIGHT to recognise the modified Overworld.
 */
package dev.lannorix;

import com.mojang.logging.LogUtils;

import dev.lannorix.command.LannoRixCommands;
import dev.lannorix.worldgen.FinalChunkProbe;
import dev.lannorix.worldgen.LannoRixSettingsModifier;
import dev.lannorix.worldgen.SpawnSafetyHandler;
import dev.lannorix.worldgen.UnderreachConfigModifier;
import dev.worldgen.lithostitched.api.registry.LithostitchedRegistries;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.slf4j.Logger;

@Mod(LannoRix.MOD_ID)
public final class LannoRix {
    public static final String MOD_ID = "shattered_realm";

    // The dimension Y range is chosen so terrain noise is sampled in 4x8x4 cells.
    public static final String TERRAIN_PROFILE = "1.3.2-authority-v1";
    /**
     * MIN_Y and HEIGHT are both multiples of 16, as dimension types require. MAX_Y_EXCLUSIVE =
     * -128 + 640 = 512, so the top block is Y 511.
     */
    public static final int MIN_Y = -128;
    public static final int HEIGHT = 640;
    public static final int MAX_Y_EXCLUSIVE = MIN_Y + HEIGHT;
    public static final int TERRAIN_MIN_Y = -96;
    /**
     * TERRAIN_HEIGHT = 512 - (-96) = 608, which divides into 76 vertical noise cells of 8 blocks,
     * just as the full 640 divides into 80.
     */
    public static final int TERRAIN_HEIGHT = MAX_Y_EXCLUSIVE - TERRAIN_MIN_Y;

    public static final Logger LOGGER = LogUtils.getLogger();

    public LannoRix(IEventBus modEventBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.COMMON, LannoRixConfig.SPEC, "shattered-realm-common.toml");
        modEventBus.addListener(this::registerWorldgenModifierTypes);
        NeoForge.EVENT_BUS.addListener(LannoRixCommands::onRegisterCommands);
        NeoForge.EVENT_BUS.addListener(SpawnSafetyHandler::onCreateSpawnPosition);
        NeoForge.EVENT_BUS.addListener(FinalChunkProbe::onServerStarted);
        LOGGER.info(
                "Shattered Realm 1.3.2 initialized. Terrain profile {} owns island/void topology; buried structures may relocate vertically into compatible island volumes, and every exposed island roof receives surface-biome treatment. Dimension Y={}..{}, terrain Y={}..{}, noise cells=4x8x4.",
                TERRAIN_PROFILE,
                MIN_Y,
                MAX_Y_EXCLUSIVE - 1,
                TERRAIN_MIN_Y,
                MAX_Y_EXCLUSIVE - 1);
    }

    /**
     * RegisterEvent fires once per registry, and register with a registry key runs the lambda only
     * for that registry. Data-pack modifiers of type shattered_realm:overworld_settings or
     * shattered_realm:underreach_config then decode through these codecs.
     */
    private void registerWorldgenModifierTypes(RegisterEvent event) {
        event.register(LithostitchedRegistries.MODIFIER_TYPE, helper -> {
            helper.register(
                    ResourceLocation.fromNamespaceAndPath(MOD_ID, "overworld_settings"),
                    LannoRixSettingsModifier.CODEC);
            helper.register(
                    ResourceLocation.fromNamespaceAndPath(MOD_ID, "underreach_config"),
                    UnderreachConfigModifier.CODEC);
        });
    }
}

/*
 * Runs after buildSurface, when the config switch is on, for overworld chunks of the expected
 * height, and gives stone-topped island roofs a surface layer. IslandSurfaceSupport.collectRoofs
 * supplies the roof columns. A first pass records each roof whose top block is not air, not base
 * stone and holds no fluid as a SurfaceDonor with its top PROFILE_DEPTH blocks, grouped by biome.
 * A second pass repairs each stone-topped roof in three steps: the surface rule as if the column
 * were in its roof biome, then the nearest donor's profile, then a fixed fallback. Donors are
 * taken only from the first pass, so roofs repaired in this call never serve as donors.
 */
package dev.lannorix.mixin;

import dev.lannorix.LannoRix;
import dev.lannorix.LannoRixConfig;
import dev.lannorix.worldgen.IslandSurfaceSupport;
import dev.lannorix.worldgen.IslandSurfaceSupport.Roof;
import dev.lannorix.worldgen.SurfaceDonor;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseChunk;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.SurfaceSystem;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.carver.CarvingContext;
import net.neoforged.neoforge.common.Tags;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Resurfaces island-roof columns that are still overworld base stone after
 * NoiseBasedChunkGenerator.buildSurface.
 *
 * <p>Each such column first gets the material of the surface rule for its roof
 * biome, then the exposure profile of the nearest already-surfaced column
 * (preferring one of the same biome), and finally a fixed biome-based fallback
 * if its top is still stone.
 */
@Mixin(NoiseBasedChunkGenerator.class)
public abstract class SecondarySurfaceMixin {

    /**
     * Number of blocks, from the roof top downward, that donors record and that each repair step
     * may rewrite.
     */
    private static final int PROFILE_DEPTH = 4;

    @Inject(method = "buildSurface(Lnet/minecraft/server/level/WorldGenRegion;Lnet/minecraft/world/level/StructureManager;Lnet/minecraft/world/level/levelgen/RandomState;Lnet/minecraft/world/level/chunk/ChunkAccess;)V", at = @At("TAIL"))
    private void lannoRix$surfaceEveryIslandRoof(
            final WorldGenRegion level,
            final StructureManager structureManager,
            final RandomState randomState,
            final ChunkAccess chunk,
            final CallbackInfo ci) {
        if (!LannoRixConfig.COMMON.secondarySurfaceRepairEnabled.get()) {
            return;
        }

        // The double cast through Object is how the mixin reaches the generator instance it is
        // injected into.
        final NoiseBasedChunkGenerator self = (NoiseBasedChunkGenerator) (Object) this;
        if (!self.generatorSettings().is(NoiseGeneratorSettings.OVERWORLD)
                || level.getMinBuildHeight() != LannoRix.MIN_Y || level.getHeight() != LannoRix.HEIGHT) {
            return;
        }

        final var settings = self.generatorSettings().value();
        final Blender blender = Blender.of(level);
        // Reuses the chunk's noise chunk if it already has one, otherwise builds one through the
        // accessor, so the CarvingContext and the topMaterial calls below have a NoiseChunk to
        // read from.
        final NoiseChunk noiseChunk = chunk.getOrCreateNoiseChunk(
                c -> ((NoiseBasedChunkGeneratorAccessor) this).lannoRix$createNoiseChunk(
                        c, structureManager, blender, randomState));
        final CarvingContext carvingContext = new CarvingContext(
                self,
                level.registryAccess(),
                level,
                noiseChunk,
                randomState,
                settings.surfaceRule());
        final var surfaceSystem = randomState.surfaceSystem();
        final BiomeManager biomeManager = level.getBiomeManager();

        final List<Roof> roofs = IslandSurfaceSupport.collectRoofs(chunk, randomState, biomeManager);
        if (roofs.isEmpty()) {
            return;
        }

        // Keyed by Biome identity rather than equals, so donors are grouped by the exact Biome
        // instance each roof's holder resolves to.
        final Map<Biome, List<SurfaceDonor>> donorsByBiome = new IdentityHashMap<>();
        final List<SurfaceDonor> allDonors = new ArrayList<>();
        final var pos = new BlockPos.MutableBlockPos();
        for (final Roof roof : roofs) {
            pos.set(roof.x(), roof.y(), roof.z());
            final BlockState top = chunk.getBlockState(pos);
            // Only roofs that already carry a real surface block become donors; stone, air and
            // fluid tops are the ones to be repaired or left alone.
            if (top.isAir() || top.is(BlockTags.BASE_STONE_OVERWORLD) || !top.getFluidState().isEmpty()) {
                continue;
            }

            final BlockState[] profile = new BlockState[PROFILE_DEPTH];
            for (int index = 0; index < PROFILE_DEPTH; index++) {
                final int y = roof.y() - index;
                // Below TERRAIN_MIN_Y the top state is repeated instead of reading the chunk, so
                // every profile holds PROFILE_DEPTH non-null entries.
                if (y < LannoRix.TERRAIN_MIN_Y) {
                    profile[index] = top;
                    continue;
                }
                pos.set(roof.x(), y, roof.z());
                profile[index] = chunk.getBlockState(pos);
            }
            final SurfaceDonor donor = new SurfaceDonor(roof.x(), roof.z(), profile);
            allDonors.add(donor);
            donorsByBiome.computeIfAbsent(roof.surfaceBiome().value(), ignored -> new ArrayList<>()).add(donor);
        }

        // Second pass: only roofs whose top is still base stone are touched, which skips donors
        // and air or fluid tops.
        int repairedRoofs = 0;
        for (final Roof roof : roofs) {
            pos.set(roof.x(), roof.y(), roof.z());
            final BlockState current = chunk.getBlockState(pos);
            if (!current.is(BlockTags.BASE_STONE_OVERWORLD)) {
                continue;
            }

            final Holder<Biome> proxyBiome = roof.surfaceBiome();
            final boolean repairedTop = lannoRix$applyDirectSurfaceProfile(
                    chunk,
                    roof,
                    proxyBiome,
                    settings,
                    carvingContext,
                    surfaceSystem,
                    noiseChunk);
            // Same-biome donors are preferred; donorsByBiome.get returns null when the biome has
            // none, and the search then falls back to all donors.
            SurfaceDonor donor = lannoRix$nearestDonor(
                    donorsByBiome.get(proxyBiome.value()),
                    roof.x(),
                    roof.z());
            if (donor == null) {
                donor = lannoRix$nearestDonor(allDonors, roof.x(), roof.z());
            }
            if (donor != null) {
                // When the surface rule already replaced the top, the donor copy starts at depth 1
                // so that top is kept; otherwise it starts at depth 0.
                lannoRix$applyDonorProfile(chunk, roof.x(), roof.y(), roof.z(), donor, repairedTop ? 1 : 0);
            }

            // Columns whose top is still stone get a fixed biome-based profile.
            pos.set(roof.x(), roof.y(), roof.z());
            if (chunk.getBlockState(pos).is(BlockTags.BASE_STONE_OVERWORLD)) {
                lannoRix$applyFallbackProfile(chunk, roof, proxyBiome);
            }
            pos.set(roof.x(), roof.y(), roof.z());
            // Counts a roof as repaired whenever any of the three steps left its top block
            // something other than base stone.
            if (!chunk.getBlockState(pos).is(BlockTags.BASE_STONE_OVERWORLD)) {
                repairedRoofs++;
            }
        }

        if (repairedRoofs > 0) {
            LannoRix.LOGGER.debug(
                    "Applied secondary surface material to {} island-roof columns in chunk {}.",
                    repairedRoofs,
                    chunk.getPos());
        }
    }

    /**
     * Asks the surface rule for material at each of the top PROFILE_DEPTH cells that is still base
     * stone, resolving every position to proxyBiome. It writes any answer that is not air, not
     * stone and holds no fluid. Non-stone cells are skipped with continue, so deeper stone is
     * still tried. It returns true only when the top cell (index 0) was replaced.
     */
    private static boolean lannoRix$applyDirectSurfaceProfile(
            final ChunkAccess chunk,
            final Roof roof,
            final Holder<Biome> proxyBiome,
            final NoiseGeneratorSettings settings,
            final CarvingContext carvingContext,
            final SurfaceSystem surfaceSystem,
            final NoiseChunk noiseChunk) {
        final var pos = new BlockPos.MutableBlockPos();
        boolean repairedTop = false;
        for (int index = 0; index < PROFILE_DEPTH; index++) {
            final int y = roof.y() - index;
            if (y < LannoRix.TERRAIN_MIN_Y) {
                break;
            }
            pos.set(roof.x(), y, roof.z());
            final BlockState current = chunk.getBlockState(pos);
            if (!current.is(BlockTags.BASE_STONE_OVERWORLD)) {
                continue;
            }
            // pos.immutable() gives topMaterial its own position, since pos keeps being mutated by
            // this loop.
            final Optional<BlockState> direct = surfaceSystem.topMaterial(
                    settings.surfaceRule(),
                    carvingContext,
                    ignored -> proxyBiome,
                    chunk,
                    noiseChunk,
                    pos.immutable(),
                    false);
            if (!direct.isEmpty()) {
                final BlockState replacement = direct.get();
                if (!replacement.isAir()
                        && !replacement.is(BlockTags.BASE_STONE_OVERWORLD)
                        && replacement.getFluidState().isEmpty()) {
                    chunk.setBlockState(pos, replacement, false);
                    if (index == 0) {
                        repairedTop = true;
                    }
                }
            }
        }
        return repairedTop;
    }

    /**
     * Picks a top and filler pair by biome tag: badlands get red sand for both, desert or beach
     * get sand over sandstone, and anything else gets grass over dirt. It writes downward from the
     * roof and stops at the first cell that is not base stone or lies below TERRAIN_MIN_Y. Only
     * the unbroken stone run from the top is replaced.
     */
    private static void lannoRix$applyFallbackProfile(
            final ChunkAccess chunk,
            final Roof roof,
            final Holder<Biome> biome) {
        final BlockState top;
        final BlockState filler;
        if (biome.is(Tags.Biomes.IS_BADLANDS)) {
            top = Blocks.RED_SAND.defaultBlockState();
            filler = Blocks.RED_SAND.defaultBlockState();
        } else if (biome.is(Tags.Biomes.IS_DESERT) || biome.is(Tags.Biomes.IS_BEACH)) {
            top = Blocks.SAND.defaultBlockState();
            filler = Blocks.SANDSTONE.defaultBlockState();
        } else {
            top = Blocks.GRASS_BLOCK.defaultBlockState();
            filler = Blocks.DIRT.defaultBlockState();
        }
        final var pos = new BlockPos.MutableBlockPos();
        for (int index = 0; index < PROFILE_DEPTH; index++) {
            final int y = roof.y() - index;
            if (y < LannoRix.TERRAIN_MIN_Y) {
                break;
            }
            pos.set(roof.x(), y, roof.z());
            if (!chunk.getBlockState(pos).is(BlockTags.BASE_STONE_OVERWORLD)) {
                break;
            }
            chunk.setBlockState(pos, index == 0 ? top : filler, false);
        }
    }

    /**
     * Finds the donor with the smallest squared X/Z distance, in long arithmetic so large
     * coordinates cannot overflow; e.g. a donor at (5, 2) seen from (1, -1) scores 16 + 9 = 25.
     * The strict comparison keeps the earliest donor on a tie. A null or empty list gives null.
     */
    private static SurfaceDonor lannoRix$nearestDonor(
            final List<SurfaceDonor> donors,
            final int x,
            final int z) {
        if (donors == null || donors.isEmpty()) {
            return null;
        }
        SurfaceDonor best = null;
        long bestDistance = Long.MAX_VALUE;
        for (final SurfaceDonor donor : donors) {
            final long dx = (long) donor.x() - x;
            final long dz = (long) donor.z() - z;
            final long distance = dx * dx + dz * dz;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = donor;
            }
        }
        return best;
    }

    /**
     * Copies donor.profile() entries onto the same depths of the target column, starting at
     * startDepth. It stops at the first depth below TERRAIN_MIN_Y, the first entry that is null,
     * air or holds fluid, or the first target cell that is not base stone. A cell already filled
     * by the surface-rule step therefore ends the copy there.
     */
    private static void lannoRix$applyDonorProfile(
            final ChunkAccess chunk,
            final int x,
            final int y,
            final int z,
            final SurfaceDonor donor,
            final int startDepth) {
        final var pos = new BlockPos.MutableBlockPos();
        for (int index = startDepth; index < donor.profile().length; index++) {
            final int targetY = y - index;
            if (targetY < LannoRix.TERRAIN_MIN_Y) {
                break;
            }
            final BlockState replacement = donor.profile()[index];
            if (replacement == null || replacement.isAir() || !replacement.getFluidState().isEmpty()) {
                break;
            }
            pos.set(x, targetY, z);
            final BlockState current = chunk.getBlockState(pos);
            if (!current.is(BlockTags.BASE_STONE_OVERWORLD)) {
                break;
            }
            chunk.setBlockState(pos, replacement, false);
        }
    }

}

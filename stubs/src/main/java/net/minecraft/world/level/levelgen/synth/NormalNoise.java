// Stand-in for the game's NormalNoise: octaves of gradient noise, seeded from the world seed and the noise id.
package net.minecraft.world.level.levelgen.synth;

import java.util.List;
import java.util.Random;

public final class NormalNoise {
    private final Octave[] octaves;
    private final double[] weights;

    private NormalNoise(long seed, NoiseParameters parameters) {
        List<Double> amplitudes = parameters.amplitudes();
        octaves = new Octave[amplitudes.size()];
        weights = new double[amplitudes.size()];
        double norm = 0.0;
        for (int i = 0; i < amplitudes.size(); i++) {
            if (amplitudes.get(i) != 0.0) {
                norm += Math.pow(0.5, i);
            }
        }
        for (int i = 0; i < amplitudes.size(); i++) {
            // Each octave draws from its own java.util.Random seeded with seed * 31 + i. The
            // game's NormalNoise is built from a RandomSource instead, so the same world seed
            // gives a different noise field here.
            octaves[i] = new Octave(new Random(seed * 31L + i), Math.pow(2.0, parameters.firstOctave() + i));
            weights[i] = amplitudes.get(i) * Math.pow(0.5, i) / norm;
        }
    }

    public static NormalNoise create(long seed, NoiseParameters parameters) {
        return new NormalNoise(seed, parameters);
    }

    /** Weighted sum of the octaves; the amplitudes scale it, values lie roughly in -1..1 for amplitudes of 1. */
    public double getValue(double x, double y, double z) {
        // The result is a single weighted octave sum. The game's getValue adds a second noise
        // sampled at a slightly scaled position and then rescales the total, so its values and
        // range differ from these.
        double value = 0.0;
        for (int i = 0; i < octaves.length; i++) {
            if (weights[i] != 0.0) {
                value += weights[i] * octaves[i].sample(x, y, z);
            }
        }
        return value;
    }

    /** firstOctave: log2 of the lowest frequency; amplitudes: one weight per octave. */
    public record NoiseParameters(int firstOctave, List<Double> amplitudes) {
    }

    /** One octave of 3D gradient (Perlin) noise over a shuffled permutation, with a random offset. */
    private static final class Octave {
        private final int[] permutation = new int[512];
        private final double frequency;
        private final double offsetX;
        private final double offsetY;
        private final double offsetZ;

        Octave(Random random, double frequency) {
            this.frequency = frequency;
            offsetX = random.nextDouble() * 256.0;
            offsetY = random.nextDouble() * 256.0;
            offsetZ = random.nextDouble() * 256.0;
            int[] base = new int[256];
            for (int i = 0; i < 256; i++) {
                base[i] = i;
            }
            for (int i = 255; i > 0; i--) {
                int j = random.nextInt(i + 1);
                int swap = base[i];
                base[i] = base[j];
                base[j] = swap;
            }
            for (int i = 0; i < 512; i++) {
                permutation[i] = base[i & 255];
            }
        }

        double sample(double x, double y, double z) {
            x = x * frequency + offsetX;
            y = y * frequency + offsetY;
            z = z * frequency + offsetZ;
            int xi = (int) Math.floor(x);
            int yi = (int) Math.floor(y);
            int zi = (int) Math.floor(z);
            double xf = x - xi;
            double yf = y - yi;
            double zf = z - zi;
            xi &= 255;
            yi &= 255;
            zi &= 255;
            double u = fade(xf);
            double v = fade(yf);
            double w = fade(zf);
            int a = permutation[xi] + yi;
            int aa = permutation[a] + zi;
            int ab = permutation[a + 1] + zi;
            int b = permutation[xi + 1] + yi;
            int ba = permutation[b] + zi;
            int bb = permutation[b + 1] + zi;
            return lerp(w,
                    lerp(v, lerp(u, grad(permutation[aa], xf, yf, zf), grad(permutation[ba], xf - 1, yf, zf)),
                            lerp(u, grad(permutation[ab], xf, yf - 1, zf), grad(permutation[bb], xf - 1, yf - 1, zf))),
                    lerp(v, lerp(u, grad(permutation[aa + 1], xf, yf, zf - 1), grad(permutation[ba + 1], xf - 1, yf, zf - 1)),
                            lerp(u, grad(permutation[ab + 1], xf, yf - 1, zf - 1), grad(permutation[bb + 1], xf - 1, yf - 1, zf - 1))));
        }

        private static double fade(double t) {
            return t * t * t * (t * (t * 6 - 15) + 10);
        }

        private static double lerp(double t, double a, double b) {
            return a + t * (b - a);
        }

        private static double grad(int hash, double x, double y, double z) {
            int h = hash & 15;
            double u = h < 8 ? x : y;
            double v = h < 4 ? y : h == 12 || h == 14 ? x : z;
            return ((h & 1) == 0 ? u : -u) + ((h & 2) == 0 ? v : -v);
        }
    }
}

// Stand-in for Minecraft's SimplexNoiseSampler (class_3541): smooth hashed value noise seeded from a random.
package net.minecraft;

public class class_3541 {
    private final long salt;

    /**
     * The game's sampler is simplex gradient noise with a shuffled permutation table; this stub
     * takes one long from the random and gives hashed value noise, so outputs differ.
     */
    public class_3541(class_5819 random) {
        this.salt = random.method_43055();
    }

    public double method_15433(double x, double y) {
        return method_22416(x, y, 0.0D);
    }

    /** Trilinear value noise in [-1, 1]; lattice values are cubed so extremes are rare. */
    public double method_22416(double x, double y, double z) {
        int x0 = (int) Math.floor(x);
        int y0 = (int) Math.floor(y);
        int z0 = (int) Math.floor(z);
        double fx = fade(x - x0);
        double fy = fade(y - y0);
        double fz = fade(z - z0);
        double result = 0.0D;
        for (int corner = 0; corner < 8; corner++) {
            int dx = corner & 1;
            int dy = (corner >> 1) & 1;
            int dz = corner >> 2;
            double weight = (dx == 0 ? 1 - fx : fx) * (dy == 0 ? 1 - fy : fy) * (dz == 0 ? 1 - fz : fz);
            if (weight != 0.0D) {
                result += weight * lattice(x0 + dx, y0 + dy, z0 + dz);
            }
        }
        return result;
    }

    private double lattice(int x, int y, int z) {
        long h = salt ^ (x * 0x9E3779B97F4A7C15L) ^ (y * 0xC2B2AE3D27D4EB4FL) ^ (z * 0x165667B19E3779F9L);
        h = (h ^ (h >>> 31)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 29)) * 0x94D049BB133111EBL;
        double value = ((h ^ (h >>> 32)) >>> 11) * 0x1.0p-52 - 1.0D;
        return value * value * value;
    }

    private static double fade(double t) {
        return t * t * (3.0D - 2.0D * t);
    }
}

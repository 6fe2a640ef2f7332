// Stand-in for the game's VerticalAnchor: a Y given absolutely or relative to the generated range.
package net.minecraft.world.level.levelgen;

public record VerticalAnchor(int offset, boolean fromBottom) {
    public static VerticalAnchor aboveBottom(int offset) {
        return new VerticalAnchor(offset, true);
    }

    public static VerticalAnchor absolute(int y) {
        return new VerticalAnchor(y, false);
    }

    public int resolveY(WorldGenerationContext context) {
        return fromBottom ? context.getMinGenY() + offset : offset;
    }
}

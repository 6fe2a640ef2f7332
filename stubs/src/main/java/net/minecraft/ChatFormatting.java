// Stand-in for the game's ChatFormatting: the colours the mod uses.
package net.minecraft;

public enum ChatFormatting {
    GREEN,
    GRAY,
    RED
}

// Stand-in for Minecraft's ChatFormatting: the colours the mod uses.
package net.minecraft;

public enum ChatFormatting {
    WHITE, GRAY, DARK_GRAY, AQUA, DARK_AQUA, GREEN, YELLOW, GOLD, RED, DARK_RED
}

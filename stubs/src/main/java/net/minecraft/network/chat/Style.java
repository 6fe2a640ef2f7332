// Stand-in for the game's chat Style.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(ChatFormatting color, Boolean underlined, ClickEvent clickEvent, HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, null, null, null);

    public Style withColor(ChatFormatting newColor) {
        return new Style(newColor, underlined, clickEvent, hoverEvent);
    }

    public Style withUnderlined(Boolean newUnderlined) {
        return new Style(color, newUnderlined, clickEvent, hoverEvent);
    }

    public Style withClickEvent(ClickEvent newClickEvent) {
        return new Style(color, underlined, newClickEvent, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent newHoverEvent) {
        return new Style(color, underlined, clickEvent, newHoverEvent);
    }
}

// Stand-in for the game's MutableComponent.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent withStyle(UnaryOperator<Style> styler) {
        style = styler.apply(style);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        // Every format is stored as the colour here, even bold or underline, which the game's
        // applyFormat sets as separate flags.
        style = style.withColor(format);
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public String text() {
        return text;
    }

    public Style getStyle() {
        return style;
    }

    public List<Component> getSiblings() {
        return siblings;
    }
}

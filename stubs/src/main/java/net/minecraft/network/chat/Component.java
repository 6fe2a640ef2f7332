// Stand-in for the game's chat Component: styled text with appended parts.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    String text();

    Style getStyle();

    List<Component> getSiblings();

    /** The plain text, this part first and then the appended ones. */
    default String getString() {
        StringBuilder out = new StringBuilder(text());
        getSiblings().forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }
}

// Stand-in for the game's HoverEvent: what hovering over a chat part shows.
package net.minecraft.network.chat;

public final class HoverEvent {
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public static final class Action<T> {
        public static final Action<Component> SHOW_TEXT = new Action<>();

        private Action() {
        }
    }
}

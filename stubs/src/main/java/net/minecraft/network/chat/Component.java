// Stand-in for Minecraft's Component: chat text, plain or translated through the loaded lang file.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, args);
    }

    String getString();

    MutableComponent copy();
}

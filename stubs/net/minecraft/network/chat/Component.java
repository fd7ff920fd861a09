// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    Style getStyle();

    List<Component> getSiblings();

    String getContents();

    default String getString() {
        StringBuilder b = new StringBuilder(getContents());
        for (Component c : getSiblings()) b.append(c.getString());
        return b.toString();
    }

    MutableComponent copy();
}

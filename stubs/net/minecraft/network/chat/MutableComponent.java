// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public String getContents() {
        if (key == null) return text;
        String format = Language.getInstance().getOrDefault(key);
        if (format.equals(key)) return key;
        StringBuilder b = new StringBuilder();
        Matcher m = ARG.matcher(format);
        int next = 0, last = 0;
        while (m.find()) {
            b.append(format, last, m.start());
            last = m.end();
            if (m.group(2).equals("%")) {
                b.append('%');
                continue;
            }
            // Takes any letter after % and drops a placeholder that has no matching argument;
            // Minecraft accepts only %s and %%, and otherwise shows the raw format string.
            int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (i >= 0 && i < args.length) b.append(args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]));
        }
        return b.append(format.substring(last)).toString();
    }

    public MutableComponent append(Component c) {
        siblings.add(c);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        style = style.applyFormats(formats);
        return this;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, key, args);
        c.style = style;
        c.siblings.addAll(siblings);
        return c;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof MutableComponent c && java.util.Objects.equals(c.text, text) && java.util.Objects.equals(c.key, key)
                && java.util.Arrays.equals(c.args, args) && c.style.equals(style) && c.siblings.equals(siblings);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(text, key, java.util.Arrays.hashCode(args), style, siblings);
    }

    /**
     * Gives the resolved text; Minecraft's toString prints a debug form of the contents and
     * siblings.
     */
    @Override
    public String toString() {
        return getString();
    }
}

// Stand-in for Minecraft's MutableComponent: a literal or translatable text with a colour and
// appended parts.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;

public final class MutableComponent implements Component {
    /** Translations by key, filled from the mod's lang file when it loads. */
    public static final Map<String, String> LANGUAGE = new HashMap<>();

    private final String text;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private ChatFormatting style;

    MutableComponent(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public MutableComponent withStyle(ChatFormatting style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        // String.format accepts more specifiers than Minecraft's translation formatting, which
        // handles only %s and positional %n$s.
        String string = args == null || !LANGUAGE.containsKey(text) ? text : String.format(LANGUAGE.get(text),
                Arrays.stream(args).map(arg -> arg instanceof Component component ? component.getString() : arg).toArray());
        StringBuilder result = new StringBuilder(string);
        for (Component sibling : siblings) {
            result.append(sibling.getString());
        }
        return result.toString();
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, args).withStyle(style);
        copy.siblings.addAll(siblings);
        return copy;
    }
}

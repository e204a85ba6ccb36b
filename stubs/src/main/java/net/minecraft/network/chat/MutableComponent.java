// Stand-in for Minecraft's MutableComponent (net.minecraft.network.chat): text or translation key, colour, siblings.
package net.minecraft.network.chat;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private static Map<String, String> lang;
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private ChatFormatting color;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) { return append(Component.literal(text)); }

    /**
     * Only a colour is kept, and a format without one, such as bold, is dropped, whereas Minecraft
     * applies every format to the style.
     */
    public MutableComponent withStyle(ChatFormatting format) {
        if (format.getColor() != null) color = format;
        return this;
    }

    /** Stand-in: the colour set by withStyle, or null. */
    public ChatFormatting getColor() { return color; }

    @Override
    public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, key, args);
        c.color = color;
        c.siblings.addAll(siblings);
        return c;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(text != null ? text : translate());
        for (Component s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    private String translate() {
        String pattern = language().getOrDefault(key, vanillaName(key));
        if (args.length == 0) return pattern;
        Object[] plain = new Object[args.length];
        for (int i = 0; i < args.length; i++) plain[i] = args[i] instanceof Component c ? c.getString() : args[i];
        try {
            // String.format accepts any Java conversion, such as %d, whereas Minecraft's
            // translation parser accepts only %s, %n$s and %%.
            return String.format(pattern, plain);
        } catch (RuntimeException e) {
            return pattern;
        }
    }

    /** Minecraft's own language file is not part of the stand-in: block.minecraft.oak_planks reads "Oak Planks". */
    private static String vanillaName(String key) {
        if (!key.startsWith("block.minecraft.") && !key.startsWith("item.minecraft.")) return key;
        StringBuilder sb = new StringBuilder();
        for (String w : key.substring(key.lastIndexOf('.') + 1).split("_")) {
            if (!w.isEmpty()) sb.append(sb.length() > 0 ? " " : "").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private static synchronized Map<String, String> language() {
        if (lang == null) {
            lang = new HashMap<>();
            // Only these two namespaces' en_us files are read, and only once, whereas Minecraft
            // reads every loaded namespace in the selected language.
            for (String ns : new String[] {"minecraft", "dordazo"}) {
                InputStream in = MutableComponent.class.getClassLoader().getResourceAsStream("assets/" + ns + "/lang/en_us.json");
                if (in == null) continue;
                try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    lang.putAll(new Gson().fromJson(r, Map.class));
                } catch (Exception e) {
                    org.slf4j.LoggerFactory.getLogger("lang").warn("Could not read {} language file", ns, e);
                }
            }
        }
        return lang;
    }

    @Override
    public String toString() { return getString(); }
}

// Stand-in for Minecraft: MutableText (content + appended siblings + formatting).
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class class_5250 implements class_2561 {
    // Loaded lang files: namespace -> key -> pattern.
    private static final Map<String, Map<String, String>> LANG = new HashMap<>();

    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<class_2561> siblings = new ArrayList<>();
    private final List<class_124> formatting = new ArrayList<>();

    class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    /**
     * Formats pile up in a list here; the game merges each into one style, so a later colour
     * replaces an earlier one.
     */
    public class_5250 method_27692(class_124 format) {
        formatting.add(format);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(key == null ? literal : resolve());
        for (class_2561 sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    @Override
    public List<class_124> formatting() {
        return formatting;
    }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(literal, key, args);
        copy.siblings.addAll(siblings);
        copy.formatting.addAll(formatting);
        return copy;
    }

    /**
     * Translated pattern with %s / %n$s / %% filled from the args; the key itself when unknown,
     * the bare pattern when it names an argument that is missing.
     */
    private String resolve() {
        String pattern = translation(key);
        if (pattern == null) return key;
        String filled = fill(pattern);
        return filled == null ? pattern : filled;
    }

    private String fill(String pattern) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                continue;
            }
            char d = pattern.charAt(i + 1);
            if (d == '%') {
                out.append('%');
                i++;
            } else if (d == 's') {
                if (next >= args.length) return null;
                out.append(arg(next++));
                i++;
            } else {
                int j = i + 1;
                while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
                if (j > i + 1 && pattern.startsWith("$s", j)) {
                    int index = Integer.parseInt(pattern.substring(i + 1, j)) - 1;
                    if (index < 0 || index >= args.length) return null;
                    out.append(arg(index));
                    i = j + 1;
                } else {
                    // Any other % sequence is copied as text and filling goes on; the game's
                    // translatable text rejects unsupported formats and shows the bare pattern.
                    out.append(c);
                }
            }
        }
        return out.toString();
    }

    private String arg(int index) {
        Object a = args[index];
        return a instanceof class_2561 text ? text.getString() : String.valueOf(a);
    }

    /** Looks the key up in assets/<ns>/lang/en_us.json for each segment of the key as ns, then minecraft. */
    private static synchronized String translation(String key) {
        List<String> namespaces = new ArrayList<>(Arrays.asList(key.split("\\.")));
        namespaces.add("minecraft");
        for (String ns : namespaces) {
            String value = LANG.computeIfAbsent(ns, class_5250::load).get(key);
            if (value != null) return value;
        }
        return null;
    }

    private static Map<String, String> load(String namespace) {
        Map<String, String> map = new HashMap<>();
        if (!namespace.matches("[a-z0-9_.-]+")) return map;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = class_5250.class.getClassLoader();
        try {
            Enumeration<URL> files = loader.getResources("assets/" + namespace + "/lang/en_us.json");
            while (files.hasMoreElements()) {
                try (InputStream in = files.nextElement().openStream()) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : json.entrySet()) map.put(e.getKey(), e.getValue().getAsString());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Bad lang file for " + namespace, e);
        }
        return map;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5250 t && Objects.equals(literal, t.literal) && Objects.equals(key, t.key)
                && Arrays.equals(args, t.args) && siblings.equals(t.siblings) && formatting.equals(t.formatting);
    }

    @Override
    public int hashCode() {
        return Objects.hash(literal, key, Arrays.hashCode(args), siblings, formatting);
    }

    @Override
    public String toString() {
        return getString();
    }
}

// Stand-in for Minecraft's SoundManager (net.minecraft.client.sounds): no audio; each sound played or stopped, and each quarter step a playing sound's volume crosses, is printed; the sound's file is looked up when it plays.
package net.minecraft.client.sounds;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.slf4j.LoggerFactory;

public class SoundManager {
    /** Ticks a one-shot sound counts as playing, standing in for its length. */
    public static final int ONE_SHOT_TICKS = 60;
    private final Map<SoundInstance, int[]> playing = new LinkedHashMap<>();
    private static final Map<String, JsonObject> SOUNDS_JSON = new HashMap<>();

    public void play(SoundInstance sound) {
        PlaySoundEvent event = new PlaySoundEvent(sound);
        NeoForge.EVENT_BUS.post(event);
        SoundInstance s = event.getSound();
        if (s == null) return;
        checkFile(s.getLocation());
        playing.put(s, new int[] {s.getDelay() + ONE_SHOT_TICKS, quarter(s)});
        System.out.println(s.isRelative()
                ? String.format(Locale.ROOT, "[sound] play %s (%s) at listener volume %.2f pitch %.2f%s", s.getLocation(),
                        name(s.getSource()), s.getVolume(), s.getPitch(), s.isLooping() ? " looping" : "")
                : String.format(Locale.ROOT, "[sound] play %s (%s) at %.1f %.1f %.1f volume %.2f pitch %.2f%s", s.getLocation(),
                        name(s.getSource()), s.getX(), s.getY(), s.getZ(), s.getVolume(), s.getPitch(), s.isLooping() ? " looping" : ""));
    }

    public boolean isActive(SoundInstance sound) { return playing.containsKey(sound); }

    public void stop(SoundInstance sound) {
        if (playing.remove(sound) != null) printStop(sound);
    }

    public void stop(ResourceLocation location, SoundSource source) {
        for (SoundInstance s : new ArrayList<>(playing.keySet())) {
            if ((location == null || s.getLocation().equals(location)) && (source == null || s.getSource() == source)) stop(s);
        }
    }

    public void stop() { stop(null, null); }

    /** Stand-in client tick: ticks tickable sounds (printing a volume that moved to another quarter step), ends stopped ones and one-shots whose time ran out. */
    public void tick() {
        for (Iterator<Map.Entry<SoundInstance, int[]>> it = playing.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<SoundInstance, int[]> e = it.next();
            SoundInstance s = e.getKey();
            if (s instanceof TickableSoundInstance t && !t.isStopped()) t.tick();
            if (quarter(s) != e.getValue()[1]) {
                e.getValue()[1] = quarter(s);
                System.out.println(String.format(Locale.ROOT, "[sound] volume %s (%s) %.2f", s.getLocation(), name(s.getSource()), s.getVolume()));
            }
            if (s instanceof TickableSoundInstance t && t.isStopped()) {
                it.remove();
                printStop(s);
            } else if (!s.isLooping() && --e.getValue()[0] <= 0) {
                it.remove();
            }
        }
    }

    /** Stand-in helper: the sounds playing now. */
    public List<SoundInstance> playingSounds() { return new ArrayList<>(playing.keySet()); }

    private static void printStop(SoundInstance s) {
        System.out.println("[sound] stop " + s.getLocation() + " (" + name(s.getSource()) + ")");
    }

    /** As the game does, logs a sound event that its sounds.json lacks or whose file is missing (the game's own sounds are taken as there). */
    private static void checkFile(ResourceLocation id) {
        if (id.getNamespace().equals("minecraft")) return;
        ClassLoader cl = SoundManager.class.getClassLoader();
        // Each namespace's sounds.json is read once, as the game reads it once at resource load.
        JsonObject events = SOUNDS_JSON.computeIfAbsent(id.getNamespace(), ns -> {
            try (InputStream in = cl.getResourceAsStream("assets/" + ns + "/sounds.json")) {
                return in == null ? new JsonObject() : new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        if (!events.has(id.getPath())) {
            LoggerFactory.getLogger(SoundManager.class).warn("Unable to play unknown soundEvent: {}", id);
            return;
        }
        for (JsonElement e : events.getAsJsonObject(id.getPath()).getAsJsonArray("sounds")) {
            ResourceLocation file = ResourceLocation.parse(e.isJsonObject() ? e.getAsJsonObject().get("name").getAsString() : e.getAsString());
            if (cl.getResource("assets/" + file.getNamespace() + "/sounds/" + file.getPath() + ".ogg") == null)
                LoggerFactory.getLogger(SoundManager.class).warn("File {} does not exist, cannot play sound {}", file, id);
        }
    }

    private static int quarter(SoundInstance s) { return Math.round(s.getVolume() * 4f); }

    private static String name(SoundSource source) { return source == null ? "-" : source.name().toLowerCase(Locale.ROOT); }
}

// Stand-in for the mod loader's transforming class loader: loads the game's and the mods' classes itself and passes each through Mixin with the mods' mixin configs.
package net.neoforged.fml.loading;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.List;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.throwables.IllegalClassLoadError;

public final class TransformingClassLoader extends ClassLoader {
    /** The game, the host's libraries it stands in for and the mods: loaded (and transformed) here; all else from the parent. */
    private static final List<String> OWN = List.of("net.minecraft.", "com.mojang.", "net.neoforged.", "org.lwjgl.",
            "com.seibel.", "com.dordazo.");
    private static final List<String> SELF = List.of(TransformingClassLoader.class.getName(), MixinService.class.getName(),
            MixinGlobalProperties.class.getName());
    private static TransformingClassLoader instance;
    private final IMixinTransformer transformer;

    static { registerAsParallelCapable(); }

    private TransformingClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super("transformer", parent);
        this.transformer = transformer;
    }

    /** The one loader of this JVM (Mixin's environment is global): Mixin started with the configs the mods name in their mods.toml. */
    public static synchronized TransformingClassLoader get() {
        if (instance != null) return instance;
        ClassLoader parent = TransformingClassLoader.class.getClassLoader();
        System.setProperty("mixin.service", MixinService.class.getName());
        MixinBootstrap.init();
        try {
            for (Enumeration<URL> e = parent.getResources("META-INF/neoforge.mods.toml"); e.hasMoreElements(); ) {
                try (InputStream in = e.nextElement().openStream()) {
                    Config toml = new TomlParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
                    List<Config> mixins = toml.getOrElse("mixins", List.of());
                    for (Config m : mixins) Mixins.addConfiguration(m.get("config"));
                }
            }
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not start Mixin", e);
        }
        instance = new TransformingClassLoader(parent, MixinService.transformerFactory.createTransformer());
        return instance;
    }

    /** Whether a class is the game's or a mod's, so that it is loaded here. */
    private static boolean own(String name) {
        if (SELF.contains(name.replaceFirst("\\$.*", ""))) return false;
        for (String p : OWN) if (name.startsWith(p)) return true;
        return false;
    }

    /** The class file of a class on the class path, untransformed; null if there is none. */
    static byte[] classBytes(String name) throws IOException {
        try (InputStream in = TransformingClassLoader.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!own(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes;
                try {
                    bytes = classBytes(name);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                if (bytes == null) throw new ClassNotFoundException(name);
                try {
                    bytes = transformer.transformClassBytes(name, name, bytes);
                } catch (IllegalClassLoadError e) {
                    throw new ClassNotFoundException(name, e); // a mixin class is not loaded as such
                }
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }
}

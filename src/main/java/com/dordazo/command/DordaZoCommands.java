/*
 * Registers operator-only (permission level 2) Brigadier commands under "dordazo", with a "wf"
 * alias that redirects into the same tree. Each subcommand becomes a call on the per-level
 * WeatherManager, on a freshly created tornado entity or on the mod's server config. Handlers read
 * the sender's level and position, hand the work off, then report back to the sender. Their int
 * return is the Brigadier result count, with 0 on failure. Wind speeds typed in mph are divided by
 * 2.23694 into m/s before being passed on, and are multiplied back for display.
 */
package com.dordazo.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.dordazo.entity.TornadoEntity;
import com.dordazo.registry.ModEntities;
import com.dordazo.weather.Atmosphere;
import com.dordazo.weather.WeatherCell;
import com.dordazo.weather.WeatherManager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/** Op commands. /dordazo … and /wf …, both level 2. */
public final class DordaZoCommands {

    /**
     * Static command holder; never instantiated.
     */
    private DordaZoCommands() {}

    /**
     * Optional trailing arguments are nested nodes, each with its own executes, so any shorter
     * form falls back to defaults. For example, "/dordazo tornado 50" calls spawnTornado(src, 50,
     * 150, -1, true): 150 mph, a random style and a parent supercell. The float and int argument
     * bounds are checked by Brigadier before any handler runs.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // register() returns the built "dordazo" node, which the "wf" alias below redirects
        // to.
        var root = dispatcher.register(
                Commands.literal("dordazo").requires(src -> src.hasPermission(2))
                        .then(Commands.literal("debug")
                                .executes(c2 -> debugState(c2.getSource())))
                        .then(Commands.literal("tornado")
                                .executes(c -> spawnTornado(c.getSource(), 20f, 150f, -1, true))
                                .then(Commands.argument("width", FloatArgumentType.floatArg(2f, 400f))
                                        .executes(c -> spawnTornado(c.getSource(), FloatArgumentType.getFloat(c, "width"), 150f, -1, true))
                                        .then(Commands.argument("windspeed_mph", FloatArgumentType.floatArg(45f, 320f))
                                                .executes(c -> spawnTornado(c.getSource(), FloatArgumentType.getFloat(c, "width"),
                                                        FloatArgumentType.getFloat(c, "windspeed_mph"), -1, true))
                                                .then(Commands.argument("style", IntegerArgumentType.integer(0, 4))
                                                        .executes(c -> spawnTornado(c.getSource(), FloatArgumentType.getFloat(c, "width"),
                                                                FloatArgumentType.getFloat(c, "windspeed_mph"), IntegerArgumentType.getInteger(c, "style"), true))
                                                        .then(Commands.argument("supercell", BoolArgumentType.bool())
                                                                .executes(c -> spawnTornado(c.getSource(), FloatArgumentType.getFloat(c, "width"),
                                                                        FloatArgumentType.getFloat(c, "windspeed_mph"), IntegerArgumentType.getInteger(c, "style"),
                                                                        BoolArgumentType.getBool(c, "supercell"))))))))
                        // Supercell overhead: plain spawns a mature storm, "natural" a young
                        // cell that builds up on its own.
                        .then(Commands.literal("supercell")
                                .executes(c -> spawnSupercell(c.getSource(), true))
                                .then(Commands.literal("natural")
                                        .executes(c -> spawnSupercell(c.getSource(), false))))
                        // Squall line approaching the player.
                        .then(Commands.literal("squall")
                                .executes(c -> spawnSquall(c.getSource())))
                        // Tropical system, optionally at a given category. "instant" forms a
                        // full cyclone instead of a tropical depression.
                        .then(Commands.literal("cyclone")
                                .executes(c -> spawnCyclone(c.getSource(), -1, false))
                                // Build your own cyclone: footprint width + wind speed + eye
                                // width. Windspeed is mph like the tornado command (converted
                                // to m/s); diameters are blocks like the tornado width.
                                .then(Commands.literal("custom")
                                        .then(Commands.argument("width", IntegerArgumentType.integer(1000, 60000))
                                                .then(Commands.argument("windMph", FloatArgumentType.floatArg(10f, 350f))
                                                        .then(Commands.argument("eyeWidth", IntegerArgumentType.integer(50, 8000))
                                                                .executes(c -> spawnCycloneCustom(c, false))
                                                                .then(Commands.literal("instant")
                                                                        .executes(c -> spawnCycloneCustom(c, true)))))))
                                .then(Commands.argument("category", IntegerArgumentType.integer(0, 5))
                                        .executes(c -> spawnCyclone(c.getSource(), IntegerArgumentType.getInteger(c, "category"), false))
                                        .then(Commands.literal("instant")
                                                .executes(c -> spawnCyclone(c.getSource(), IntegerArgumentType.getInteger(c, "category"), true)))))
                        // Without a radius (or with 'global') every tornado is stopped.
                        .then(Commands.literal("stop")
                                .executes(c -> stopTornadoes(c.getSource(), -1))
                                .then(Commands.literal("global")
                                        .executes(c -> stopTornadoes(c.getSource(), -1)))
                                .then(Commands.argument("radius", IntegerArgumentType.integer(1, 1000000))
                                        .executes(c -> stopTornadoes(c.getSource(), IntegerArgumentType.getInteger(c, "radius")))))
                        // Wetness slider: 0 = sunny, 1 = overcast/rainy; 'auto' returns to the
                        // automatic rainy/sunny day drift.
                        .then(Commands.literal("weather")
                                .then(Commands.literal("auto")
                                        .executes(c -> setWeather(c.getSource(), -1f)))
                                .then(Commands.argument("rain", FloatArgumentType.floatArg(0f, 1f))
                                        .executes(c -> setWeather(c.getSource(), FloatArgumentType.getFloat(c, "rain")))))
                        // Aim mode: storms and tornadoes steer toward the nearest player for
                        // as long as it's on (otherwise they just drift on the wind).
                        .then(Commands.literal("aimtoplayer")
                                .then(Commands.literal("on").executes(c -> setAimMode(c.getSource(), true)))
                                .then(Commands.literal("off").executes(c -> setAimMode(c.getSource(), false)))
                                .executes(c -> aimToPlayer(c.getSource())))
                        // Removes every cell, cloud and storm entity; weather regenerates afterwards.
                        .then(Commands.literal("clear")
                                .executes(c -> clearAll(c.getSource())))
                        .then(Commands.literal("readout")
                                .executes(c -> readout(c.getSource())))
                        .then(Commands.literal("reloadconfig")
                                .executes(c -> reloadConfig(c.getSource())))
        );
        // The alias carries its own permission check, and the redirect continues parsing at the
        // children of the dordazo node, so "/wf tornado 50" runs the same handler as "/dordazo
        // tornado 50".
        dispatcher.register(Commands.literal("wf").requires(src -> src.hasPermission(2))
                .redirect(root));
    }

    /**
     * Picks the first SERVER-type config registered under the mod id "dordazo" and replaces its
     * loaded contents with the file on disk. Any exception thrown along the way, such as a TOML
     * parse error or a missing file under THROW_ERROR, is caught and reported as a failure with
     * result 0.
     */
    private static int reloadConfig(CommandSourceStack src) {
        try {
            java.util.Optional<? extends net.neoforged.fml.config.ModConfig> mc =
                    net.neoforged.fml.config.ModConfigs.getModConfigs("dordazo")
                            .stream().filter(c -> c.getType() == net.neoforged.fml.config.ModConfig.Type.SERVER)
                            .findFirst();
            // No server config is registered for the mod id, so there is nothing to reload.
            if (mc.isEmpty()) {
                src.sendFailure(Component.literal("No DordaZo server config found."));
                return 0;
            }
            net.neoforged.fml.config.IConfigSpec.ILoadedConfig loaded = mc.get().getLoadedConfig();
            // The config exists but has not been loaded yet, so there is no live object to
            // overwrite.
            if (loaded == null) {
                src.sendFailure(Component.literal("Server config is not loaded yet."));
                return 0;
            }
            // Re-parse the config file, correct it if needed, replace the loaded
            // contents with it, then hand it back to the spec via acceptConfig().
            com.electronwill.nightconfig.core.CommentedConfig fresh =
                    (com.electronwill.nightconfig.core.CommentedConfig)
                            com.electronwill.nightconfig.toml.TomlFormat.instance().createParser()
                                    .parse(mc.get().getFullPath(), com.electronwill.nightconfig.core.file.FileNotFoundAction.THROW_ERROR);
            // correct() is applied only when the fresh file fails the spec's check, so
            // acceptConfig below receives contents that satisfy the spec.
            if (!mc.get().getSpec().isCorrect(fresh)) {
                mc.get().getSpec().correct(fresh);
            }
            // Clearing before putAll means keys deleted from the file do not survive in the live
            // config alongside the new values.
            loaded.config().clear();
            loaded.config().putAll(fresh);
            mc.get().getSpec().acceptConfig(loaded);
            // WeatherConfig.rebuild runs only after the spec has accepted the new contents; called
            // earlier, it would not be working from the reloaded values.
            com.dordazo.config.WeatherConfig.rebuild();
            src.sendSuccess(() -> Component.literal("DordaZo server config reloaded from disk."), true);
            return 1;
        } catch (Exception e) {
            src.sendFailure(Component.literal("Config reload failed: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Builds a multi-line status report and sends it to the sender only, since broadcast is false.
     */
    private static int debugState(CommandSourceStack src) {
        ServerLevel level = src.getLevel();
        WeatherManager mgr = WeatherManager.get(level);
        Vec3 p = src.getPosition();
        // "%n".formatted() turns into the platform line separator, and §6/§r switch chat colour to
        // gold and back.
        StringBuilder sb = new StringBuilder("§6DordaZo state§r%n".formatted());
        // The "anim" value is game time modulo 1,200,000 ticks; for example, game time 2,500,000
        // shows anim 100,000.
        sb.append(String.format("  gameTime      %d  (anim %d)%n",
                level.getGameTime(), level.getGameTime() % 1_200_000L));
        sb.append(String.format("  cloudScroll   %.1f, %.1f%n", mgr.debugScrollX(), mgr.debugScrollZ()));
        sb.append(String.format("  windDir       %.4f rad   speed %.4f b/t%n",
                mgr.windDir(), mgr.windSpeed()));
        sb.append(String.format("  wetness       %.3f%n", mgr.debugWetness()));
        sb.append(String.format("  cells %d   clouds %d   tornadoes %d%n",
                mgr.debugCellCount(), mgr.debugCloudCount(),
                mgr.tornadoSources().size()));
        // One line per cyclone. Peak and target winds are stored in m/s and shown in mph
        // (×2.23694), and eyeOpen is a fraction shown as a percentage.
        for (com.dordazo.weather.Cyclone cy : mgr.cyclones()) {
            sb.append(String.format("  cyclone cat %d  %.0f/%.0f mph  eye %.0f%% open  env %s  at %.0f,%.0f%n",
                    cy.category(), cy.peakWindMs * 2.23694f,
                    cy.targetWindMs * 2.23694f,
                    cy.eyeOpen * 100f, cy.env, cy.x, cy.z));
        }
        // Both values are sampled at the sender's x/z, and the legend for the numeric codes is
        // embedded in the text itself.
        sb.append(String.format("  warn level here: %d (0 none 1 watch 2 warn 3 emerg 4 cat)"
                        + "   eas status: %d (1-4 tornado, 5-9 tropical watch..cyclone cat)",
                mgr.warningLevelAt(level, p.x, p.z),
                mgr.easStatusAt(level, p.x, p.z)));
        String out = sb.toString();
        src.sendSuccess(() -> Component.literal(out), false);
        return 1;
    }

    /**
     * Spawns a tornado at the sender's x/z on the ground surface. Wind converts from mph to m/s;
     * for example, 150 mph / 2.23694 ≈ 67.06 m/s. Returns 0 only if the entity type fails to
     * create an instance.
     */
    private static int spawnTornado(CommandSourceStack src, float width, float windMph, int style, boolean withCell) {
        ServerLevel level = src.getLevel();
        Vec3 pos = src.getPosition();
        float windMs = windMph / 2.23694f;
        WeatherManager mgr = WeatherManager.get(level);
        int bx = Mth.floor(pos.x), bz = Mth.floor(pos.z);
        // bx >> 4 and bz >> 4 are chunk coordinates. The heightmap is read only when that chunk is
        // present; otherwise the tornado is placed at sea level.
        int y = level.hasChunk(bx >> 4, bz >> 4)
                ? level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz)
                : level.getSeaLevel();
        TornadoEntity t = ModEntities.TORNADO.get().create(level);
        if (t == null) return 0;
        t.moveTo(pos.x, y, pos.z);
        // Style -1 (the default) draws a random value in 0 to 4, the same range the style argument
        // accepts.
        int useStyle = style >= 0 ? style : level.random.nextInt(5);
        t.initCommand(width, windMs, useStyle, 4800);
        // The parent cell is spawned at strength 1 and flagged as having produced a tornado, and
        // the link is set by cell id before the entity enters the world.
        if (withCell) {
            // Give the tornado its own parent supercell.
            WeatherCell cell = mgr.spawnSupercell(pos.x, pos.z, 1f, true);
            cell.spawnedTornado = true;
            t.setParentCell(cell.id);
        }
        // The entity is added to the level before requestInitialChunks is called on it.
        level.addFreshEntity(t);
        t.requestInitialChunks(level);
        // Name the storm's radius in the confirmation.
        final float stormR = withCell && !mgr.clouds().isEmpty()
                ? mgr.clouds().get(mgr.clouds().size() - 1).radius : 0f;
        final String stormNote = stormR > 0 ? String.format(", storm radius ~%.0f", stormR) : "";
        // The EF rating is derived from the peak wind in m/s, while the message echoes the mph
        // value that was typed.
        src.sendSuccess(() -> Component.literal(String.format("Spawned EF%d tornado — width ~%.0f blocks, peak %.0f mph%s",
                TornadoEntity.efFromPeakWind(windMs), width, windMph, stormNote)), true);
        return 1;
    }

    /**
     * A radius of -1 (plain "stop" or "stop global") stops tornadoes globally. Otherwise the stop
     * is centred on the sender's x/z. The number stopped is the command result, so stopping none
     * returns 0.
     */
    private static int stopTornadoes(CommandSourceStack src, int radius) {
        Vec3 p = src.getPosition();
        int stopped = WeatherManager.get(src.getLevel()).stopTornadoes(src.getLevel(), p.x, p.z, radius);
        final String where = radius < 0 ? "globally" : "within " + radius + " blocks";
        src.sendSuccess(() -> Component.literal("Stopped " + stopped + " tornado(es) " + where + "."), true);
        return stopped;
    }

    private static int setWeather(CommandSourceStack src, float rain) {
        WeatherManager mgr = WeatherManager.get(src.getLevel());
        // The 'auto' branch passes -1, which is the only value below 0 reaching here, since the
        // rain argument is bounded to 0..1.
        if (rain < 0f) {
            mgr.clearWetnessOverride();
            src.sendSuccess(() -> Component.literal("Sky returning to AUTOMATIC over the next minute"
                    + " — rainy and sunny days drift on their own from there."), true);
        } else {
            mgr.setWetnessOverride(rain);
            // Labels come from quarter bands; for example, 0.6 is not below 0.5 but is below 0.75,
            // so it reads "cloudy".
            final String desc = rain < 0.25f ? "clear/sunny" : rain < 0.5f ? "fair"
                    : rain < 0.75f ? "cloudy" : "overcast/rainy";
            src.sendSuccess(() -> Component.literal(String.format(
                    "Sky moving to %.2f (%s) over the next minute. Run '/dordazo weather auto' to resume automatic.", rain, desc)), true);
        }
        return 1;
    }

    /**
     * Turning aim mode on also aims immediately. aimAtPlayers returns {cells aimed, tornadoes
     * aimed}, which the message reports. Turning it off only clears the mode.
     */
    private static int setAimMode(CommandSourceStack src, boolean on) {
        WeatherManager mgr = WeatherManager.get(src.getLevel());
        mgr.setAimMode(on);
        if (on) {
            int[] n = mgr.aimAtPlayers(src.getLevel()); // aim right away as well
            src.sendSuccess(() -> Component.literal(String.format(
                    "Aim mode ON — storms and tornadoes will keep steering toward the nearest player (aimed %d cell(s), %d tornado(es) now).", n[0], n[1])), true);
        } else {
            src.sendSuccess(() -> Component.literal("Aim mode OFF — storms drift on the wind again."), true);
        }
        return 1;
    }

    /**
     * One-shot aim that leaves the aim mode setting unchanged. The result is cells plus tornadoes
     * aimed, so it is 0 when nothing was steered.
     */
    private static int aimToPlayer(CommandSourceStack src) {
        int[] n = WeatherManager.get(src.getLevel()).aimAtPlayers(src.getLevel());
        src.sendSuccess(() -> Component.literal(String.format(
                "Aimed %d cell(s) and %d tornado(es) at their nearest players.", n[0], n[1])), true);
        return n[0] + n[1];
    }

    /**
     * clearAll returns {cells, clouds, storm entities}. The entity count picks "entity" for
     * exactly 1 and "entities" otherwise, and the result is the sum of all three.
     */
    private static int clearAll(CommandSourceStack src) {
        int[] n = WeatherManager.get(src.getLevel()).clearAll(src.getLevel());
        src.sendSuccess(() -> Component.literal(String.format(
                "Cleared everything: %d cell(s), %d cloud(s), %d storm entit%s. Weather will regenerate.",
                n[0], n[1], n[2], n[2] == 1 ? "y" : "ies")), true);
        return n[0] + n[1] + n[2];
    }

    /** Cat 0-5 -> that category's target wind; -1 = no target given.
     *  "instant" forms a full cyclone, plain spawns a tropical depression. */
    private static int spawnCyclone(CommandSourceStack src, int cat, boolean instant) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        // A category becomes that category's target wind in m/s, while -1 stays -1. Outer and eye
        // radius are passed as -1 so the manager picks them.
        float target = cat >= 0 ? com.dordazo.weather.Cyclone.targetForCategory(cat) : -1f;
        return spawnCyclone(src, target, instant, -1f, -1f);
    }

    /** Custom build: /dordazo cyclone custom <widthBlocks> <windMph> <eyeWidthBlocks> [instant].
     *  Diameters in blocks, windspeed in mph (converted to m/s here). */
    private static int spawnCycloneCustom(CommandContext<CommandSourceStack> ctx, boolean instant)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        // Diameters halve to radii; mph -> m/s.
        float outerR = IntegerArgumentType.getInteger(ctx, "width") * 0.5f;
        // Widths are diameters in blocks, halved to radii. For example, width 20000, 150 mph and
        // eyeWidth 400 give outerR 10000, targetMs ≈ 67.06 and eyeR 200.
        float targetMs = (float) (FloatArgumentType.getFloat(ctx, "windMph") / 2.23694);
        float eyeR = IntegerArgumentType.getInteger(ctx, "eyeWidth") * 0.5f;
        return spawnCyclone(ctx.getSource(), targetMs, instant, outerR, eyeR);
    }

    /** Negative targetMs, outerR or eyeR leave the choice to the weather manager. */
    private static int spawnCyclone(CommandSourceStack src, float targetMs, boolean instant,
                                    float outerR, float eyeR)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        // Needs a player source, because the manager places the cyclone relative to that player.
        // From the console, getPlayerOrException throws a CommandSyntaxException that Brigadier
        // reports.
        ServerPlayer player = src.getPlayerOrException();
        ServerLevel level = src.getLevel();
        WeatherManager mgr = WeatherManager.get(level);
        // A false return means the manager would not place the cyclone, and the failure message
        // points to the instant category form instead.
        if (!mgr.spawnCyclone(level, player, targetMs, instant, outerR, eyeR)) {
            src.sendFailure(Component.literal("No warm ocean within reach to form a cyclone over."
                    + " (Use '... <category> instant' to force one anywhere.)"));
            return 0;
        }
        // Report on the cyclone that was just added.
        com.dordazo.weather.Cyclone c = mgr.cyclones().get(mgr.cyclones().size() - 1);
        final String what = instant ? "Cyclone" : "Tropical depression";
        // Distance is the horizontal hypot from the player, and radii are doubled back into
        // diameters. Speed is scaled by 20 ticks per second and then by 2.23694; for example,
        // speed 0.1 shows as about 4.5 mph.
        src.sendSuccess(() -> Component.literal(String.format(
                "%s seeded %.0f blocks out — footprint %.0f wide, target %.0f mph (cat %d), eye %.0f across."
                        + " It moves at ~%.0f mph; watch the radar.",
                what, Math.hypot(c.x - player.getX(), c.z - player.getZ()),
                c.outerRadius * 2f, c.targetWindMs * 2.23694f,
                com.dordazo.weather.Cyclone.categoryFromWind(c.targetWindMs),
                c.eyeRadius * 2f,
                c.speed * 20.0 * 2.23694)), true);
        return 1;
    }

    /**
     * Requires a player source, like the cyclone command. The manager decides placement relative
     * to that player, and a false return gives result 0.
     */
    private static int spawnSquall(CommandSourceStack src) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        ServerPlayer player = src.getPlayerOrException();
        ServerLevel level = src.getLevel();
        WeatherManager mgr = WeatherManager.get(level);
        if (!mgr.spawnSquall(level, player)) {
            src.sendFailure(Component.literal("Could not place a squall line."));
            return 0;
        }
        src.sendSuccess(() -> Component.literal("Squall line inbound."), true);
        return 1;
    }

    /**
     * The strength passed to spawnSupercell is random in [0.45, 1.0); for example, nextFloat 0.5
     * gives 0.725. The cell is centred on the sender's x/z.
     */
    private static int spawnSupercell(CommandSourceStack src, boolean instant) {
        ServerLevel level = src.getLevel();
        Vec3 pos = src.getPosition();
        // instant = a mature storm right here; otherwise a fresh young cell that
        // builds up on its own.
        WeatherCell cell = WeatherManager.get(level).spawnSupercell(pos.x, pos.z, 0.45f + level.random.nextFloat() * 0.55f, instant);
        // For a natural cell, age and intensity are reset after spawning, overriding whatever
        // spawnSupercell set, so the storm starts young at 0.15 intensity.
        if (!instant) {
            cell.age = 0;
            cell.intensity = 0.15f;
        }
        src.sendSuccess(() -> Component.literal(instant
                ? "Spawned a supercell overhead — a tornado may drop shortly."
                : "A supercell is forming overhead — give it a few minutes."), true);
        return 1;
    }

    /**
     * Samples the atmosphere at the block containing the sender's position and replies to the
     * sender only.
     */
    private static int readout(CommandSourceStack src) {
        ServerLevel level = src.getLevel();
        BlockPos pos = BlockPos.containing(src.getPosition());
        Atmosphere.Reading r = Atmosphere.sample(level, pos);
        src.sendSuccess(() -> Component.literal(String.format(
                "Temp %.1f°C  Humidity %.0f%%  Pressure %.1f hPa",
                r.temperatureC(), r.humidityPct(), r.pressureHpa())), false);
        return 1;
    }
}

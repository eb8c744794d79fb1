/* The mod's jobs as the host runs them, the cape services served by the cape server. */
package xyz.jaltator.capes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import javax.imageio.ImageIO;

import host.CapeServer;
import host.Loader;
import net.fabricmc.api.ClientModInitializer;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_742;
import net.minecraft.class_8685;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xyz.jaltator.capes.cape.CapeLoader;
import xyz.jaltator.capes.config.CapesConfig;

class CapesTest {
    /**
     * The file GsonConfigSerializer reads and writes for the config named janedoes-capes, relative
     * to the working directory.
     */
    static final Path CONFIG = Path.of("config/janedoes-capes.json");
    /**
     * One client for all tests; each join replaces its player list.
     */
    static final class_310 CLIENT = class_310.method_1551();

    @BeforeAll
    static void startCapeServer() throws Exception {
        // CapeServer names in its certificate only the host folders present when it starts, so
        // these folders are made first; hosts that store creates later are left out of it.
        for (String host : "api.janedoe.example dl.labymod.net api.cosmetica.cc api.minecraftcapes.net img".split(" ")) {
            Files.createDirectories(Path.of("capes", host));
        }
        // A blank 64x32 image; store copies it for every stored cape, and the height of 32 is what
        // the first priority test reads back from the texture.
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB), "png", Path.of("capes/img/cape").toFile());
        // The port comes from the standard https.proxyPort property, which Java's default proxy
        // selector uses for https connections; main returns once its accept thread is started, so
        // the server keeps running for all tests.
        CapeServer.main(new String[] {"capes", System.getProperty("https.proxyPort")});
    }

    @BeforeEach
    void startClient() throws Exception {
        // Deleting the file makes the next start write and load the defaults; without it, a value
        // saved in one test, such as priorityCloaksPlus 1, would carry into later ones.
        Files.deleteIfExists(CONFIG);
        // Each start makes a new entrypoint instance, and the AutoConfig stub replaces the
        // registered holder, so the config is read again.
        Loader.<ClientModInitializer>entrypoint("client").onInitializeClient();
    }

    /**
     * The name is the first 8 characters of the id, so services keyed by name also get a path no
     * other player shares.
     */
    static GameProfile player() {
        UUID id = UUID.randomUUID();
        return new GameProfile(id, id.toString().substring(0, 8));
    }

    /**
     * Only the first text is used, written as the body; Files.copy throws if the target exists, so
     * each copied path must be new. A query such as ?image=true stays part of the file name,
     * matching how CapeServer resolves the request.
     */
    static void store(String file, String... text) throws Exception {
        Path path = Path.of("capes", file);
        Files.createDirectories(path.getParent());
        if (text.length > 0) Files.writeString(path, text[0]);
        else Files.copy(Path.of("capes/img/cape"), path);
    }

    /** Polls as each frame does, then runs the queued tasks; gives the source named in a well formed cape id. */
    static String cape(GameProfile player) throws Exception {
        // Up to 150 polls 30 ms apart, about 4.5 s, stop at the first id found; null means none
        // came in that time. runTasks then does the work queued with CLIENT.execute. For an id
        // such as janedoes-capes:cape_cosmetica_<id without dashes> the two replaces leave
        // cosmetica.
        class_2960 cape = null;
        for (int frame = 0; frame < 150 && cape == null; frame++, Thread.sleep(30)) cape = CapeLoader.getCapeByUuid(player.id());
        CLIENT.runTasks();
        return cape == null ? null : cape.toString().replace("janedoes-capes:cape_", "").replace("_" + player.id().toString().replace("-", ""), "");
    }

    @Test
    void clientStartWritesTheDefaultsThenReadsTheFile() throws Exception {
        // The defaults file written at the start must contain "priorityLabyMod": 2 in Gson's
        // pretty form, or the replace changes nothing and the check below fails.
        Files.writeString(CONFIG, Files.readString(CONFIG).replace("\"priorityLabyMod\": 2", "\"priorityLabyMod\": 5"));
        Loader.<ClientModInitializer>entrypoint("client").onInitializeClient();
        assertEquals(5, CapesMod.CONFIG.priorityLabyMod);
        assertSame(CapesMod.CONFIG, CapesConfig.get());
    }

    @Test
    void findsEachPlayersCapeFromTheFirstSourceInPriorityOrder() throws Exception {
        // Set in memory only, without save; the file is reset by the next test's start.
        CapesMod.CONFIG.priorityCloaksPlus = 1;
        GameProfile alex = player(), steve = player();
        store("dl.labymod.net/capes/" + alex.id());
        store("161.35.130.99/capes/" + alex.name() + ".png");
        store("api.janedoe.example/capes/norisk/" + steve.id() + "?image=true");
        store("161.35.130.99/capes/" + steve.name() + ".png");
        CLIENT.join(alex, steve);
        // Right after join the first lookup gives null; the cape is found only by a later poll.
        assertNull(CapeLoader.getCapeByUuid(alex.id()));
        assertEquals("cloaksplus", cape(alex));
        assertEquals("norisk", cape(steve)); // equal priorities: declaration order
        // The registered texture holds the stored 64x32 image, so its height is 32.
        assertEquals(32, CLIENT.method_1531().method_4619(CapeLoader.getCapeByUuid(alex.id())).method_4525().method_4323());
    }

    @Test
    void skipsDisabledAndFailedSourcesAndReadsEachJsonKey() throws Exception {
        // Disabling NoRisk makes the stored NoRisk image for failed go unused.
        CapesMod.CONFIG.enableNoRisk = false;
        GameProfile failed = player(), blank = player(), json = player();
        store("api.janedoe.example/capes/norisk/" + failed.id() + "?image=true");
        // The class_1011 stub throws on a body ImageIO can't read, so this source fails and later
        // ones are tried.
        store("dl.labymod.net/capes/" + failed.id(), "not an image"); // then OptiFine: 404
        // For failed the cape key names the stored image and capeUrl a missing file; for blank the
        // cape value is only a space while capeUrl names the image; both must come out as
        // cosmetica.
        store("api.cosmetica.cc/v2/get/info?uuid=" + failed.id(), "{cape: 'http://img/cape', capeUrl: 'http://img/none'}");
        store("api.cosmetica.cc/v2/get/info?uuid=" + blank.id(), "{cape: ' ', capeUrl: 'http://img/cape'}");
        // This service's path uses the id without dashes.
        store("api.minecraftcapes.net/profile/" + json.id().toString().replace("-", ""), "{cape: 'http://img/none', imageUrl: 'http://img/cape'}");
        CLIENT.join(failed, blank, json);
        assertEquals("cosmetica", cape(failed));
        assertEquals("cosmetica", cape(blank));
        assertEquals("minecraftcapes", cape(json));
    }

    @Test
    void modMenuScreenClearsTheCacheAndSavesEditsWithinBounds() throws Exception {
        GameProfile alex = player();
        CLIENT.join(alex);
        // No files stored yet, so this waits the full polling time and finds nothing.
        assertNull(cape(alex));
        store("s.optifine.net/capes/" + alex.name() + ".png");
        store("161.35.130.99/capes/" + alex.name() + ".png");
        assertNull(cape(alex)); // capeless until the cache is cleared
        class_437 parent = new class_437("Title screen");
        class_437 screen = new CapesModMenuEntry().getModConfigScreenFactory().create(parent);
        // The default priority 6 is shown with its bounds 1..6, followed by its tooltip line.
        assertTrue(screen.toString().contains("Cloaks+ priority (priorityCloaksPlus): 6 [1..6]\n      1 is first"));
        // Traced: 1 is accepted; 7 is above the maximum 6 and an empty value fails to parse, so
        // both are refused and the pending edit stays 1.
        screen.type("priorityCloaksPlus=1");
        screen.type("priorityCloaksPlus=7");
        screen.type("priorityCloaksPlus=");
        // save writes the pending edits to the config, saves the file and returns the parent
        // screen.
        assertSame(parent, screen.type("save"));
        assertTrue(Files.readString(CONFIG).contains("\"priorityCloaksPlus\": 1"));
        // The cape is now found, so the earlier capeless result is no longer kept.
        assertEquals("cloaksplus", cape(alex));
    }

    @Test
    void mixinShowsTheCapeAsCapeAndElytraAndKeepsTheRest() throws Exception {
        GameProfile caped = player(), plain = player();
        store("dl.labymod.net/capes/" + caped.id());
        CLIENT.join(caped, plain);
        cape(caped);
        class_8685 vanilla = new class_742(plain).method_52814(), skin = new class_742(caped).method_52814();
        // The plain player, with no stored cape, has nothing in this component.
        assertNull(vanilla.comp_1627());
        // The caped player's skin keeps the plain player's other components and carries the same
        // asset in both the second and third.
        assertEquals(new class_8685(vanilla.comp_1626(), skin.comp_1628(), skin.comp_1628(), vanilla.comp_1629(), vanilla.comp_1630()), skin);
        assertEquals(CapeLoader.getCapeByUuid(caped.id()), skin.comp_1627().comp_3627());
    }
}

/*
 * The host example, the game's part: starts the mod, joins a server with the players given as name:uuid and prints
 * their capes; lines on standard input go to the config screen, then the capes are printed again.
 */
package host;

import com.mojang.authlib.GameProfile;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.class_1011;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_742;
import net.minecraft.class_8685;

public class Main {
    public static void main(String[] args) throws Exception {
        Loader.<ClientModInitializer>entrypoint("client").onInitializeClient();
        List<class_742> players = new ArrayList<>();
        for (String arg : args) players.add(new class_742(new GameProfile(UUID.fromString(arg.split(":")[1]), arg.split(":")[0])));
        class_310.method_1551().join(players.stream().map(player -> player.profile).toArray(GameProfile[]::new));
        render(players);
        if (System.in.available() > 0) {
            class_437 screen = Loader.<ModMenuApi>entrypoint("modmenu").getModConfigScreenFactory().create(new class_437("Title screen"));
            System.out.println(screen);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; ) System.out.println("> " + line + "\n" + (screen = screen.type(line)));
            render(players);
        }
    }

    /** Renders frames, as the game does, until each player shows a cape or 5 s pass. */
    static void render(List<class_742> players) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && players.stream().anyMatch(player -> player.method_52814().comp_1627() == null)) {
            Thread.sleep(50);
            class_310.method_1551().runTasks();
        }
        class_310.method_1551().runTasks();
        for (class_742 player : players) {
            class_8685 skin = player.method_52814();
            String cape = "none";
            if (skin.comp_1627() != null) {
                class_1011 image = class_310.method_1551().method_1531().method_4619(skin.comp_1627().comp_3627()).method_4525();
                cape = skin.comp_1627().comp_3627() + " (" + image.method_4307() + "x" + image.method_4323() + ")";
            }
            System.out.println(player.profile.name() + ": cape " + cape + ", elytra " + (skin.comp_1628() == null ? "none" : skin.comp_1628().comp_3627()));
        }
    }
}

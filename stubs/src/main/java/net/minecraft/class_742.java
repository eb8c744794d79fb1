/* Stand-in for Minecraft's client player: its vanilla skin has no cape. */
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

public class class_742 {
    public final GameProfile profile;

    public class_742(GameProfile profile) { this.profile = profile; }
    public UUID method_5667() { return profile.id(); }

    public class_8685 method_52814() {
        class_2960 steve = class_2960.method_60655("minecraft", "steve");
        return new class_8685(new class_12079.class_12080(steve, steve), null, null, "wide", true);
    }
}

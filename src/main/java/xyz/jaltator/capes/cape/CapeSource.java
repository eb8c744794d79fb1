/*
 * Each constant is one cape source. It builds a request address from a player's profile, says
 * whether the reply is an image or JSON, and reads its on/off switch and priority from the live
 * config on every call. CapeLoader walks the list from byPriority and skips any source
 * whose getUrl returns null.
 */
package xyz.jaltator.capes.cape;

import com.mojang.authlib.GameProfile;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import xyz.jaltator.capes.config.CapesConfig;

public enum CapeSource {

    NORISK {
        @Override
        public String getUrl(GameProfile profile) {
            // Read on every call, so a changed toggle applies to the next fetch.
            if (!CapesConfig.get().enableNoRisk) return null;
            String uuid = withDashes(profile.id());
            return "https://api.janedoe.example/capes/norisk/" + uuid + "?image=true";
        }

        @Override
        public CapeResponseType getResponseType() { return CapeResponseType.IMAGE; }

        @Override
        public int getPriority() { return CapesConfig.get().priorityNoRisk; }
    },

    LABYMOD {
        @Override
        public String getUrl(GameProfile profile) {
            if (!CapesConfig.get().enableLabyMod) return null;
            // UUID.toString already gives the dashed form here.
            return "https://dl.labymod.net/capes/" + profile.id();
        }

        @Override
        public CapeResponseType getResponseType() { return CapeResponseType.IMAGE; }

        @Override
        public int getPriority() { return CapesConfig.get().priorityLabyMod; }
    },

    OPTIFINE {
        @Override
        public String getUrl(GameProfile profile) {
            if (!CapesConfig.get().enableOptifine) return null;
            // Keyed by player name rather than by uuid, as is CLOAKSPLUS.
            return "http://s.optifine.net/capes/" + profile.name() + ".png";
        }

        @Override
        public CapeResponseType getResponseType() { return CapeResponseType.IMAGE; }

        @Override
        public int getPriority() { return CapesConfig.get().priorityOptifine; }
    },

    COSMETICA {
        @Override
        public String getUrl(GameProfile profile) {
            if (!CapesConfig.get().enableCosmetica) return null;
            // Returns JSON: {"cape": "image_url", ...}
            return "https://api.cosmetica.cc/v2/get/info?uuid=" + profile.id();
        }

        @Override
        public CapeResponseType getResponseType() { return CapeResponseType.JSON; }

        @Override
        public int getPriority() { return CapesConfig.get().priorityCosmetica; }
    },

    MINECRAFTCAPES {
        @Override
        public String getUrl(GameProfile profile) {
            if (!CapesConfig.get().enableMinecraftCapesMod) return null;
            // MinecraftCapes mod API - returns JSON: {"imageUrl": "..."}
            // UUID is sent without dashes
            String uuidNoDashes = profile.id().toString().replace("-", "");
            return "https://api.minecraftcapes.net/profile/" + uuidNoDashes;
        }

        @Override
        public CapeResponseType getResponseType() { return CapeResponseType.JSON; }

        @Override
        public int getPriority() { return CapesConfig.get().priorityMinecraftCapesMod; }
    },

    CLOAKSPLUS {
        @Override
        public String getUrl(GameProfile profile) {
            if (!CapesConfig.get().enableCloaksPlus) return null;
            return "http://161.35.130.99/capes/" + profile.name() + ".png";
        }

        @Override
        public CapeResponseType getResponseType() { return CapeResponseType.IMAGE; }

        @Override
        public int getPriority() { return CapesConfig.get().priorityCloaksPlus; }
    };

    /**
     * Picks the branch in CapeLoader.fetchCape: an IMAGE reply is decoded directly, while a JSON
     * reply is first read for an image address.
     */
    public enum CapeResponseType { IMAGE, JSON }

    /** Returns the URL to fetch the cape from, or null if disabled or unavailable. */
    public abstract String getUrl(GameProfile profile);

    /** Whether the response is a direct image or a JSON object containing a URL. */
    public abstract CapeResponseType getResponseType();

    /** 1 = highest priority, 6 = lowest. */
    public abstract int getPriority();

    /** Sorted by priority (1 first). */
    public static List<CapeSource> byPriority() {
        // Returns every constant, switched off or not; disabled ones are dropped later when getUrl
        // returns null. The sort is stable, so equal priorities keep declaration order: if NORISK
        // and OPTIFINE both have priority 1, NORISK comes first, then OPTIFINE, then LABYMOD at 2.
        return Arrays.stream(values())
                .sorted(Comparator.comparingInt(CapeSource::getPriority))
                .toList();
    }

    /**
     * Gives the dashed form, for example 123e4567-e89b-12d3-a456-426614174000, and an empty string
     * for a null uuid instead of throwing.
     */
    public static String withDashes(UUID uuid) {
        return uuid != null ? uuid.toString() : "";
    }
}

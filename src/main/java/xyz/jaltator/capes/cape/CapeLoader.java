/*
 * Finds and caches one cape texture per player uuid for the session. getCapeByUuid is polled: its
 * first call for a uuid starts a background fetchCape, and it returns null until that fetch has
 * cached an id. fetchCape tries the CapeSource values in priority order, either fetching an image
 * directly or first reading an image address from a JSON reply. Its concurrent collections are
 * shared with pool threads and hold found ids, fetches in flight, and uuids that no source could
 * serve.
 */
package xyz.jaltator.capes.cape;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_640;

import xyz.jaltator.capes.CapesMod;

public class CapeLoader {

    private static final Map<UUID, class_2960> CAPE_CACHE = new ConcurrentHashMap<>();
    private static final Set<UUID> LOADING = ConcurrentHashMap.newKeySet();

    /**
     * Returns the cape for a UUID from the cache, or starts an async load and returns null.
     * Returns null if no cape is found after all sources have been tried.
     */
    public static class_2960 getCapeByUuid(UUID uuid) {
        if (uuid == null) return null;
        if (CAPE_CACHE.containsKey(uuid)) return CAPE_CACHE.get(uuid);
        // Permanently no cape - skip retrying this session
        if (NO_CAPE.contains(uuid)) return null;
        // Start loading if not already in progress
        if (LOADING.add(uuid)) {
            class_310 mc = class_310.method_1551();
            if (mc.method_1562() != null) {
                class_640 entry = mc.method_1562().method_2871(uuid);
                if (entry != null) {
                    GameProfile profile = entry.method_2966();
                    // Runs on the common pool; fetchCape removes the uuid from LOADING itself when
                    // it finishes, whatever the outcome.
                    CompletableFuture.runAsync(() -> fetchCape(profile));
                } else {
                    // No fetch was started, so the uuid is released and a later poll can retry.
                    LOADING.remove(uuid);
                }
            } else {
                LOADING.remove(uuid);
            }
        }
        return null;
    }

    /**
     * Filled only after every source has failed for a uuid; emptied only by clearCache.
     */
    private static final Set<UUID> NO_CAPE = ConcurrentHashMap.newKeySet();

    public static void clearCache() {
        CAPE_CACHE.clear();
        NO_CAPE.clear();
        LOADING.clear();
    }

    /**
     * A source that throws is logged at debug level and the next one is tried, and the first
     * non-null id is cached and ends the walk. With default priorities, if NORISK answers with a
     * non-200 status, fetchImageCape gives null and LABYMOD is tried next.
     */
    private static void fetchCape(GameProfile profile) {
        try {
            for (CapeSource source : CapeSource.byPriority()) {
                String rawUrl = source.getUrl(profile);
                if (rawUrl == null) continue;

                try {
                    class_2960 id = switch (source.getResponseType()) {
                        case IMAGE -> fetchImageCape(profile, source, rawUrl);
                        case JSON  -> {
                            String imageUrl = resolveJsonCapeUrl(source, rawUrl);
                            yield imageUrl != null ? fetchImageCape(profile, source, imageUrl) : null;
                        }
                    };
                    if (id != null) {
                        CAPE_CACHE.put(profile.id(), id);
                        CapesMod.LOGGER.info("[Capes] {} cape loaded for {}", source.name(), profile.name());
                        return;
                    }
                } catch (Exception e) {
                    CapesMod.LOGGER.debug("[Capes] {} failed for {}: {}", source.name(), profile.name(), e.getMessage());
                }
            }
            // All sources tried, no cape found
            NO_CAPE.add(profile.id());
            CapesMod.LOGGER.debug("[Capes] No cape found for {}", profile.name());
        } finally {
            // Kept in finally so an unexpected exception still clears LOADING; otherwise the uuid
            // would stay marked as in flight and never be fetched again.
            LOADING.remove(profile.id());
        }
    }

    /**
     * Downloads and decodes the image with 5000 ms connect and read timeouts and accepts only a
     * 200 reply; any exception, or a 0 from method_4307 or method_4323, gives null.
     */
    private static class_2960 fetchImageCape(GameProfile profile, CapeSource source, String urlStr) {
        try {
            URL url = URI.create(urlStr).toURL();
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestProperty("User-Agent", "JaneDoe-Capes/1.0");
            conn.connect();

            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;

            try (InputStream is = conn.getInputStream()) {
                class_1011 img = class_1011.method_4309(is);
                if (img.method_4307() == 0 || img.method_4323() == 0) return null;

                // Unique per source and player: COSMETICA with uuid
                // 123e4567-e89b-12d3-a456-426614174000 gives
                // cape_cosmetica_123e4567e89b12d3a456426614174000.
                String texId = "cape_" + source.name().toLowerCase() + "_" + profile.id().toString().replace("-", "");
                class_2960 identifier = class_2960.method_60655(CapesMod.MOD_ID, texId);

                // Registration is queued through execute instead of done on this pool thread, so
                // the identifier is returned, and cached by fetchCape, before the queued step has
                // run.
                class_310.method_1551().execute(() -> {
                    class_1043 texture = new class_1043(() -> "cape:" + texId, img);
                    class_310.method_1551().method_1531().method_4616(identifier, texture);
                });
                return identifier;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the first usable image address, checking the source's own key first and then the
     * generic keys in array order. For example, a COSMETICA reply with a blank cape and a filled
     * capeUrl falls through to the generic loop and returns the capeUrl value.
     */
    private static String resolveJsonCapeUrl(CapeSource source, String apiUrl) {
        try {
            URL url = URI.create(apiUrl).toURL();
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestProperty("User-Agent", "JaneDoe-Capes/1.0");
            conn.connect();

            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;

            try (InputStream is = conn.getInputStream()) {
                String body = new String(is.readAllBytes());
                JsonObject json = JsonParser.parseString(body).getAsJsonObject();

                // Cosmetica API: {"cape": "url", ...}
                if (source == CapeSource.COSMETICA && json.has("cape") && !json.get("cape").isJsonNull()) {
                    String val = json.get("cape").getAsString();
                    if (!val.isBlank()) return val;
                }
                // MinecraftCapes API: {"imageUrl": "...", ...}
                if (source == CapeSource.MINECRAFTCAPES && json.has("imageUrl")
                        && !json.get("imageUrl").isJsonNull()) {
                    return json.get("imageUrl").getAsString();
                }
                // Generic camelCase and snake_case variants
                for (String key : new String[]{"cape", "capeUrl", "cape_url", "url", "texture"}) {
                    if (json.has(key) && !json.get(key).isJsonNull()) {
                        String val = json.get(key).getAsString();
                        if (!val.isBlank()) return val;
                    }
                }
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }
}

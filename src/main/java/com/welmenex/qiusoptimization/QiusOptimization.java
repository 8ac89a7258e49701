/*
 * A Forge mod that runs periodic passes from server ticks. It rebuilds per-level lists of matching
 * block entities and living entities, merges item entities and caps them per chunk, and saves
 * small batches of chunks whose m_6344_ flag is set. In BOOST mode it also calls m_8119_ again on
 * nearby non-player living entities. A living-tick handler cancels some living ticks based on
 * distance to the nearest player. Every schedule reads the shared static tickCounter, which
 * advances once per server tick; saving also uses saveTickCounter. Loaded chunks and the chunk
 * save method are reached by reflection on the level's chunk map.
 */
package com.welmenex.qiusoptimization;

import com.mojang.logging.LogUtils;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

@Mod(QiusOptimization.MODID)
public class QiusOptimization {
    public static final String MODID = "qiusoptimization";
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Holds the mod's common settings. The static block defines each value with its default and
     * allowed range inside a push/pop section, and builds SPEC only after every value exists, so
     * all fields are set once this class loads.
     */
    public static class Config {
        private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

        public static ForgeConfigSpec.IntValue TILE_UPDATE_INTERVAL;
        public static ForgeConfigSpec.BooleanValue ENABLE_TILE_OPTIMIZATION;
        public static ForgeConfigSpec.EnumValue<EntityOptimizationMode> ENTITY_MODE;
        public static ForgeConfigSpec.IntValue ENTITY_NEAR_DISTANCE;
        public static ForgeConfigSpec.IntValue ENTITY_MID_DISTANCE;
        public static ForgeConfigSpec.IntValue ENTITY_FAR_INTERVAL;
        public static ForgeConfigSpec.IntValue ENTITY_EXTRA_TICK_INTERVAL;
        public static ForgeConfigSpec.IntValue MAX_EXTRA_ENTITY_TICKS;
        public static ForgeConfigSpec.DoubleValue TPS_THRESHOLD;
        public static ForgeConfigSpec.BooleanValue ENABLE_TPS_DOWNGRADE;

        public static ForgeConfigSpec.BooleanValue ENABLE_ITEM_MERGE;
        public static ForgeConfigSpec.IntValue ITEM_MERGE_RADIUS;
        public static ForgeConfigSpec.IntValue MAX_ITEMS_PER_CHUNK;
        public static ForgeConfigSpec.IntValue ITEM_MERGE_CHECK_INTERVAL;

        public static ForgeConfigSpec.BooleanValue ENABLE_STAGGERED_SAVING;
        public static ForgeConfigSpec.IntValue CHUNKS_PER_SAVE;
        public static ForgeConfigSpec.IntValue SAVE_INTERVAL;

        public static final ForgeConfigSpec SPEC;

        /**
         * PRESERVE makes onLivingTick return at once. REDUCE and BOOST each thin living ticks
         * beyond the near distance at their own rates, and only BOOST turns on
         * boostEntityPerformance.
         */
        public enum EntityOptimizationMode {
            REDUCE,
            PRESERVE,
            BOOST
        }

        static {
            BUILDER.comment("Performance Optimization Settings");
            BUILDER.push("optimization");
            TILE_UPDATE_INTERVAL = BUILDER
                    .defineInRange("tileUpdateInterval", 20, 5, 200);
            TPS_THRESHOLD = BUILDER
                    .defineInRange("tpsThreshold", 18.0, 10.0, 20.0);
            ENABLE_TILE_OPTIMIZATION = BUILDER
                    .define("enableTileOptimization", true);
            ENABLE_TPS_DOWNGRADE = BUILDER
                    .define("enableTPSDowngrade", true);
            BUILDER.pop();

            BUILDER.comment("Entity Optimization Settings");
            BUILDER.push("entity");
            ENTITY_MODE = BUILDER
                    .comment("Entity optimization mode: REDUCE (save CPU), PRESERVE (vanilla), BOOST (allocate more CPU to entities)")
                    .defineEnum("entityMode", EntityOptimizationMode.BOOST);
            // Near and mid are compared as squares against squared player distance, so 16 becomes
            // 256. The ranges allow mid to be at or below near; then the mid band is empty and
            // every entity past near follows the far rule.
            ENTITY_NEAR_DISTANCE = BUILDER
                    .comment("Near distance (blocks) for entity optimization, default 16")
                    .defineInRange("nearDistance", 16, 4, 64);
            ENTITY_MID_DISTANCE = BUILDER
                    .comment("Mid distance (blocks) for entity optimization, default 32")
                    .defineInRange("midDistance", 32, 8, 128);
            // Only REDUCE reads this; BOOST's far rate is fixed at 1 tick in 6.
            ENTITY_FAR_INTERVAL = BUILDER
                    .comment("Far entity AI update interval (ticks), default 10 (0.5s)")
                    .defineInRange("farInterval", 10, 1, 40);
            ENTITY_EXTRA_TICK_INTERVAL = BUILDER
                    .comment("Extra entity tick interval (ticks), default 4 (0.2s), 0=disable")
                    .defineInRange("extraTickInterval", 4, 0, 20);
            // Counted separately for each level within one call of boostEntityPerformance, not
            // across all levels.
            MAX_EXTRA_ENTITY_TICKS = BUILDER
                    .comment("Max extra entity ticks per tick, default 20")
                    .defineInRange("maxExtraEntityTicks", 20, 1, 100);
            BUILDER.pop();

            BUILDER.comment("Item Merge Settings");
            BUILDER.push("item_merge");
            ENABLE_ITEM_MERGE = BUILDER
                    .define("enableItemMerge", true);
            ITEM_MERGE_RADIUS = BUILDER
                    .defineInRange("itemMergeRadius", 3, 1, 10);
            MAX_ITEMS_PER_CHUNK = BUILDER
                    .defineInRange("maxItemsPerChunk", 50, 10, 200);
            ITEM_MERGE_CHECK_INTERVAL = BUILDER
                    .defineInRange("itemMergeCheckInterval", 40, 10, 100);
            BUILDER.pop();

            BUILDER.comment("Staggered Chunk Saving Settings");
            BUILDER.push("chunk_saving");
            ENABLE_STAGGERED_SAVING = BUILDER
                    .define("enableStaggeredSaving", true);
            CHUNKS_PER_SAVE = BUILDER
                    .defineInRange("chunksPerSave", 5, 1, 50);
            // Counts passes of onServerTick that reach the saving step, not raw server ticks; with
            // TPS downgrade on only every fifth tick gets there, so 200 means 1000 server ticks.
            SAVE_INTERVAL = BUILDER
                    .defineInRange("saveInterval", 200, 20, 400);
            BUILDER.pop();

            SPEC = BUILDER.build();
        }
    }

    /**
     * Advanced once per server tick before any gate. Every modulo schedule reads it, including
     * onLivingTick, so all entities see the same value within one tick.
     */
    private static int tickCounter = 0;
    private static int saveTickCounter = 0;
    /**
     * Filled per level by rebuildCaches, which clears both maps before refilling them, and emptied
     * on server start.
     */
    private static final Map<Level, List<BlockEntity>> tileCache = new ConcurrentHashMap<>();
    private static final Map<Level, List<Entity>> entityCache = new ConcurrentHashMap<>();

    /**
     * Reads the chunk map's private field f_140130_ by reflection and returns the map's values
     * view, so callers iterate in the map's own order. An empty list comes back when both tile
     * optimization and staggered saving are off, or after logging when any lookup or cast throws;
     * callers then just see no chunks.
     */
    @SuppressWarnings({"unchecked", "deprecation"})
    private static Iterable<ChunkHolder> getLoadedChunks(ServerLevel level) {
        if (!Config.ENABLE_TILE_OPTIMIZATION.get() && !Config.ENABLE_STAGGERED_SAVING.get()) {
            return Collections.emptyList();
        }
        try {
            ChunkMap chunkMap = level.m_7726_().f_8325_;
            Field mapField = chunkMap.getClass().getDeclaredField("f_140130_");
            mapField.setAccessible(true);
            Long2ObjectLinkedOpenHashMap<ChunkHolder> map = (Long2ObjectLinkedOpenHashMap<ChunkHolder>) mapField.get(chunkMap);
            return map.values();
        } catch (Exception e) {
            LOGGER.error("Failed to get loaded chunks via reflection", e);
            return Collections.emptyList();
        }
    }

    /**
     * Scans every player in the entity's level. With no players the result stays Double.MAX_VALUE,
     * which puts the entity in the far branch of onLivingTick and outside the boost range.
     */
    private static double getNearestPlayerDistSqr(Entity entity) {
        double minDist = Double.MAX_VALUE;
        for (Player player : entity.m_9236_().m_6907_()) {
            double dist = player.m_20280_(entity);
            if (dist < minDist) minDist = dist;
        }
        return minDist;
    }

    public QiusOptimization(FMLJavaModLoadingContext context) {
        IEventBus modEventBus = context.getModEventBus();
        context.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        modEventBus.addListener(this::commonSetup);
        MinecraftForge.EVENT_BUS.register(this);
        LOGGER.info("[QiusOptimization] 优化引擎已加载!");
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        LOGGER.info("HELLO FROM COMMON SETUP");
        LOGGER.info("=== QiusOptimization 配置 ===");
        LOGGER.info("Tile更新间隔: {} ticks", Config.TILE_UPDATE_INTERVAL.get());
        LOGGER.info("实体模式: {}", Config.ENTITY_MODE.get());
        LOGGER.info("TPS阈值: {}", Config.TPS_THRESHOLD.get());
        LOGGER.info("掉落物合并: {} (半径: {}, 每区块上限: {})",
                Config.ENABLE_ITEM_MERGE.get(),
                Config.ITEM_MERGE_RADIUS.get(),
                Config.MAX_ITEMS_PER_CHUNK.get());
        LOGGER.info("错峰保存: {} (每批: {}, 间隔: {})",
                Config.ENABLE_STAGGERED_SAVING.get(),
                Config.CHUNKS_PER_SAVE.get(),
                Config.SAVE_INTERVAL.get());
    }

    /**
     * Resetting both counters and caches makes each server start schedule from zero and drop
     * levels held from an earlier run.
     */
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("HELLO from server starting");
        tickCounter = 0;
        saveTickCounter = 0;
        tileCache.clear();
        entityCache.clear();
        LOGGER.info("§a[QiusOptimization] 优化引擎已激活!");
        LOGGER.info("§aTile间隔={}t, 实体模式={}, TPS阈值={}",
                Config.TILE_UPDATE_INTERVAL.get(),
                Config.ENTITY_MODE.get(),
                Config.TPS_THRESHOLD.get());
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase goes on, so tickCounter rises once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        tickCounter++;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        // With TPS downgrade on, only multiples of 5 go on, so each later modulo fires at the
        // common multiple: a tile interval of 20 still fires every 20 ticks, but 7 fires every 35.
        if (Config.ENABLE_TPS_DOWNGRADE.get() && (tickCounter % 5 != 0)) return;

        // Rebuild runs before processing so that on ticks where both fire, processing reads this
        // tick's lists.
        if (Config.ENABLE_TILE_OPTIMIZATION.get() &&
                tickCounter % Config.TILE_UPDATE_INTERVAL.get() == 0) {
            rebuildCaches(server);
        }

        if (Config.ENABLE_TILE_OPTIMIZATION.get() && tickCounter % 10 == 0) {
            processTileEntitiesOptimized(server);
        }

        if (Config.ENABLE_ITEM_MERGE.get() &&
                tickCounter % Config.ITEM_MERGE_CHECK_INTERVAL.get() == 0) {
            mergeItems(server);
        }

        // saveTickCounter resets only when a batch runs, so a smaller SAVE_INTERVAL takes effect
        // as soon as the count reaches it.
        if (Config.ENABLE_STAGGERED_SAVING.get()) {
            saveTickCounter++;
            if (saveTickCounter >= Config.SAVE_INTERVAL.get()) {
                saveTickCounter = 0;
                staggeredChunkSaving(server);
            }
        }

        // The check for an interval above 0 keeps the modulo from dividing by zero, since 0 is an
        // allowed value.
        if (Config.ENTITY_MODE.get() == Config.EntityOptimizationMode.BOOST &&
                Config.ENTITY_EXTRA_TICK_INTERVAL.get() > 0 &&
                tickCounter % Config.ENTITY_EXTRA_TICK_INTERVAL.get() == 0) {
            boostEntityPerformance(server);
        }
    }

    @SubscribeEvent
    public void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (Config.ENTITY_MODE.get() == Config.EntityOptimizationMode.PRESERVE) return;

        LivingEntity entity = event.getEntity();
        // Returns when m_5776_ on the entity's level is true, so only levels where it is false are
        // thinned.
        if (entity == null || entity.m_9236_().m_5776_()) return;

        double nearestDistSqr = getNearestPlayerDistSqr(entity);
        int nearDist = Config.ENTITY_NEAR_DISTANCE.get();
        int midDist = Config.ENTITY_MID_DISTANCE.get();

        // REDUCE leaves entities inside near alone. Between near and mid it lets ticks run only on
        // multiples of 4. Beyond mid it runs them only on multiples of ENTITY_FAR_INTERVAL; with
        // 10 that keeps 1 tick in 10.
        if (Config.ENTITY_MODE.get() == Config.EntityOptimizationMode.REDUCE) {
            if (nearestDistSqr < nearDist * nearDist) return;
            if (nearestDistSqr < midDist * midDist) {
                if (tickCounter % 4 != 0) event.setCanceled(true);
            } else {
                if (tickCounter % Config.ENTITY_FAR_INTERVAL.get() != 0) event.setCanceled(true);
            }
        } else if (Config.ENTITY_MODE.get() == Config.EntityOptimizationMode.BOOST) {
            if (nearestDistSqr < nearDist * nearDist) return;
            if (nearestDistSqr < midDist * midDist) {
                if (tickCounter % 3 != 0) event.setCanceled(true);
            } else {
                if (tickCounter % 6 != 0) event.setCanceled(true);
            }
        }
    }

    /**
     * For each server level, collects living non-player entities whose m_6084_ is true and orders
     * them nearest-player first. It then calls m_8119_ on up to MAX_EXTRA_ENTITY_TICKS of those
     * within mid distance.
     */
    private void boostEntityPerformance(MinecraftServer server) {
        int midDist = Config.ENTITY_MID_DISTANCE.get();
        int maxTicks = Config.MAX_EXTRA_ENTITY_TICKS.get();

        for (Level level : server.m_129785_()) {
            if (!(level instanceof ServerLevel serverLevel)) continue;

            List<LivingEntity> candidates = new ArrayList<>();
            for (Entity entity : serverLevel.m_8583_()) {
                // Players are left out: the server already ticks them, and an extra tick would run
                // their timers fast.
                if (entity instanceof LivingEntity living && !(entity instanceof Player) && entity.m_6084_()) {
                    candidates.add(living);
                }
            }
            if (candidates.isEmpty()) continue;

            // The comparator repeats the player scan on every comparison rather than storing
            // distances.
            candidates.sort((a, b) -> Double.compare(getNearestPlayerDistSqr(a), getNearestPlayerDistSqr(b)));

            int processed = 0;
            for (LivingEntity entity : candidates) {
                // With the list sorted ascending, entities past mid distance (over 1024 for mid
                // 32) sit at the end. Only calls that return normally count, so an entity that
                // throws does not use up a slot.
                if (processed >= maxTicks) break;
                if (getNearestPlayerDistSqr(entity) > midDist * midDist) continue;
                try {
                    entity.m_8119_();
                    processed++;
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Groups live item entities by the ChunkAccess that m_46865_ returns for their position, trims
     * each over-full group, then merges matching stacks into earlier entries of the group.
     */
    private void mergeItems(MinecraftServer server) {
        int maxItems = Config.MAX_ITEMS_PER_CHUNK.get();
        int radius = Config.ITEM_MERGE_RADIUS.get();

        for (Level level : server.m_129785_()) {
            if (!(level instanceof ServerLevel serverLevel)) continue;

            Map<ChunkAccess, List<ItemEntity>> chunkItems = new HashMap<>();
            for (Entity entity : serverLevel.m_8583_()) {
                // Items already removed, or whose stack m_41619_ reports, are neither counted
                // toward the cap nor merged.
                if (entity instanceof ItemEntity item && !item.m_213877_() && !item.m_32055_().m_41619_()) {
                    ChunkAccess chunk = serverLevel.m_46865_(entity.m_20183_());
                    chunkItems.computeIfAbsent(chunk, k -> new ArrayList<>()).add(item);
                }
            }

            for (Map.Entry<ChunkAccess, List<ItemEntity>> entry : chunkItems.entrySet()) {
                List<ItemEntity> items = entry.getValue();

                // With 60 items and a cap of 50, the list is sorted by m_32059_ descending, the
                // last 10 are discarded, and merging continues on a view of the first 50.
                if (items.size() > maxItems) {
                    items.sort((a, b) -> Long.compare(b.m_32059_(), a.m_32059_()));
                    for (int i = maxItems; i < items.size(); i++) {
                        items.get(i).m_142687_(Entity.RemovalReason.DISCARDED);
                    }
                    items = items.subList(0, maxItems);
                }

                // Each live outer item absorbs later live items that canMerge allows, as long as
                // the sum stays within outer's m_41741_ limit. With a limit of 64, an outer of 40
                // takes a 20 (total 60) but skips a following 10 (it would be 70). Absorbed items
                // are discarded, so they are skipped when their turn as outer comes.
                for (int i = 0; i < items.size(); i++) {
                    ItemEntity outer = items.get(i);
                    if (outer.m_213877_()) continue;
                    int totalCount = outer.m_32055_().m_41613_();
                    for (int j = i + 1; j < items.size(); j++) {
                        ItemEntity inner = items.get(j);
                        if (inner.m_213877_()) continue;
                        if (canMerge(outer, inner, radius)
                                && totalCount + inner.m_32055_().m_41613_() <= outer.m_32055_().m_41741_()) {
                            totalCount += inner.m_32055_().m_41613_();
                            inner.m_142687_(Entity.RemovalReason.DISCARDED);
                        }
                    }
                    // totalCount only grows within the limit, so this clamp changes something only
                    // when outer's starting count already exceeds it.
                    if (totalCount > outer.m_32055_().m_41741_()) {
                        totalCount = outer.m_32055_().m_41741_();
                    }
                    outer.m_32055_().m_41764_(totalCount);
                }
            }
        }
    }

    /**
     * Requires stacks accepted by ItemStack.m_41728_, equal m_32059_ values, and a horizontal
     * distance within radius. Height is ignored: radius 3 accepts dx 2, dz 2 (8 ≤ 9) at any height
     * gap but not dx 3, dz 1 (10).
     */
    private boolean canMerge(ItemEntity a, ItemEntity b, int radius) {
        if (!ItemStack.m_41728_(a.m_32055_(), b.m_32055_())) return false;
        if (a.m_32059_() != b.m_32059_()) return false;
        double dx = a.m_20185_() - b.m_20185_();
        double dz = a.m_20189_() - b.m_20189_();
        return dx * dx + dz * dz <= radius * radius;
    }

    /**
     * For each level, gathers loaded chunks whose m_6344_ is true and saves only the first
     * CHUNKS_PER_SAVE of them in chunk-map order.
     */
    private void staggeredChunkSaving(MinecraftServer server) {
        if (!Config.ENABLE_STAGGERED_SAVING.get()) return;
        int chunksPerSave = Config.CHUNKS_PER_SAVE.get();

        for (Level level : server.m_129785_()) {
            if (!(level instanceof ServerLevel serverLevel)) continue;
            List<LevelChunk> dirtyChunks = new ArrayList<>();

            for (var holder : getLoadedChunks(serverLevel)) {
                LevelChunk chunk = holder.m_140085_();
                if (chunk != null && chunk.m_6344_()) {
                    dirtyChunks.add(chunk);
                }
            }

            if (dirtyChunks.isEmpty()) continue;

            // With 12 flagged chunks and a batch of 5, five are saved now; because those lose
            // their flag, a later batch reaches the others.
            int toSave = Math.min(chunksPerSave, dirtyChunks.size());
            for (int i = 0; i < toSave; i++) {
                LevelChunk chunk = dirtyChunks.get(i);
                try {
                    // The chunk map's save, read by name like its chunk map field, writes the chunk
                    // and then clears its unsaved flag.
                    ChunkMap chunkMap = serverLevel.m_7726_().f_8325_;
                    Method save = chunkMap.getClass().getDeclaredMethod("m_140258_", ChunkAccess.class);
                    save.setAccessible(true);
                    save.invoke(chunkMap, chunk);
                } catch (Exception e) {
                    // A failure is logged with the chunk's position, and the loop goes on to the
                    // next chunk.
                    LOGGER.warn("Failed to save chunk at {}, {}",
                            chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_);
                }
            }
        }
    }

    /**
     * Replaces both caches with fresh lists for every server level on each call.
     */
    private void rebuildCaches(MinecraftServer server) {
        if (!Config.ENABLE_TILE_OPTIMIZATION.get()) {
            tileCache.clear();
            entityCache.clear();
            return;
        }
        tileCache.clear();
        entityCache.clear();

        for (Level level : server.m_129785_()) {
            if (!(level instanceof ServerLevel serverLevel)) continue;
            List<BlockEntity> tiles = new ArrayList<>();
            List<Entity> entities = new ArrayList<>();

            for (var holder : getLoadedChunks(serverLevel)) {
                LevelChunk chunk = holder.m_140085_();
                if (chunk == null) continue;

                // Only block entities that isModTile accepts are kept.
                for (Map.Entry<BlockPos, BlockEntity> entry : chunk.m_62954_().entrySet()) {
                    BlockEntity be = entry.getValue();
                    if (isModTile(be)) {
                        tiles.add(be);
                    }
                }

                // Scans every entity in the level once per loaded chunk. It keeps living entities
                // with m_6084_ true whose block coordinates, shifted right by 4, equal the chunk's
                // f_45578_ and f_45579_. The shift rounds toward negative infinity, so -1 maps to
                // -1 and 15 maps to 0.
                for (var entity : serverLevel.m_8583_()) {
                    if (entity.m_20183_().m_123341_() >> 4 == chunk.m_7697_().f_45578_ &&
                            entity.m_20183_().m_123343_() >> 4 == chunk.m_7697_().f_45579_) {
                        if (entity instanceof LivingEntity && entity.m_6084_()) {
                            entities.add(entity);
                        }
                    }
                }
            }
            // Both maps were cleared above, so a level missing from this pass has no entry
            // afterwards.
            tileCache.put(level, tiles);
            entityCache.put(level, entities);
        }
    }

    private void processTileEntitiesOptimized(MinecraftServer server) {
        for (Map.Entry<Level, List<BlockEntity>> entry : tileCache.entrySet()) {
            Level level = entry.getKey();
            if (level == null) continue;

            List<BlockEntity> tiles = entry.getValue();
            for (int i = 0; i < tiles.size(); i++) {
                BlockEntity be = tiles.get(i);
                if (be == null || be.m_58901_()) continue;
            }
        }
    }

    /**
     * Matches by fully qualified class name only, so a subclass declared in another package is not
     * matched even if it extends a class under these prefixes.
     */
    private boolean isModTile(BlockEntity be) {
        String className = be.getClass().getName();
        return className.startsWith("com.welmenex.") || className.startsWith("qiusoptimization.");
    }
}

/*
 * Loads the mod once through the stub host, with a config file written to disk first. Before each
 * test it resets every config value to its default, registers a fresh server with one level and a
 * player at (0.5, 0.5), and posts the server-starting event. Each test then runs server ticks and
 * checks the results through stderr text, config values, entity tick counts, item stacks, chunk
 * save flags and the mod's private static caches, which it reads by reflection. Distances in the
 * tests are measured from that player.
 */
package com.welmenex.qiusoptimization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.toml.TomlFormat;
import com.welmenex.qiusoptimization.QiusOptimization.Config;
import com.welmenex.qiusoptimization.QiusOptimization.Config.EntityOptimizationMode;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The mod loaded once, as the host loads it, then driven by the host's events and server ticks on a small level. */
class QiusOptimizationTest {
    /**
     * Captures everything written to stderr from loading onward. It is static and never cleared,
     * so text logged by earlier tests stays in it.
     */
    static final ByteArrayOutputStream log = new ByteArrayOutputStream();
    static FMLJavaModLoadingContext context;
    /**
     * Read right after loading, because each test's setup reloads the spec from an empty config
     * and puts every value back to its default.
     */
    static int radiusAtLoad;
    static EntityOptimizationMode modeAtLoad;

    /**
     * JUnit makes a new instance for each test, so each test gets its own server, level and
     * player.
     */
    MinecraftServer server = new MinecraftServer();
    ServerLevel level = new ServerLevel();
    Player player = new Player(level, 0.5, 0.5);

    /**
     * A subclass of BlockEntity. The tile test expects this one to be cached and a plain
     * BlockEntity in the same chunk not to be.
     */
    static class ModTile extends BlockEntity {
    }

    @BeforeAll
    static void loadMod() throws Exception {
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        Files.createDirectories(Path.of("config"));
        // The radius 7 is read, but the mode name FAST is not taken: the load test expects the
        // default BOOST.
        Files.writeString(Path.of("config/qiusoptimization-common.toml"),
                "[item_merge]\nitemMergeRadius = 7\n[entity]\nentityMode = \"FAST\"\n");
        context = Main.loadMod(QiusOptimization.class);
        radiusAtLoad = Config.ITEM_MERGE_RADIUS.get();
        modeAtLoad = Config.ENTITY_MODE.get();
    }

    @BeforeEach
    void startServer() {
        // An empty config gives every value null, so each falls back to its default. This also
        // undoes set calls made by the previous test.
        Config.SPEC.load(com.electronwill.nightconfig.core.Config.inMemory());
        server.levels.add(level);
        // The server is handed to the lifecycle hooks before the starting event, which the
        // server-starting test shows resets the mod's counters and caches.
        ServerLifecycleHooks.handleServerAboutToStart(server);
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent());
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer();
    }

    /**
     * Constructing the entity adds it to the given level, and age is set afterwards. The merge
     * test expects an item aged 7 next to age-0 stones to be left alone.
     */
    ItemEntity item(Level level, double x, double z, String name, int count, int age) {
        ItemEntity item = new ItemEntity(level, x, z, new ItemStack(name, count, 64));
        item.age = age;
        return item;
    }

    /**
     * Reads a private static map of the mod class by field name. The tests index it by level.
     */
    static Map<?, ?> cache(String name) throws ReflectiveOperationException {
        Field field = QiusOptimization.class.getDeclaredField(name);
        field.setAccessible(true);
        return (Map<?, ?>) field.get(null);
    }

    @Test
    void loadLogsAndReadsTheConfigFile() {
        assertTrue(log.toString(StandardCharsets.UTF_8).contains("[QiusOptimization] 优化引擎已加载!"));
        assertEquals(7, radiusAtLoad);
        assertEquals(EntityOptimizationMode.BOOST, modeAtLoad);
    }

    @Test
    void configTakesValidValuesInTheirSectionsAndKeepsDefaultsForTheRest() {
        // Worked through: nearDistance sits outside [entity], so its path does not match and it
        // stays 16. tpsThreshold "high" is not a double and stays 18.0. midDistance 999 is out of
        // range and stays 32. enableItemMerge = 1 is an integer, not a boolean, and stays true.
        // CHUNKS_PER_SAVE is absent and stays 5. Only tileUpdateInterval 40 and REDUCE are taken.
        Config.SPEC.load(TomlFormat.instance().createParser().parse("nearDistance = 20\n"
                + "[optimization]\ntileUpdateInterval = 40\ntpsThreshold = \"high\"\n"
                + "[entity]\nentityMode = \"REDUCE\"\nmidDistance = 999\n[item_merge]\nenableItemMerge = 1\n"));
        assertEquals(40, Config.TILE_UPDATE_INTERVAL.get());
        assertEquals(EntityOptimizationMode.REDUCE, Config.ENTITY_MODE.get());
        assertEquals(18.0, Config.TPS_THRESHOLD.get());
        assertEquals(32, Config.ENTITY_MID_DISTANCE.get());
        assertEquals(true, Config.ENABLE_ITEM_MERGE.get());
        assertEquals(16, Config.ENTITY_NEAR_DISTANCE.get());
        assertEquals(5, Config.CHUNKS_PER_SAVE.get());
    }

    @Test
    void commonSetupLogsTheConfigSummary() {
        context.getModEventBus().post(new FMLCommonSetupEvent());
        String logged = log.toString(StandardCharsets.UTF_8);
        assertTrue(logged.contains("HELLO FROM COMMON SETUP"));
        // The summary shows the defaults 3 and 50, not the file's radius 7, because setup reset
        // the spec before this test.
        assertTrue(logged.contains("掉落物合并: true (半径: 3, 每区块上限: 50)"));
    }

    @Test
    void serverStartingResetsTheCountersAndCaches() throws ReflectiveOperationException {
        item(level, 2.5, 2.5, "stone", 1, 0);
        item(level, 3.5, 2.5, "stone", 1, 0);
        tick(20);
        assertFalse(cache("tileCache").isEmpty());
        // After 20 ticks the merge count is halfway to the 40th tick, on which items join.
        // Restarting must zero that count, so the two stacks stay apart for 39 more ticks and join
        // on the 40th.
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent());
        assertTrue(log.toString(StandardCharsets.UTF_8).contains("HELLO from server starting"));
        assertTrue(cache("tileCache").isEmpty());
        tick(39);
        assertEquals(3, level.m_8583_().size());
        tick(1);
        assertEquals(2, level.m_8583_().size());
    }

    @Test
    void tickScheduleCountsEndPhasesAndGatesOnEveryFifthWithTpsDowngrade() {
        LivingEntity near = new LivingEntity(level, 8.5, 0.5);
        tick(20);
        // 21 is the 20 server-loop ticks plus one extra tick for the entity 8 blocks from the
        // player.
        assertEquals(21, near.ticksRun);
        Config.ENABLE_TPS_DOWNGRADE.set(false);
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent());
        // The starting event restarted the mod's counters, so this count is zeroed to line up with
        // them.
        near.ticksRun = 0;
        tick(20);
        // With TPS downgrade off, the same 20 ticks give five extra ticks instead of one.
        assertEquals(25, near.ticksRun);
    }

    @Test
    void tileOptimizationCachesModBlockEntitiesAndLivingEntitiesOfLoadedChunks() throws ReflectiveOperationException {
        LevelChunk chunk = level.m_46865_(new BlockPos(0, 0));
        BlockEntity modTile = new ModTile();
        chunk.m_62954_().put(new BlockPos(1, 1), modTile);
        chunk.m_62954_().put(new BlockPos(2, 1), new BlockEntity());
        LivingEntity inChunk = new LivingEntity(level, 5.5, 5.5);
        // Lies in chunk (6, 0), which was never loaded, so the entity cache is expected to leave
        // it out.
        new LivingEntity(level, 100.5, 0.5);
        // Items are not living entities and are expected in neither cache.
        item(level, 3.5, 3.5, "stone", 1, 0);
        tick(20);
        assertEquals(List.of(modTile), cache("tileCache").get(level));
        // Expected in level order, with the player first since it was made with the test.
        assertEquals(List.of(player, inChunk), cache("entityCache").get(level));
    }

    @Test
    void itemMergeJoinsLikeStacksIntoTheFirst() {
        ItemEntity first = item(level, 2.5, 2.5, "stone", 16, 0);
        item(level, 3.5, 2.5, "stone", 16, 0);
        item(level, 2.5, 4.5, "stone", 16, 0);
        tick(40);
        // The second item is 1 block away and the third 2, both within the default radius 3. So 16
        // + 16 + 16 = 48 ends in the first, and the other two are removed from the level.
        assertEquals(48, first.m_32055_().m_41613_());
        assertEquals(List.of(player, first), level.m_8583_());
    }

    @Test
    void itemMergeRefusesUnlikeStacksAndCapsEachChunkKeepingTheOldest() {
        ItemEntity first = item(level, 2.5, 2.5, "stone", 10, 0);
        // Expected to stay apart: 10 + 55 = 65 passes the max stack 64; dirt is another item; one
        // is aged 7; one is 4 blocks away at x 6.5; one is 3 blocks away at x -0.5 in chunk -1;
        // and one is an empty stack.
        List<ItemEntity> refused = List.of(item(level, 3, 2.5, "stone", 55, 0), item(level, 3, 2.5, "dirt", 5, 0),
                item(level, 3, 2.5, "stone", 5, 7), item(level, 6.5, 2.5, "stone", 5, 0),
                item(level, -0.5, 2.5, "stone", 5, 0), item(level, 3, 2.5, "stone", 0, 0));
        // Five more stones 0.5 blocks from the first do fit: 10 + 5 = 15, and this item is
        // removed.
        ItemEntity taken = item(level, 3, 2.5, "stone", 5, 0);
        List<ItemEntity> crowded = new ArrayList<>();
        // Twelve items with distinct names in chunk (6, 0), so none merge, aged 0 to 11.
        for (int age = 0; age < 12; age++) crowded.add(item(level, 100.5, 0.5, "stone" + age, 1, age));
        Config.MAX_ITEMS_PER_CHUNK.set(10);
        tick(40);
        assertEquals(15, first.m_32055_().m_41613_());
        assertTrue(taken.m_213877_());
        for (ItemEntity item : refused) assertFalse(item.m_213877_());
        assertEquals(List.of(5, 5, 5, 5, 0), refused.stream().skip(1).map(i -> i.m_32055_().m_41613_()).toList());
        // With the cap at 10, the 2 items over it go: those aged 0 and 1, leaving the ten with the
        // greatest ages.
        assertEquals(crowded.subList(2, 12), level.m_8583_().stream().filter(crowded::contains).toList());
    }

    @Test
    void staggeredSavingWritesChunksPerSaveAndLeavesTheRestForTheNextPass() {
        List<LevelChunk> chunks = new ArrayList<>();
        for (int x = 0; x < 7; x++) chunks.add(level.m_46865_(new BlockPos(x * 16, 0)));
        Config.ENABLE_TPS_DOWNGRADE.set(false);
        Config.SAVE_INTERVAL.set(20);
        tick(19);
        // Nothing is written before the 20th tick of the save interval.
        assertEquals(7, chunks.stream().filter(LevelChunk::m_6344_).count());
        tick(1);
        // The 20th tick writes the first 5 chunks, the default per-save count, in the order the
        // chunk map holds them. The last two wait.
        assertEquals(chunks.subList(5, 7), chunks.stream().filter(LevelChunk::m_6344_).toList());
        assertEquals(chunks.subList(0, 5), level.m_7726_().f_8325_.written);
        tick(20);
        // The next 20-tick interval writes the remaining two.
        assertEquals(0, chunks.stream().filter(LevelChunk::m_6344_).count());
    }

    @Test
    void boostGivesExtraTicksWithinMidDistanceCappedPerLevel() {
        Config.ENTITY_NEAR_DISTANCE.set(64);
        Config.MAX_EXTRA_ENTITY_TICKS.set(3);
        LivingEntity mid = new LivingEntity(level, 10.5, 0.5);
        LivingEntity beyond = new LivingEntity(level, 40.5, 0.5);
        ServerLevel other = new ServerLevel();
        server.levels.add(other);
        List<LivingEntity> crowd = List.of(new Player(other, 0.5, 0.5), new LivingEntity(other, 1.5, 0.5),
                new LivingEntity(other, 2.5, 0.5), new LivingEntity(other, 3.5, 0.5), new LivingEntity(other, 4.5, 0.5));
        tick(20);
        // With near distance 64, the entity 10 blocks away gets one extra tick. The one 40 blocks
        // away, beyond mid distance 32, gets none, and so does the player.
        assertEquals(List.of(20, 21, 20), List.of(player.ticksRun, mid.ticksRun, beyond.ticksRun));
        // In the other level the cap of 3 lets the entities 1, 2 and 3 blocks from its player take
        // one extra tick each, leaving the one 4 blocks away at 20.
        assertEquals(List.of(20, 21, 21, 21, 20), crowd.stream().map(e -> e.ticksRun).toList());
    }

    @Test
    void livingTicksAreThrottledByDistanceBandsPerModeButNotClientSide() {
        // With this at 0, the entity 8 blocks away is expected to run every one of the 60 ticks in
        // each mode.
        Config.ENTITY_EXTRA_TICK_INTERVAL.set(0);
        List<LivingEntity> bands = List.of(new LivingEntity(level, 8.5, 0.5), new LivingEntity(level, 24.5, 0.5),
                new LivingEntity(level, 40.5, 0.5));
        // Over 60 ticks at 8, 24 and 40 blocks: REDUCE runs the middle band 1 tick in 4 and the
        // far band 1 in 10, BOOST runs them 1 in 3 and 1 in 6, and PRESERVE runs all.
        Map<EntityOptimizationMode, List<Integer>> expected = Map.of(EntityOptimizationMode.REDUCE, List.of(60, 15, 6),
                EntityOptimizationMode.BOOST, List.of(60, 20, 10), EntityOptimizationMode.PRESERVE, List.of(60, 60, 60));
        for (EntityOptimizationMode mode : EntityOptimizationMode.values()) {
            Config.ENTITY_MODE.set(mode);
            // Restarting per mode zeroes the mod's counters, so each mode's 60 ticks start from
            // the same count.
            MinecraftForge.EVENT_BUS.post(new ServerStartingEvent());
            for (LivingEntity entity : bands) entity.ticksRun = 0;
            tick(60);
            assertEquals(expected.get(mode), bands.stream().map(e -> e.ticksRun).toList(), mode.name());
        }
        Config.ENTITY_MODE.set(EntityOptimizationMode.REDUCE);
        tick(1);
        // An entity on a client-side level, whose direct tick is expected to run even under
        // REDUCE.
        LivingEntity client = new LivingEntity(new Level(true), 0.5, 0.5);
        client.m_8119_();
        assertEquals(1, client.ticksRun);
    }
}

// Stand-in for the Minecraft server's start (not the real one): does the host's part for this mod as Forge and the
// server do, on one small level, for N server ticks (the first argument, 1000 when none), then prints what the jobs did.
package net.minecraft.server;

import com.welmenex.qiusoptimization.QiusOptimization;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.server.ServerLifecycleHooks;

public class Main {
    public static void main(String[] args) throws ReflectiveOperationException {
        int ticks = args.length > 0 ? Integer.parseInt(args[0]) : 1000;
        loadMod(QiusOptimization.class).getModEventBus().post(new FMLCommonSetupEvent());

        MinecraftServer server = new MinecraftServer();
        ServerLevel level = new ServerLevel();
        server.levels.add(level);
        List<LevelChunk> chunks = new ArrayList<>();
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) chunks.add(level.m_46865_(new BlockPos(x * 16, z * 16)));
        }
        Player player = new Player(level, 0.5, 0.5);
        new LivingEntity(level, 8.5, 0.5);
        new LivingEntity(level, 24.5, 0.5);
        new LivingEntity(level, 40.5, 0.5);
        for (int i = 0; i < 4; i++) {
            new ItemEntity(level, 2.5 + i * 0.5, 2.5, new ItemStack("cobblestone", 16, 64)).age = i < 3 ? 0 : 100;
        }
        new ItemEntity(level, 3.5, 3.5, new ItemStack("dirt", 8, 64));
        new ItemEntity(level, 4.5, 3.5, new ItemStack("cobblestone", 0, 64));

        ServerLifecycleHooks.handleServerAboutToStart(server);
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent());
        for (int i = 0; i < ticks; i++) server.tickServer();

        for (Entity entity : level.m_8583_()) {
            if (entity instanceof LivingEntity living) {
                System.out.printf("%s %.1f blocks from the player ran %d ticks%n",
                        living.getClass().getSimpleName(), Math.sqrt(player.m_20280_(living)), living.ticksRun);
            } else if (entity instanceof ItemEntity item) {
                System.out.printf("item %s, age %d%n", item.m_32055_(), item.m_32059_());
            }
        }
        System.out.printf("unsaved chunks: %d of %d, written: %d%n", chunks.stream().filter(LevelChunk::m_6344_).count(),
                chunks.size(), level.m_7726_().f_8325_.written.size());
    }

    /** Constructs the @Mod class with its loading context, as Forge does, and returns the context. */
    public static FMLJavaModLoadingContext loadMod(Class<?> modClass) throws ReflectiveOperationException {
        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(modClass.getAnnotation(Mod.class).value());
        // Only a public constructor taking the loading context is used here. Forge can also
        // construct a mod class through a no-argument constructor.
        modClass.getConstructor(FMLJavaModLoadingContext.class).newInstance(context);
        return context;
    }
}

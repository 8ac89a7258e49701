// Stand-in for Forge's ModConfig (not the real one): the config types.
package net.minecraftforge.fml.config;

public class ModConfig {
    public enum Type {
        COMMON
    }
}

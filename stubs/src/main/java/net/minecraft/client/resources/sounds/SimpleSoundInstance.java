// Stand-in for the game's SimpleSoundInstance: a sound with its category, volume and placement.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance implements SoundInstance {
    private final ResourceLocation location;
    private final SoundSource source;
    private final SoundInstance.Attenuation attenuation;
    private final boolean relative;

    public SimpleSoundInstance(ResourceLocation location, SoundSource source, float volume, float pitch, RandomSource random,
            boolean looping, int delay, SoundInstance.Attenuation attenuation, double x, double y, double z, boolean relative) {
        // Volume, pitch, random, looping, delay and position are dropped here, where the game's
        // instance keeps them for playback.
        this.location = location;
        this.source = source;
        this.attenuation = attenuation;
        this.relative = relative;
    }

    @Override
    public ResourceLocation getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return location + " (" + source + ", attenuation " + attenuation + (relative ? ", relative" : "") + ")";
    }
}

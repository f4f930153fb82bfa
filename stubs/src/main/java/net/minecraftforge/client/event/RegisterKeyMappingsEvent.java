// Stand-in for Forge's RegisterKeyMappingsEvent: adds a mod's bindings to the client's options.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    public void register(KeyMapping key) {
        Minecraft.m_91087_().f_91066_.keyMappings.add(key);
    }
}

// Stand-in for Forge's event base class: what the stand-in buses post.
package net.minecraftforge.eventbus.api;

public class Event {
}

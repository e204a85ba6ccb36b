// Stand-in for Minecraft's CollisionContext (net.minecraft.world.phys.shapes): who is asking for a shape.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() {};

    static CollisionContext empty() { return EMPTY; }
}

// Stand-in for Brigadier's RootCommandNode (com.mojang.brigadier.tree).
package com.mojang.brigadier.tree;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() { super(null, s -> true, null); }

    @Override
    public String getName() { return ""; }
}
